/*
 * Plays missions through TankCanvas.tick and paint on the real map file, with Unit.random seeded
 * so enemy moves and fire repeat from run to run. Each test resets the shared canvas, starts a new
 * game from the menu, then either keeps using menu keys or calls startMission directly. Helpers
 * build shots the way the game makes them, add up unit rewards and destroy units with setMode(3).
 * Assertions read the shared statics that tick changes: shots, targets, enemyTanks, the hero's
 * stats, ownedGrid and tankData.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Missions as TankCanvas plays them, on the real map file; Unit.random is seeded. */
public class BattleTest {
	/**
	 * Negative codes as keyPressed receives them; they map to keys 2, 6 and 7.
	 */
	static final int DOWN = -2, BACK = -6, OK = -7;
	TankCanvas canvas;
	TankShopScreen menu;
	Hero hero;

	@Before
	public void newGame() throws Exception {
		canvas = Game.start();
		menu = TankCanvas.menu;
		hero = TankCanvas.hero;
		Unit.random.setSeed(7);
		// Clears what an earlier test may have left in the shared canvas: an open mission, another
		// difficulty or a running shake.
		canvas.inBattle = false;
		TankCanvas.difficulty = 1;
		TankCanvas.shakeTicks = 0;
		menu.setUIState((byte) 100, 0);
		while (menu.mainSelect[0] != 0) {
			Game.keys(DOWN);
		}
		Game.keys(OK, OK);
		while (menu.baseSelect[0] != 0) {
			Game.keys(DOWN);
		}
	}

	/**
	 * Paints on every tick, since paint is what counts shakeTicks down.
	 */
	void ticks(int n) {
		for (int i = 0; i < n; i++) {
			canvas.tick();
			canvas.paint(Game.g);
		}
	}

	/** A shot as Hero.spawnShots (enemy false) or Unit.fireShot (enemy true) makes it. */
	void shoot(int x, int y, int dir, int damage, boolean enemy) {
		Walker shot = new Walker();
		// Item 21 is the normal shot, placed at (x, y) with the given direction.
		shot.setState(new int[] { 21, x, y, x, y, 0, dir, 0 });
		// stats[1] 1 marks an enemy shot, which heroShots and the fire test read; stats[4] is the
		// damage.
		shot.setStats(new int[] { 0, enemy ? 1 : 0, enemy ? 8 : 10, enemy ? 4 : 5, damage });
		TankCanvas.shots.addElement(shot);
	}

	int heroShots() {
		int count = 0;
		for (int i = 0; i < TankCanvas.shots.size(); i++) {
			if (((Walker) TankCanvas.shots.elementAt(i)).stats[1] == 0) {
				count++;
			}
		}
		return count;
	}

	/** What the mission's enemy units pay when destroyed. */
	int rewards() {
		int reward = 0;
		for (int i = 0; i < TankCanvas.enemyTanks.size(); i++) {
			Unit unit = (Unit) TankCanvas.enemyTanks.elementAt(i);
			// unitConfig starts at item 4, so item 4 reads row 0, and column 7 is the reward.
			reward += ItemData.unitConfig[unit.state[0] - 4][7];
		}
		return reward;
	}

	/** Destroys every enemy unit as a killing hit does, and ticks until each has paid. */
	void destroyUnits() {
		for (int i = 0; i < TankCanvas.enemyTanks.size(); i++) {
			((Unit) TankCanvas.enemyTanks.elementAt(i)).setMode(3);
		}
		// Three ticks let every unit's update report it destroyed and pay.
		ticks(3);
	}

	@Test
	public void missionListOffersOnlyOpenMissionsAndStartsThePickedOne() {
		Game.keys(OK);
		assertEquals(0, menu.baseSubState);
		Game.keys(DOWN);
		assertEquals(0, menu.getCursorIndex(menu.barracksSelect));
		Game.keys(OK, DOWN);
		assertEquals(0, menu.getCursorIndex(menu.barracksSlots[0]));
		Game.keys(OK);
		assertTrue(canvas.inBattle);
		assertEquals(0, canvas.mission);
		// The new game's tank 0 starts mission 0 at (168, 440) with 400 hit points, facing five
		// units.
		assertEquals(20, TileMap.mapCols);
		assertEquals(5, TankCanvas.enemyTanks.size());
		assertEquals(168, hero.state[1]);
		assertEquals(440, hero.state[2]);
		assertEquals(400, hero.stats[6]);

		destroyUnits();
		assertEquals(1, canvas.outcome);
		Game.keys(OK);
		assertFalse(canvas.inBattle);
		// The next Barracks visit opens the mission list again, and DOWN, OK then picks mission 1.
		assertTrue(menu.barracksPending);
		Game.keys(DOWN, OK);
		assertEquals(1, canvas.mission);
	}

	@Test
	public void heroDrivesTheDiagonalsFiresAndAutoFires() {
		canvas.startMission(0);
		// The map clears the whole view, under an empty ground cell too.
		Game.paint(1);
		// Screen pixel plus camera gives the map pixel, and / 16 turns it into a ground cell.
		TileMap.groundTiles[(TankCanvas.cameraY + 300) / 16][(TankCanvas.cameraX + 200) / 16] = 0;
		Game.g.setColor(0xFFFFFF);
		Game.g.fillRect(0, 0, 240, 320);
		canvas.map.drawMap(Game.g, hero.state[1], hero.state[2], ItemData.images, 0);
		assertEquals(0, Game.pixel(200, 300));
		// {key, sign of x change, sign of y change}: up drives up-right, left up-left, down
		// down-left and right down-right.
		int[][] moves = { { -1, 1, -1 }, { -3, -1, -1 }, { -2, -1, 1 }, { -4, 1, 1 } };
		for (int[] move : moves) {
			int x = hero.state[1], y = hero.state[2];
			canvas.keyPressed(move[0]);
			ticks(3);
			canvas.keyReleased(move[0]);
			assertEquals(move[1], Integer.signum(hero.state[1] - x));
			assertEquals(move[2], Integer.signum(hero.state[2] - y));
		}
		ticks(1);
		// -5 is fire; two ticks yield one hero shot.
		canvas.keyPressed(-5);
		ticks(2);
		canvas.keyReleased(-5);
		assertEquals(1, heroShots());
		// '#' is never released here, so auto fire runs for all 30 ticks, and the set counts each
		// distinct hero shot once.
		canvas.keyPressed('#');
		java.util.HashSet<Walker> shots = new java.util.HashSet<Walker>();
		for (int i = 0; i < 30; i++) {
			ticks(1);
			for (int j = 0; j < TankCanvas.shots.size(); j++) {
				Walker shot = (Walker) TankCanvas.shots.elementAt(j);
				if (shot.stats[1] == 0) {
					shots.add(shot);
				}
			}
		}
		assertTrue(shots.size() >= 4);
	}

	@Test
	public void specialWeaponsDoWhatTheirKindSays() {
		// Kinds 0 to 4: special shot (item 22), stun (state[5] 1), two thirds of firepower
		// stats[8], immunity flag stats[13], full repair.
		for (int kind = 0; kind < 5; kind++) {
			TankCanvas.tankData[0][2] = (short) kind;
			TankCanvas.tankData[0][4] = 1;
			canvas.startMission(0);
			// 10 hit points make the repair show.
			hero.stats[6] = 10;
			Unit unit = (Unit) TankCanvas.enemyTanks.elementAt(1);
			int hp = unit.stats[4];
			canvas.keyPressed('*');
			ticks(3);
			// stats[12] is the special ammo, and its one slot is spent.
			assertEquals(0, hero.stats[12]);
			switch (kind) {
			case 0:
				assertEquals(22, ((Walker) TankCanvas.shots.elementAt(0)).state[0]);
				break;
			case 1:
				assertEquals(1, unit.state[5]);
				break;
			case 2:
				assertEquals(hp - hero.stats[8] * 2 / 3, unit.stats[4]);
				break;
			case 3:
				assertEquals(1, hero.stats[13]);
				break;
			case 4:
				assertEquals(hero.stats[7], hero.stats[6]);
				break;
			}
		}
	}

	@Test
	public void radarPauseAndPen() {
		canvas.startMission(0);
		Game.keys('0');
		assertTrue(TankCanvas.hudVisible);
		Game.keys('0');
		assertFalse(TankCanvas.hudVisible);
		Game.keys(OK);
		assertTrue(canvas.paused);
		// hero.tick doesn't advance while paused.
		int tick = hero.tick;
		ticks(2);
		assertEquals(tick, hero.tick);
		Game.keys(BACK);
		assertFalse(canvas.paused);

		int sx = hero.state[1] - TankCanvas.cameraX, sy = hero.state[2] - TankCanvas.cameraY;
		// A point 40 right and 40 up of the hero gives key 1; the opposite drag gives 2.
		canvas.pointerPressed(sx + 40, sy - 40);
		assertEquals(1, TankCanvas.keyCode);
		canvas.pointerDragged(sx - 40, sy + 40);
		assertEquals(2, TankCanvas.keyCode);
		Unit unit = (Unit) TankCanvas.enemyTanks.elementAt(0);
		canvas.pointerDragged(unit.state[1] - TankCanvas.cameraX, unit.state[2] - TankCanvas.cameraY);
		assertEquals(5, TankCanvas.keyCode);
		canvas.pointerReleased(0, 0);
		assertEquals(0, TankCanvas.keyCode);

		// (8, 8) lies inside the 24x24 pause corner.
		canvas.pointerPressed(8, 8);
		assertTrue(canvas.paused);
		Game.keys(OK);
		assertEquals(-1, canvas.outcome);
		// The 1000 fine on easy.
		assertEquals(30000 - 1000, hero.stats[2]);
	}

	@Test
	public void enemiesRoamFireAndAreHit() {
		canvas.startMission(0);
		Unit roamer = (Unit) TankCanvas.enemyTanks.elementAt(1);
		int x = roamer.state[1];
		boolean fired = false;
		// Allows up to 400 ticks for the first enemy shot; the seed makes the outcome repeatable.
		for (int i = 0; i < 400 && !fired; i++) {
			ticks(1);
			for (int j = 0; j < TankCanvas.shots.size(); j++) {
				fired |= ((Walker) TankCanvas.shots.elementAt(j)).stats[1] == 1;
			}
		}
		assertTrue(fired);
		assertTrue(roamer.state[1] != x);

		Unit turret = (Unit) TankCanvas.enemyTanks.elementAt(0);
		turret.setMode(0);
		int hp = turret.stats[4];
		shoot(turret.state[1] - 10, turret.state[2] - 5, 1, 20, false);
		canvas.tick();
		assertEquals(hp - 20, turret.stats[4]);
		// A hit that leaves hit points puts the turret in state 2.
		assertEquals(2, turret.state[5]);

		int hit = hero.stats[6];
		hero.setActionState(1);
		shoot(hero.state[1] - 8, hero.state[2] - 4, 1, 30, true);
		canvas.tick();
		assertEquals(hit - 30, hero.stats[6]);
		// A hit on the hero shakes the view for 2 ticks.
		assertEquals(2, TankCanvas.shakeTicks);
	}

	@Test
	public void destroyedUnitsPayAndDropAndBuildingsPay() {
		canvas.startMission(0);
		int money = hero.stats[2];
		int buildings = TankCanvas.targets.size();
		int reward = rewards();
		((Unit) TankCanvas.enemyTanks.elementAt(0)).setMode(3);
		((Unit) TankCanvas.enemyTanks.elementAt(1)).setMode(3);
		((Unit) TankCanvas.enemyTanks.elementAt(2)).setMode(3);
		ticks(20);
		// Destroyed units add drops to targets.
		assertTrue(TankCanvas.targets.size() > buildings);
		int paid = hero.stats[2] - money;
		// Three of the five units paid, so the sum is above 0 and below the full reward.
		assertTrue(paid > 0 && paid < reward);

		Monster bunker = (Monster) TankCanvas.targets.elementAt(0);
		// Cuts the bunker to 5 hit points so that one 20-damage shot destroys it and pays
		// monsterConfig[1][4].
		bunker.config[2] = 5;
		money = hero.stats[2];
		shoot(bunker.state[1] - 10, bunker.state[2] - 5, 1, 20, false);
		ticks(3);
		assertEquals(money + ItemData.monsterConfig[1][4], hero.stats[2]);
		assertEquals(4, bunker.state[5]);

		// A merit drop up-left of the hero is picked up by driving onto it.
		int id = 10 + TankCanvas.targets.size();
		// The drop takes the next map id, 10 plus the count of targets, written into the object
		// layer so that the hero's move runs into it.
		ItemData.setTile(hero.state[1] - 16, hero.state[2], (byte) id);
		((Unit) TankCanvas.enemyTanks.elementAt(3)).spawnDrop(20, id, hero.state[1] - 16,
				hero.state[2]);
		Monster drop = (Monster) TankCanvas.targets.lastElement();
		money = hero.stats[2];
		canvas.keyPressed(-3);
		ticks(4);
		assertEquals(3, drop.state[5]);
		assertEquals(money + drop.config[4], hero.stats[2]);
	}

	@Test
	public void winMedalsRankBonusAndTheLatestResultStands() {
		canvas.startMission(0);
		int reward = rewards();
		// Three quarters of the maximum plus one rounds up to 4 medals.
		hero.stats[6] = hero.stats[7] * 3 / 4 + 1;
		destroyUnits();
		assertEquals(1, canvas.outcome);
		assertEquals(4, ItemData.ownedGrid[0][0]);
		// Start merit plus every unit's reward plus the 3000 easy bonus.
		assertEquals(30000 + reward + 3000, hero.stats[2]);

		ItemData.ownedGrid[0][1] = 4;
		ItemData.ownedGrid[0][2] = 4;
		canvas.startMission(0);
		destroyUnits();
		// Medals 4, 4 and 4 give rank 1.
		assertEquals(1, hero.stats[1]);
		canvas.startMission(0);
		hero.stats[6] = 1;
		destroyUnits();
		assertEquals(1, ItemData.ownedGrid[0][0]);
		// Replaying mission 0 with 1 hit point writes 1 medal over the 4, and the rank falls back
		// to 0.
		assertEquals(0, hero.stats[1]);
	}

	@Test
	public void missionWithTargetsIsWonByDestroyingThemAndAChapterEndGivesTheNextTank() {
		canvas.startMission(2);
		Monster target = (Monster) TankCanvas.targets.elementAt(ItemData.levelMonsterIds[2][0] - 10);
		assertEquals(2, target.config[1]);
		destroyUnits();
		// Mission 2 has a building to destroy, so destroyed units alone don't win it.
		assertEquals(0, canvas.outcome);
		target.setAction(3);
		ticks(1);
		assertEquals(1, canvas.outcome);

		assertEquals(0, TankCanvas.tankData[1][5]);
		canvas.startMission(3);
		destroyUnits();
		assertEquals(1, canvas.outcome);
		// Mission 3 ends chapter one and unlocks tank 1.
		assertEquals(1, TankCanvas.tankData[1][5]);
	}

	@Test
	public void losingTheProtectedBuildingOrTheHeroFails() {
		TankCanvas.difficulty = 2;
		canvas.startMission(1);
		Monster depot = (Monster) TankCanvas.targets.elementAt(ItemData.levelMonsterIds[1][0] - 10);
		assertEquals(1, depot.config[1]);
		Game.keys('0');
		assertEquals(0xF9E457, Game.pixel(depot.state[1] - TankCanvas.cameraX - 10, depot.state[2]
				- TankCanvas.cameraY - 32));
		Game.keys('0');
		depot.config[2] = 5;
		shoot(depot.state[1] - 8, depot.state[2] - 4, 1, 20, true);
		ticks(3);
		assertEquals(-1, canvas.outcome);
		// The lost depot still pays its monsterConfig[4][4] merit, then the 2000 fine on normal is
		// taken.
		assertEquals(30000 + ItemData.monsterConfig[4][4] - 2000, hero.stats[2]);

		canvas.startMission(0);
		hero.stats[6] = 0;
		// With 0 hit points the hero's update ends the mission as lost.
		hero.setActionState(3);
		ticks(3);
		assertEquals(-1, canvas.outcome);
		// A loss writes no medals.
		assertEquals(0, ItemData.ownedGrid[0][0]);
	}
}
