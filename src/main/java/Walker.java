/*
 * Moves one projectile each tick and works out what it hits from the tile grid. update advances
 * the target position diagonally by stats[2] and stats[3], commits it, and inspects the cell
 * there. When stats[1] is 0 the shot damages enemy units and non-drop monsters; any other value
 * makes it damage the hero and type 1 monsters. update returns 1 when the shot has struck
 * something or reached a -128 cell.
 */
import javax.microedition.lcdui.Graphics;

public class Walker implements GameFonts {

	public int[] state = null; // 表示MonState的属性
	public int[] stats = null; // 表示MonStats的属性

	/** 命中标识 */
	private int done = 0;

	public void setState(int[] mon) {
		state = new int[mon.length];
		for (int k = 0; k < mon.length; k++) {
			state[k] = mon[k];
		}
	}

	public void setStats(int[] iX) {
		stats = new int[iX.length];
		for (int k = 0; k < iX.length; k++) {
			stats[k] = iX[k];
		}
	}

	/**
	 * 子弹的更新方法
	 * 
	 * @param t
	 *            时间间隔
	 * @return 1表示子弹已命中目标或离开地图
	 */
	public int update(int t) {

		// Cleared each tick and set only by attackTarget, so a shot in any mode other than 0
		// returns 0.
		done = 0;

		switch (state[5]) {

		case 0:
			updateMove();
			break;

		}

		return done;
	}

	public void draw(Graphics g, int cx, int cy) {

		int actIndex = ItemData.getActionIndex(this.state[0], this.state[5],
				state[6], 0);

		state[7] = ItemData.drawAnimation(g, state[0] - 1, actIndex, cx, cy,
				state[7]);

	}

	// 移动状态带有速度属性
	public void updateMove() {

		attackTarget(state[6]);

	}

	public void setPosition(int x, int y) {
		state[1] = x;
		state[2] = y;
	}

	/**
	 * Moves have no bounds; removal of shots that leave the map is handled by drawMap.
	 */
	public void moveDown() {
		state[4] += stats[3];
	}

	public void moveUp() {
		state[4] -= stats[3];
	}

	public void moveRight() {
		state[3] += stats[2];
	}

	public void moveLeft() {
		state[3] -= stats[2];
	}

	public void moveByDirection(int dir) {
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
	 * 子弹攻击碰撞检测
	 * 
	 * @param dir
	 */
	public void attackTarget(int dir) {
		// 移动方向检测
		moveByDirection(dir);

		setPosition(state[3], state[4]);

		int tile = ItemData.getTile(state[3], state[4]);

		// A cell value of -128 ends the shot without any damage.
		if (tile == -128) {
			done = 1;

			return;
		}

		if (stats[1] == 0) { // 攻击敌方单位和怪物

			// Ids 70 and above index enemyTanks. Units that are roaming, idle or attacking lose
			// stats[4] health and switch to hit or destroyed; units already hit or destroyed
			// absorb the shot; a unit in mode 4 lets it pass.
			if (Math.abs(tile) >= 70) {

				Unit target = (Unit)TankCanvas.enemyTanks.elementAt(Math.abs(tile) - 70);

				switch (target.state[5]) {

				case 1:
				case 5:
				case 0:

					target.stats[4] -= stats[4];

					if (target.stats[4] > 0) {
						target.setMode(2);
					} else {
						target.setMode(3);
					}

					done = 1;
					break;
				case 2:
				case 3:
					done = 1;
					break;
				}

			} else if (Math.abs(tile) >= 10) {

				Monster target = (Monster)TankCanvas.targets.elementAt(Math.abs(tile) - 10);
				// Drops (type 3) are ignored. Monsters in modes 0 to 2 take damage, and mode 3
				// absorbs the shot.
				if (target.config[1] != 3) {

					switch (target.state[5]) {

					case 0:
					case 1:
					case 2:
						// 收到攻击

						target.config[2] -= stats[4];

						if (target.config[2] > 0) {
							target.setAction(2);
						} else {
							target.setAction(3);
						}

						done = 1;
						break;
					case 3:
						done = 1;
						break;
					}
				}
			}

		} else if (tile == -1 || tile == -2) {

			// 如果是英雄：
			if (TankCanvas.hero.stats[13] == 0) {
				
				// Reached only while hero stats[13] is 0. In modes 0, 1 and 4 the hero loses
				// health and, if some remains, vibrates and enters state 2; otherwise it enters
				// state 3.
				switch (TankCanvas.hero.state[5]) {
				
				case 0:
				case 1:
				case 4:
					
					// 减少主角的生命值
					TankCanvas.hero.stats[6] -= stats[4];

					if (TankCanvas.hero.stats[6] > 0) {
						TankCanvas.vibrate2(2, 500);
						TankCanvas.hero.setActionState(2);
					} else {
						TankCanvas.hero.setActionState(3);
					}

					done = 1;
					break;
				case 2:
				case 3:
					done = 1;
					break;
				}
			}
		} else if (Math.abs(tile) >= 10 && Math.abs(tile) < 70) {

			Monster target = (Monster)TankCanvas.targets.elementAt(Math.abs(tile) - 10);
			// Enemy shots hurt only type 1 monsters in modes 0 and 1, and are absorbed in modes 2
			// and 3.
			if (target.config[1] == 1) {

				switch (target.state[5]) {
				case 0:
				case 1:
					// 收到攻击

					target.config[2] -= stats[4];

					if (target.config[2] > 0) {
						target.setAction(2);
					} else {
						target.setAction(3);
					}

					done = 1;
					break;
				case 2:
				case 3:
					done = 1;
					break;
				}
			}
			
		}
	}

}
