/*
 * Drives the base menu with real key presses, through Game.keys, on the shared TankCanvas statics.
 * Each test starts from the main menu (state 100) and picks a new game, which also undoes an
 * earlier test's purchases through startData, and lands in the base menu (101). The helpers step a
 * cursor with DOWN until it reads the wanted index, so they end only if the list reaches that
 * index. Purchases, sales, saving and loading, the tank switch, fitting equipment and
 * checkPurchase's refusals are checked against hero.stats and the ItemData and tankData counts.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The base menu, TankShopScreen states 101 to 103, from a new game. */
public class BaseMenuTest {
	/**
	 * Negative codes as keyPressed receives them; after the sign flip they are keys 1, 2, 3, 4, 6
	 * and 7.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = -6, OK = -7;
	TankShopScreen menu;
	Hero hero;

	@Before
	public void newGame() throws Exception {
		Game.start();
		menu = TankCanvas.menu;
		hero = TankCanvas.hero;
		menu.setUIState((byte) 100, 0);
		// Entry 0 of the main menu is the new game.
		while (menu.mainSelect[0] != 0) {
			Game.keys(DOWN);
		}
		Game.keys(OK, OK);
		assertEquals(101, TankShopScreen.uiState);
	}

	void open(int item) {
		while (menu.baseSelect[0] != item) {
			Game.keys(DOWN);
		}
		Game.keys(OK);
	}

	/** Moves a paged list's cursor to an item with key 2. */
	void to(byte[] range, int index) {
		while (menu.getCursorIndex(range) != index) {
			Game.keys(DOWN);
		}
	}

	/** Buys the first secondary weapon in the shop and stays in its list. */
	void buySecondary() {
		// Opens the shop (base item 1), picks the secondary list (cursor 1) and its first weapon,
		// then presses OK once to open the buy confirmation and once to accept.
		open(1);
		assertEquals(102, TankShopScreen.uiState);
		assertEquals(0, menu.upgradeSelectState[0]);
		to(menu.upgradeCursor, 1);
		Game.keys(OK);
		to(menu.upgradeSlots[1], 0);
		Game.keys(OK);
		assertTrue(menu.buyConfirm);
		Game.keys(OK);
	}

	@Test
	public void rootStepsAndJumpsAndShowsRankAndMerit() {
		assertEquals(0, menu.baseSelect[0]);
		Game.keys(DOWN);
		assertEquals(1, menu.baseSelect[0]);
		Game.keys(LEFT);
		assertEquals(4, menu.baseSelect[0]);
		Game.keys(RIGHT, UP);
		assertEquals(0, menu.baseSelect[0]);
		Game.keys(UP);
		assertEquals(5, menu.baseSelect[0]);
		assertEquals(ItemData.levelNames[0], TankShopScreen.headerValues[1]);
		assertEquals("30000", TankShopScreen.headerValues[2]);
		Game.keys(OK, OK);
		assertEquals(100, TankShopScreen.uiState);
	}

	@Test
	public void buyDescribeAndSell() {
		buySecondary();
		assertFalse(menu.buyConfirm);
		// The price, secondWeaponData[0][2], is 8000.
		assertEquals(30000 - 8000, hero.stats[2]);
		assertEquals(1, ItemData.secondWeaponData[0][4]);
		// A list line ends with the owned count after the name.
		assertTrue(TankShopScreen.upgradeLines[1][0].endsWith("穿甲弹1"));
		Game.keys('*', OK);
		assertTrue(menu.descriptionExpanded);
		assertFalse(menu.buyConfirm);
		Game.keys('*', BACK, RIGHT);
		Game.keys(OK);
		to(menu.sellSelect, 0);
		assertEquals(1, menu.upgradeSelectState[0]);
		assertArrayEquals(new String[] { "10-穿甲弹1" }, TankShopScreen.sellLines);
		assertTrue(menu.sellConfirm);
		Game.keys(OK);
		assertEquals(0, ItemData.secondWeaponData[0][4]);
		// A sale refunds the sell value column, 4000, not the price.
		assertEquals(30000 - 8000 + 4000, hero.stats[2]);
		assertEquals(0, TankShopScreen.sellLines.length);
	}

	@Test
	public void noMeritShowsNoticeThenSmsPurchaseAnswersUnpaid() {
		// 100 merit is below the 8000 price, so buying stops at the no-money notice and nothing is
		// bought.
		hero.stats[2] = 100;
		buySecondary();
		assertTrue(menu.noMoney);
		assertEquals(0, ItemData.secondWeaponData[0][4]);
		Game.keys(OK);
		assertTrue(menu.showingSmsPrompt);
		assertEquals(TankCanvas.smsTexts[1], TankCanvas.smsTexts[TankCanvas.textIndex]);
		Game.keys(BACK);
		assertFalse(menu.showingSmsPrompt);
		Game.keys(OK, OK);
		assertTrue(menu.noMoney);
		Game.keys(BACK);
		assertTrue(menu.showingSmsPrompt);
		// OK tries to send the purchase message; merit staying at 100 shows the purchase counted
		// as unpaid.
		Game.keys(OK);
		assertFalse(menu.showingSmsPrompt);
		assertEquals(100, hero.stats[2]);
	}

	@Test
	public void saveThenContinueLoadsItBack() {
		// Each saved field is moved off its new-game value, saved, changed again, and then
		// expected back after Continue.
		TankCanvas.difficulty = 2;
		ItemData.ownedGrid[0][0] = 4;
		ItemData.ownedGrid[0][1] = 4;
		ItemData.ownedGrid[0][2] = 3;
		TankCanvas.tankData[1][5] = 1;
		ItemData.engineData[1][6] = 2;
		hero.stats[2] = 12345;
		// stats[3] is the chosen tank.
		hero.stats[3] = 1;
		open(2);
		Game.keys(OK);
		assertTrue(menu.saveDone);
		Game.keys(OK);
		assertEquals(10, menu.baseState);

		TankCanvas.difficulty = 1;
		ItemData.ownedGrid[0][0] = 0;
		TankCanvas.tankData[1][5] = 0;
		ItemData.engineData[1][6] = 0;
		hero.stats[2] = 1;
		hero.stats[3] = 0;
		open(5);
		Game.keys(OK);
		assertEquals(100, TankShopScreen.uiState);
		// The main menu now knows a save exists, so Continue (entry 1) can load it.
		assertTrue(menu.hasSave);
		while (menu.mainSelect[0] != 1) {
			Game.keys(DOWN);
		}
		Game.keys(OK);
		assertEquals(101, TankShopScreen.uiState);
		assertEquals(2, TankCanvas.difficulty);
		assertEquals(4, ItemData.ownedGrid[0][0]);
		assertEquals(1, TankCanvas.tankData[1][5]);
		assertEquals(2, ItemData.engineData[1][6]);
		assertEquals(12345, hero.stats[2]);
		assertEquals(1, hero.stats[3]);
		// Medals 4, 4 and 3 give rank 1 once readData recomputes it.
		assertEquals(ItemData.levelNames[1], TankShopScreen.headerValues[1]);
	}

	@Test
	public void tankSwitchMakesTheChosenTankTheHeros() {
		// Unlocks tank 1 by hand, as winning mission 3 would.
		TankCanvas.tankData[1][5] = 1;
		menu.setUIState((byte) 101, 0);
		open(3);
		assertEquals(2, menu.garageSelect[1]);
		Game.keys(RIGHT, OK);
		assertTrue(menu.garageDetail);
		Game.keys(OK);
		assertTrue(menu.switchConfirm);
		Game.keys(OK);
		assertEquals(1, hero.stats[3]);
		assertEquals(10, menu.baseState);
	}

	@Test
	public void modificationFitsAWeaponAndAddsAndRemovesAmmoSlots() {
		buySecondary();
		Game.keys(BACK, BACK);
		open(4);
		assertEquals(103, TankShopScreen.uiState);
		assertEquals(0, menu.equipSelect[0]);
		Game.keys(OK);
		to(menu.equipSlots[0], 1);
		Game.keys(OK);
		assertEquals(1, menu.equipSubState);
		to(menu.equipSlotStates[1], 0);
		Game.keys(OK);
		assertTrue(menu.equipConfirm);
		Game.keys(OK);
		// tankData[0][2] goes from -1 to 0: secondary kind 0 is fitted on tank 0.
		assertEquals(0, TankCanvas.tankData[0][2]);

		Game.keys(BACK);
		to(menu.equipSlots[0], 3);
		Game.keys(OK);
		assertEquals(3, menu.equipSubState);
		to(menu.equipSlotStates[3], 0);
		Game.keys(OK, OK);
		// Adding a special-ammo slot costs 20000, leaving 22000 - 20000 of the merit left after
		// the 8000 purchase.
		assertEquals(1, TankCanvas.tankData[0][4]);
		assertEquals(22000 - 20000, hero.stats[2]);
		Game.keys(OK, OK);
		assertTrue(menu.noMoney);
		Game.keys(OK, DOWN, OK, OK);
		// Removing the slot refunds the full 20000.
		assertEquals(0, TankCanvas.tankData[0][4]);
		assertEquals(22000, hero.stats[2]);
		Game.keys(OK, OK);
		// With no slot left, removing again is refused.
		assertTrue(menu.noSlot);
	}

	@Test
	public void checkPurchaseRefusals() {
		// Answers of 0 or 1 allow the purchase, and each negative code is one refusal.
		assertEquals(-1, menu.checkPurchase(0, 1, 2));
		assertEquals(-4, menu.checkPurchase(0, 1, 3));
		// stats[1] is the rank, raised to 2 for the next checks.
		hero.stats[1] = 2;
		assertEquals(0, menu.checkPurchase(0, 2, 4));
		assertEquals(1, menu.checkPurchase(0, 2, 1));
		assertEquals(-6, menu.checkPurchase(0, 4, -1));
		TankCanvas.tankData[0][4] = 4;
		// Four special-ammo slots already fitted give -3.
		assertEquals(-3, menu.checkPurchase(0, 4, 1));
		TankCanvas.tankData[0][4] = 0;
		hero.stats[2] = 19999;
		// 19999 merit, one short of a slot's 20000, gives -2.
		assertEquals(-2, menu.checkPurchase(0, 4, 1));
	}
}
