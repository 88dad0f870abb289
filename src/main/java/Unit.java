/*
 * Runs one enemy unit through a per-tick state machine keyed on state[5]: roaming (0), idle (1),
 * hit (2), destroyed (3), leaving a drop (4) and attacking (5). Each move writes a target position
 * into state[3] and state[4], tests it against the tile grid, and only then commits it, while
 * keeping the unit's footprint in ItemData's grid current so that shots find it. In this class
 * state[7] is written only by draw and setMode, so the modes that wait on it depend on draw
 * running between updates. Shots and drops are appended to the shared TankCanvas vectors.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Unit implements GameFonts {

	/**
	 * stats layout: grid id, behaviour type, x step, y step, current health, max health, shot
	 * damage, reward, and the half-width and half-height of the chase area.
	 */
	public int[] state = null; // 表示MonState的属性
	public int[] stats = null; // 表示MonStats的属性

	private int tickCount; // 状态计时器

	public static Random random = new Random();

	/**
	 * These chances are per 1000 rolls and are fixed when the unit is created; difficulty 2 gives
	 * 40 for attacking, 300 for dropping and 75 for chasing.
	 */
	private final int attackChance = 20 + TankCanvas.difficulty * 10;

	/** 随机转向前等待的计时数 */
	private final int idleLimit = 20;

	private final int sightRange = 200;

	private final int dropChance = 500 - TankCanvas.difficulty * 100;
	private final int chaseChance = (TankCanvas.difficulty - 1) * 75;

	/**
	 * Ticks spent idle before roaming again.
	 */
	private final int maxTicks = 600;

	private int facing = 0;

	private int result = 0;
	/**
	 * Ticks since the last shot; attacks start and fire only once this exceeds cooldownLimit.
	 */
	private int cooldownTicks = 0;
	public int cooldownLimit = 12;

	public Unit() {

	}

	/**
	 * 设置对象的属性值
	 * 
	 * @param statsTemp
	 */
	public void setStats(int[] statsTemp) {
		stats = new int[statsTemp.length];
		for (int k = 0; k < statsTemp.length; k++) {
			stats[k] = statsTemp[k];
		}
	}

	/**
	 * 设置对象对象属性值
	 * 
	 * @param stateTemp
	 */
	public void setState(int[] stateTemp) {
		state = new int[stateTemp.length];
		for (int k = 0; k < stateTemp.length; k++) {
			state[k] = stateTemp[k];
		}
	}

	/**
	 * 角色的更新方法
	 * 
	 * @param t
	 *            时间间隔
	 * @return 1表示该单位在本次更新中被摧毁
	 */
	public int update(int t) {

		// Reset every tick. Only updateDestroyed sets it to 1, once, when the destroyed animation
		// ends.
		result = 0;

		cooldownTicks++;
		tickCount++;

		switch (state[5]) {

		case 0:
			updateRoam();
			break;

		case 1:
			updateIdle();
			break;

		case 2:
			updateHit();
			break;

		case 3:
			updateDestroyed();
			break;

		case 4:
			leaveDrop();
			break;

		case 5:
			updateAttack();
			break;
		}

		return result;
	}

	/**
	 * 绘制角色
	 * 
	 * @param g
	 */
	public void draw(Graphics g, int cx, int cy) {

		int actIndex = ItemData.getActionIndex(this.state[0], this.state[5],
				state[6], 0);

		state[7] = ItemData.drawAnimation(g, state[0] - 1, actIndex, cx, cy,
				state[7]);

		if (TankCanvas.hudVisible) {
			drawHealthBar(g, cx, cy, 0xFF0000);
		}

	}

	public void updateIdle() {
		if (tickCount > maxTicks) {
			setMode(0);
		}
	}

	/**
	 * 漫游：按行为类型自动行走，随机转入攻击
	 */
	public void updateRoam() {

		// Only behaviour type 0 moves; units of other types stay put but can still start attacks.
		switch (stats[1]) {
		case 0:

			updateAi();

			break;
		}

		// 攻击
		if (Math.abs(random.nextInt()) % 1000 < attackChance
				&& cooldownTicks > cooldownLimit) {
			setMode(5);
		}
	}

	/**
	 * 攻击状态：动画到达开火帧时发射子弹
	 */
	public void updateAttack() {

		// 攻击
		if (state[7] == 1 && cooldownTicks > cooldownLimit) {
			// Fires once the frame value reaches 1; resetting the cooldown allows only one shot
			// per attack.
			fireShot();
			cooldownTicks = 0;

		}

		// 攻击动画结束
		if (state[7] == 0) {
			setMode(0);
		}
	}

	/**
	 * 受击：动画结束后回到漫游
	 */
	public void updateHit() {

		if (state[7] == 0) {
			setMode(0);
		}
	}

	/**
	 * 留下掉落物品
	 */
	public void leaveDrop() {

		// Runs once, 15 ticks after entering mode 4. It frees the footprint, then with dropChance
		// per 1000 places a random drop of type 18 to 20 on the anchor cell, whose id is 10 plus
		// the index the drop takes in targets.
		if (tickCount == 15) {

			for (int oi = 0; oi < ItemData.unitFootprint[state[0] - 1][0]; oi++) {
				for (int oj = 0; oj < ItemData.unitFootprint[state[0] - 1][1]; oj++) {
					ItemData.setTile(state[1] -
							TileMap.tileWidth * oi, state[2]
									- TileMap.tileHeight * oj, (byte) 0);
				}
			}

			if (Math.abs(random.nextInt()) % 1000 < dropChance) {

				ItemData
						.setTile(state[1], state[2],
								(byte) (10 + TankCanvas.targets.size()));

				spawnDrop(18 + Math.abs(random.nextInt()) % 3,
						10 + TankCanvas.targets.size(), state[1], state[2]);
			}

		}

	}

	public void updateDestroyed() {

		// The reward comes from unitConfig column 7; result is 1 only for this tick because the
		// mode then changes to 4.
		if (state[7] == 0) {
			TankCanvas.hero.addMoney(ItemData.unitConfig[state[0] - 4][7]);
			result = 1;
			setMode(4);
		}
	}

	/**
	 * 移动到左边的逻辑方法
	 */
	public void moveLeft() {
		// Moves change only the target, keeping it more than the step plus 16 pixels from the left
		// edge; at the limit a random direction is chosen. Example: with step 2, x 19 moves to 17,
		// and at 17 the unit turns.
		if (state[3] > stats[2] + 16) {
			state[3] -= stats[2];
		} else {
			setDirection(Math.abs(random.nextInt()) % 4);
		}
	}

	/**
	 * 移动到右边的逻辑方法
	 */
	public void moveRight() {
		if (state[3] < TileMap.mapWidthPx - stats[2]) {
			state[3] += stats[2];
		} else {
			setDirection(Math.abs(random.nextInt()) % 4);
		}
	}

	/**
	 * 移动到顶部的逻辑方法
	 */
	public void moveUp() {
		if (state[4] > stats[3] + 16) {
			state[4] -= stats[3];
		} else {
			setDirection(Math.abs(random.nextInt()) % 4);
		}
	}

	/**
	 * 移动到底部的逻辑方法
	 */
	public void moveDown() {
		if (state[4] < TileMap.mapHeightPx - stats[3]) {
			state[4] += stats[3];
		} else {
			setDirection(Math.abs(random.nextInt()) % 4);
		}
	}

	/**
	 * Zeroing tickCount and the frame restarts each mode's timer and animation.
	 */
	public void setMode(int mode) {
		tickCount = 0;
		state[5] = mode;
		state[7] = 0;
	}

	/**
	 * Resetting tickCount makes idleLimit count from the last turn.
	 */
	public void setDirection(int dir) {
		tickCount = 0;
		state[6] = dir;
	}

	public void moveByDirection(int dir) {

		// Directions are diagonals: 0 up-left, 1 down-right, 2 up-right, 3 down-left. If the first
		// axis turns the unit, the second axis still moves this tick.
		switch (dir) {

		case 0:

			moveLeft();
			moveUp();

			break;
		case 1:

			moveRight();
			moveDown();

			break;
		case 2:

			moveUp();
			moveRight();

			break;
		case 3:

			moveDown();
			moveLeft();

			break;
		}
	}

	/**
	 * 自动行走：选择方向、移动并更新所占图块
	 */
	public void updateAi() {

		// 清除当前所占的图块
		for (int oi = 0; oi < ItemData.unitFootprint[state[0] - 1][0]; oi++) {
			for (int oj = 0; oj < ItemData.unitFootprint[state[0] - 1][1]; oj++) {
				ItemData.setTile(state[1] - TileMap.tileWidth * oi,
						state[2] - TileMap.tileHeight * oj, (byte) 0);
			}
		}

		// 主角在范围内时朝主角方向移动
		if (Math.abs(random.nextInt()) % 1000 < chaseChance && inRange()) {
			// Taken with chaseChance per 1000 when the hero is in the chase area; a unit right of
			// and below the hero takes direction 0. Otherwise the unit turns at random after
			// idleLimit ticks.
			if (state[1] >= TankCanvas.hero.state[1] && state[2] >= TankCanvas.hero.state[2]) {
				setDirection(0);
			} else if (state[1] < TankCanvas.hero.state[1] && state[2] < TankCanvas.hero.state[2]) {
				setDirection(1);
			} else if (state[1] <= TankCanvas.hero.state[1] && state[2] >= TankCanvas.hero.state[2]) {
				setDirection(2);
			} else {
				setDirection(3);
			}
		} else if (tickCount > idleLimit) {
			setDirection(Math.abs(random.nextInt()) % 4);
		}

		moveByDirection(state[6]);

		// 被阻挡时退回原位置
		if (isBlocked()) {
			// When blocked, the target is reset to the current position so the unit stays put, and
			// it turns with a chance of 200 per 1000. Its own cells were cleared above, so they
			// never count as blocking.
			setTarget(state[1], state[2]);
			if (Math.abs(random.nextInt()) % 1000 < 200) {
				setDirection(Math.abs(random.nextInt()) % 4);
			}
		}

		setPosition(state[3], state[4]);

		// 重新标记所占的图块
		for (int oi = 0; oi < ItemData.unitFootprint[state[0] - 1][0]; oi++) {
			for (int oj = 0; oj < ItemData.unitFootprint[state[0] - 1][1]; oj++) {
				// The anchor gets the positive grid id and the other cells the negative, matching
				// what spawnUnit wrote.
				if (oi == 0 && oj == 0) {
					ItemData.setTile(state[1], state[2], (byte) stats[0]);
				} else {
					ItemData.setTile(state[1] - TileMap.tileWidth * oi,
							state[2] - TileMap.tileHeight * oj, (byte) -stats[0]);
				}
			}
		}
	}

	public void setPosition(int x, int y) {
		state[1] = x;
		state[2] = y;
	}

	public void setTarget(int x, int y) {
		state[3] = x;
		state[4] = y;
	}

	public void drawHealthBar(Graphics g, int cx, int cy, int barColor) {
		int barLength = 20;
		int barHeight = 2;
		cx -= barLength;

		// The bar starts 20 pixels left of cx and is raised by imageSizes entry 4 of the first
		// piece of the first frame.
		cy -= ItemData.imageSizes[ItemData.framePieces[Midlet.animFrames[state[0] - 1][0][0][0]][0]][4];

		// The fill is health over max health scaled to 20 and rounded up, so any health left shows
		// at least 1 pixel; 7 of 30 gives 140/30 = 4 remainder 20, so 5.
		int cj = stats[4] * barLength / stats[5];
		if (stats[4] * barLength % stats[5] > 0) {
			cj += 1;
		}

		g.setColor(barColor);
		g.fillRect(cx, cy, cj, barHeight);
		g.setColor(0);
		g.drawRect(cx - 1, cy - 1, barLength + 1, barHeight + 1);
	}

	public void fireShot() {
		Walker shot = new Walker();

		int actIndex = ItemData.getActionIndex(this.state[0], state[5],
				state[6], facing);

		// The shot starts at the offset of the last piece in the current action's first frame,
		// relative to the unit.
		int posX = state[1]
				+ ItemData.framePieces[Midlet.animFrames[state[0] - 1][actIndex][0][Midlet.animFrames[state[0] - 1][actIndex][0].length - 1]][1];
		int posY = state[2]
				+ ItemData.framePieces[Midlet.animFrames[state[0] - 1][actIndex][0][Midlet.animFrames[state[0] - 1][actIndex][0].length - 1]][2];

		// Shot state: type 21, moving (mode 0), in the unit's direction. Shot stats: side 1, which
		// hits the hero, 8 pixels per tick on x and 4 on y, and damage from stats[6].
		int[] pos = { 21, posX, posY, posX, posY, 0, state[6], 0 };
		int[] mConfig = { 0, 1, 8, 4, stats[6] };

		shot.setState(pos);
		shot.setStats(mConfig);

		TankCanvas.shots.addElement(shot);

	}

	public boolean isBlocked() {

		boolean result = false;
		// Tests each footprint cell at the target position and stops at the first blocked one.
		for (int oi = 0; oi < ItemData.unitFootprint[state[0] - 1][0]
				&& !result; oi++) {
			for (int oj = 0; oj < ItemData.unitFootprint[state[0] - 1][1]; oj++) {
				if (ItemData
						.isBlocked(state[3] - TileMap.tileWidth * oi, state[4]
								- TileMap.tileHeight * oj)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public boolean inRange() {

		// The chase area reaches stats[8] left and right and stats[9] up and down from the unit.
		int x1 = state[1] - stats[8];
		int y1 = state[2] - stats[9];
		int x2 = state[1] + stats[8];
		int y2 = state[2] + stats[9];

		return ItemData.inRect(TankCanvas.hero.state[1], TankCanvas.hero.state[2],
				x1, y1, x2, y2);
	}

	/**
	 * 创建掉落物品
	 * 
	 * @param index 创建的对象类型的ID
	 * @param objID 图块信息的AI值
	 * @param spawnX 创建所在位置的X坐标
	 * @param spawnY 创建所在位置的Y坐标
	 */
	public void spawnDrop(int index, int objID, int spawnX, int spawnY) {

		Monster drop = new Monster();

		int value = 0;

		// Type 18 gives (random mod half of max health) times 5, type 19 gives 1, and type 20
		// gives (random mod reward) times 5; a result of 0 becomes 50. Max health 40 gives 0 to
		// 95.
		switch (index) {
		case 18:
			value = Math.abs(random.nextInt()) % (stats[5] / 2) * 5;
			break;
		case 19:
			value = 1;
			break;
		case 20:
			value = Math.abs(random.nextInt()) % stats[7] * 5;
			break;
		}

		if (value == 0)
			value = 50;

		int[] pos = { index, spawnX, spawnY, spawnX, spawnY, 1, 0, 0 };
		// Type 3 in config[1] marks a drop: hero shots pass over it, and enemy shots only hit type
		// 1.
		int[] mConfig = { objID, 3, 0, 0, value };

		drop.setState(pos);
		drop.setConfig(mConfig);
		
		for (int oi = 0; oi < ItemData.monsterFootprint[index - 10][0]; oi++) {
			for (int oj = 0; oj < ItemData.monsterFootprint[index - 10][1]; oj++) {
				if (oi != 0 || oj != 0) {
					ItemData
							.setTile(spawnX - TileMap.tileWidth * oi, spawnY - TileMap.tileHeight * oj,
									(byte) -objID);
				}
			}
		}

		TankCanvas.targets.addElement(drop);

	}

}
