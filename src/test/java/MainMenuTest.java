/*
 * Drives the main menu by key presses: select steps DOWN until the wanted entry is highlighted,
 * then each test checks the states, texts, pixels and global game data that entry sets. The MIDlet
 * is shared, so setUp resets only the menu state, and other static data carries over between
 * tests.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The main menu, TankShopScreen state 100, as TankCanvas passes it the keys. */
public class MainMenuTest {
	/**
	 * Key codes as MicroEmulator delivers them.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, BACK = -6, OK = -7;
	TankCanvas canvas;
	TankShopScreen menu;

	@Before
	public void setUp() throws Exception {
		canvas = Game.start();
		menu = TankCanvas.menu;
		menu.setUIState((byte) 100, 0);
	}

	void select(int item) {
		// Never ends if item is not an entry that DOWN can reach.
		while (menu.mainSelect[0] != item) {
			Game.keys(DOWN);
		}
	}

	@Test
	public void menuShowsOnStart() {
		assertEquals(100, TankShopScreen.uiState);
		assertEquals(10, menu.mainState);
		Game.paint(1);
		assertEquals(0x4A5A6A, Game.pixel(120, 160));
	}

	@Test
	public void briefingThenNewGameWithStartingData() {
		select(0);
		Game.keys(OK);
		assertEquals(0, menu.subState);
		int before = menu.scrollIndex;
		// Five paints must advance scrollIndex while the briefing shows helpTitle.
		Game.paint(5);
		assertEquals(ItemData.helpTitle, menu.lastText);
		assertTrue(menu.scrollIndex > before);
		Game.keys(OK);
		assertEquals(101, TankShopScreen.uiState);
		assertStartingData();
		assertEquals(1, menu.checkPurchase(0, 1, TankCanvas.tankData[0][1]));

		// A second new game starts afresh.
		TankCanvas.hero.stats[2] = 5;
		// Changing these values makes the second assertStartingData prove a reset rather than
		// leftover defaults.
		TankCanvas.tankData[1][5] = 1;
		ItemData.ownedGrid[0][0] = 4;
		ItemData.firstWeaponData[3][5] = 2;
		// These keys take state 101 back to the main menu, where OK, OK then repeats the new game.
		Game.keys(RIGHT, DOWN, DOWN, OK, OK);
		assertEquals(100, TankShopScreen.uiState);
		Game.keys(OK, OK);
		assertEquals(101, TankShopScreen.uiState);
		assertStartingData();
	}

	void assertStartingData() {
		assertSame(TankCanvas.hero, menu.currentTank);
		assertEquals(30000, TankCanvas.hero.stats[2]);
		assertEquals(0, TankCanvas.hero.stats[3]);
		assertArrayEquals(new short[] { 0, 0, -1, 0, 0, 1 }, TankCanvas.tankData[0]);
		assertEquals(0, TankCanvas.tankData[1][5]);
		assertEquals(0, ItemData.firstWeaponData[3][5]);
		assertArrayEquals(new byte[4], ItemData.ownedGrid[0]);
		assertEquals(ItemData.levelNames[0], TankShopScreen.headerValues[1]);
	}

	@Test
	public void continueDoesNothingWithoutSave() throws Exception {
		try {
			// Deleting and recreating an empty store leaves no saved record; the catch covers a
			// store that does not exist yet.
			RecordStore.deleteRecordStore("tankdata");
		} catch (Exception e) {
		}
		RecordStore.openRecordStore("tankdata", true).closeRecordStore();
		menu.setUIState((byte) 100, 0);
		select(1);
		Game.keys(OK);
		assertEquals(100, TankShopScreen.uiState);
		assertEquals(10, menu.mainState);
	}

	@Test
	public void settingsChangeAndStay() {
		select(2);
		Game.keys(OK);
		assertEquals(2, menu.subState);
		Game.keys(RIGHT, RIGHT, OK);
		assertEquals(3, TankCanvas.difficulty);
		Game.keys(DOWN, RIGHT, OK);
		assertEquals(2, TankCanvas.vibrateEnabled);
		Game.keys(BACK);
		assertEquals(10, menu.mainState);
		select(0);
		Game.keys(OK, OK);
		assertEquals(3, TankCanvas.difficulty);
		assertEquals(2, TankCanvas.vibrateEnabled);
		// Second visit: one RIGHT each takes difficulty from 3 to 1 and vibrate from 2 to 1, as
		// the closing asserts expect.
		menu.setUIState((byte) 100, 0);
		select(2);
		Game.keys(OK, UP, RIGHT, OK, DOWN, RIGHT, OK, BACK);
		assertEquals(1, TankCanvas.difficulty);
		assertEquals(1, TankCanvas.vibrateEnabled);
	}

	@Test
	public void helpAndAboutTurnPages() {
		// Items 3 and 4 share one flow: DOWN moves to page 1, UP back to page 0, and BACK returns
		// to the menu.
		for (int item = 3; item <= 4; item++) {
			select(item);
			Game.keys(OK);
			assertEquals(item, menu.subState);
			Game.keys(DOWN);
			Game.paint(30);
			assertEquals(1, menu.pageIndex);
			assertTrue(menu.pageCount > 1);
			Game.keys(UP);
			Game.paint(30);
			assertEquals(0, menu.pageIndex);
			Game.keys(BACK);
			assertEquals(10, menu.mainState);
		}
	}
}
