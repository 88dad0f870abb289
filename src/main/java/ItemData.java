/*
 * Holds the game's fixed tables (sprite rectangles, animation pieces, footprints, unit, building
 * and equipment stats, mission data) and small helpers that read them. Drawing runs from
 * Midlet.animFrames to framePieces to imageSizes and images, so images must be cut, which the
 * TankCanvas constructor does, before anything is drawn. getTile, setTile and isBlocked read and
 * write TileMap.buildTiles by pixel position, bounds-checked against TileMap's pixel size. The
 * owned columns of the equipment tables and ownedGrid are the mutable part, which TankCanvas
 * writes out and reads back in a fixed order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static game tables and the helpers that read them. Item ids: 1-3 the player's tanks, 4-9 enemy
 * units, 10-17 buildings, 18-20 the drops (repair, special ammo, merit), 21 and 22 the normal and
 * skill shots. The owned counts and ownedGrid are written in place by buying, selling, saving and
 * loading, so these arrays are never replaced.
 */
public class ItemData {

	/** Cut from /res/sprites.png at start, one image per imageSizes row. */
	public static Image[] images;

	/** {sheet, source x, source y, width, height}; ground value n draws image n - 1. */
	public static final short[][] imageSizes = { { 0, 0, 0, 16, 16 }, // 0 地面
			{ 0, 16, 0, 16, 16 }, // 1 地图物体
			{ 0, 32, 0, 20, 14 }, // 2 我方坦克
			{ 0, 52, 0, 4, 4 }, // 3 我方炮口
			{ 0, 56, 0, 20, 14 }, // 4 敌方单位
			{ 0, 76, 0, 4, 4 }, // 5 敌方炮口
			{ 0, 80, 0, 32, 32 }, // 6 建筑
			{ 0, 112, 0, 32, 16 }, // 7 建筑废墟
			{ 0, 144, 0, 12, 12 }, // 8 掉落物品
			{ 0, 156, 0, 4, 4 }, // 9 普通炮弹
			{ 0, 160, 0, 6, 6 } // 10 特殊炮弹
	};

	/**
	 * Animation parts {image, dx, dy}: the image is centred at the anchor plus the offset. Muzzles
	 * follow the directions 0 up-left, 1 down-right, 2 up-right, 3 down-left.
	 */
	public static final short[][] framePieces = { { 2, 0, 0 }, // 0 我方车身
			{ 3, -10, -7 }, { 3, 10, 7 }, { 3, 10, -7 }, { 3, -10, 7 }, // 1-4 炮口
			{ 3, -4, -9 }, { 3, 4, 9 }, { 3, 4, -9 }, { 3, -4, 9 }, // 5-8 第二炮口
			{ 4, 0, 0 }, // 9 敌方车身
			{ 5, -10, -7 }, { 5, 10, 7 }, { 5, 10, -7 }, { 5, -10, 7 }, // 10-13 敌方炮口
			{ 6, -8, -8 }, // 14 建筑，占左上方2x2格
			{ 7, -8, 0 }, // 15 废墟
			{ 8, 0, 0 }, // 16 掉落物品
			{ 9, 0, 0 }, // 17 普通炮弹
			{ 10, 0, 0 }, // 18 特殊炮弹
			{ 1, 0, 0 } // 19 木箱
	};

	/** Static map objects 1..9: tileParts[object - 1][0] = {image, dx, dy}. */
	public static final short[][][] tileParts = { { { 1, 0, 0 } }, { { 1, 0, 0 } }, { { 1, 0, 0 } },
			{ { 1, 0, 0 } }, { { 1, 0, 0 } }, { { 1, 0, 0 } }, { { 1, 0, 0 } }, { { 1, 0, 0 } },
			{ { 1, 0, 0 } } };

	/** {columns, rows} of cells, left and up from the anchor, for items 1..9. */
	public static final byte[][] unitFootprint = { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 },
			{ 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 } };

	/** {columns, rows} for items 10..20. */
	public static final byte[][] monsterFootprint = { { 1, 1 }, { 2, 2 }, { 2, 2 }, { 2, 2 },
			{ 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 }, { 1, 1 }, { 1, 1 }, { 1, 1 } };

	/**
	 * Enemy units 4..9: 1 behaviour (0 roams, 1 stands and fires), 2/3 step, 4 hp, 5 max hp, 6
	 * shot damage, 7 reward, 8/9 sight.
	 */
	public static final int[][] unitConfig = { { 4, 0, 2, 1, 60, 60, 20, 300, 120, 80 }, // 轻型坦克
			{ 5, 0, 2, 1, 100, 100, 30, 500, 140, 100 }, // 中型坦克
			{ 6, 0, 2, 1, 160, 160, 45, 800, 160, 120 }, // 重型坦克
			{ 7, 1, 0, 0, 120, 120, 40, 600, 0, 0 }, // 炮台
			{ 8, 0, 4, 2, 40, 40, 15, 200, 200, 140 }, // 侦察车
			{ 9, 1, 0, 0, 80, 80, 60, 700, 0, 0 } // 火箭发射车
	};

	/** Items 10..20: column 2 hit points, column 4 merit paid when destroyed. */
	public static final int[][] monsterConfig = { { 10, 0, 60, 0, 0 }, // 木箱
			{ 11, 0, 200, 0, 500 }, // 碉堡
			{ 12, 0, 300, 0, 800 }, // 兵营
			{ 13, 0, 400, 0, 1200 }, // 指挥部
			{ 14, 0, 150, 0, 600 }, // 油库
			{ 15, 0, 250, 0, 900 }, // 雷达站
			{ 16, 0, 200, 0, 700 }, // 补给站
			{ 17, 0, 300, 0, 1000 }, // 发电厂
			{ 18, 3, 0, 0, 0 }, { 19, 3, 0, 0, 0 }, { 20, 3, 0, 0, 0 } };

	/** Chassis of the three tanks: {weight, armour}. */
	public static final short[][] baseData = { { 150, 300 }, { 200, 450 }, { 250, 600 } };

	/**
	 * Primary weapons: 0 weight, 1 firepower, 2 chassis digits, 3 price, 4 sell value, 5 owned, 6
	 * fire period, 7 rank.
	 */
	public static final int[][] firstWeaponData = { { 100, 20, 111, 6000, 3000, 1, 8, 0 },
			{ 150, 35, 111, 15000, 7500, 1, 8, 1 }, { 220, 50, 110, 30000, 15000, 1, 10, 2 },
			{ 130, 25, 111, 20000, 10000, 0, 4, 1 } };
	/**
	 * Row i names firstWeaponData row i, and the descriptions below follow the same order, so the
	 * three arrays must grow together.
	 */
	public static final String[] firstWeaponNames = { "00-轻型坦克炮", "01-中型坦克炮", "02-重型坦克炮",
			"03-速射炮" };
	public static final String[] firstWeaponDescs = { "口径较小的坦克炮，重量轻，适合各种底盘。", "威力适中的坦克炮，各种底盘均可安装。",
			"威力强大的重型坦克炮，只能安装在中型和重型底盘上。", "射速极快的速射炮，火力稍弱。" };

	/**
	 * Secondary weapons, the row index being the skill type: 0 weight, 1 chassis digits, 2 price,
	 * 3 sell value, 4 owned, 5 rank.
	 */
	public static final int[][] secondWeaponData = { { 40, 111, 8000, 4000, 0, 0 },
			{ 60, 111, 12000, 6000, 0, 1 }, { 80, 110, 20000, 10000, 0, 1 },
			{ 50, 110, 25000, 12500, 0, 2 }, { 70, 100, 30000, 15000, 0, 2 } };
	/**
	 * Row i is secondary kind i: 0 fires the special shot, 1 stuns the enemy units, 2 deals two
	 * thirds of the primary's firepower to them, 3 makes the hero immune for a while, and 4
	 * repairs fully, as BattleTest checks.
	 */
	public static final String[] secondWeaponNames = { "10-穿甲弹", "11-电磁干扰器", "12-集束炸弹",
			"13-隐形装置", "14-紧急维修" };
	public static final String[] secondWeaponDescs = { "发射一枚威力巨大的穿甲弹。", "使所有敌方单位暂时瘫痪。",
			"对所有敌方单位造成主炮三分之二的伤害。", "一段时间内不受敌方炮火伤害。", "立即修复全部装甲。" };

	/**
	 * Engines: 0 weight, 1 load, 2 speed, 3 chassis digits, 4 price, 5 sell value, 6 owned, 7
	 * rank.
	 */
	public static final int[][] engineData = { { 100, 450, 3, 111, 6000, 3000, 1, 0 },
			{ 120, 600, 4, 111, 18000, 9000, 1, 1 }, { 150, 800, 5, 110, 35000, 17500, 1, 2 } };
	/**
	 * Names and descriptions follow engineData's row order.
	 */
	public static final String[] engineNames = { "20-柴油发动机", "21-涡轮增压发动机", "22-燃气轮机" };
	public static final String[] engineDescs = { "可靠的柴油发动机，负载较小。", "涡轮增压，速度和负载都有提升。",
			"大功率燃气轮机，只能安装在中型和重型底盘上。" };

	/** Chapters and their four missions each. */
	public static final String[] upgradeNames = { "第一章 边境防线", "第二章 全线反攻" };
	/**
	 * Indexed [chapter][slot]; mission m is chapter m / 4 and slot m % 4, the same split that
	 * ownedGrid and TankCanvas.endMission use.
	 */
	public static final String[][] upgradeDescriptions = { { "遭遇战", "守卫油库", "突袭指挥部", "保卫雷达站" },
			{ "摧毁补给线", "坚守阵地", "攻占发电厂", "最后决战" } };

	/** Medals per mission, 0 until the mission is won. */
	public static final byte[][] ownedGrid = new byte[2][4];

	/**
	 * Per mission. 0 destroy every enemy unit; 1, 2 and 5 protect the listed buildings; 3 and 4
	 * destroy them.
	 */
	public static final byte[] levelTypes = { 0, 1, 3, 2, 4, 5, 3, 0 };

	/** The listed buildings of each mission, by map id (10 + scan order). */
	public static final int[][] levelMonsterIds = { {}, { 12 }, { 10 }, { 11 }, { 10, 11 }, { 12 },
			{ 10 }, {} };

	/** Ranks, indexed by Hero.getLevelCount(). */
	public static final String[] levelNames = { "列兵", "下士", "中士", "上士" };
	public static final String[] levelLabels = { "", "装甲兵" };

	public static final String helpTitle = "公元二零三五年，边境局势骤然紧张。敌军装甲部队越过边境线，向我方纵深推进。作为新组建装甲营的坦克指挥官，你将驾驶坦克深入战场，击退来犯之敌，保卫我们的家园。完成任务可以获得勋章和功勋，用功勋在基地购买新装备，改造你的坦克。祝你好运，指挥官！";

	/** The animation cell of an action in a direction: action * 4 + direction + offset. */
	public static int getActionIndex(int item, int action, int direction, int offset) {
		// item plays no part in the result; action 4, direction 2 and offset 0 give 4 * 4 + 2 =
		// 18, and the 24 cells Midlet builds cover actions 0 to 5.
		return action * 4 + direction + offset;
	}

	/**
	 * Draws frame counter / 2 of the cell, so each frame shows for two ticks. Returns the next
	 * counter, or 0 once the last frame has had its second tick.
	 */
	public static int drawAnimation(Graphics g, int item, int cell, int x, int y, int counter) {
		// animFrames is laid out by item id - 1, so item here must already be that zero-based
		// index.
		byte[][] frames = Midlet.animFrames[item][cell];
		// counter must stay below frames.length * 2; with the one-frame animations Midlet builds,
		// that means 0 or 1.
		byte[] frame = frames[counter / 2];
		for (int i = 0; i < frame.length; i++) {
			short[] piece = framePieces[frame[i]];
			// Centres the piece image on (x, y), then shifts it: muzzle piece {3, -10, -7} puts
			// its 4x4 image at x - 2 - 10 = x - 12 and y - 2 - 7 = y - 9.
			g.drawImage(images[piece[0]], x - imageSizes[piece[0]][3] / 2 + piece[1],
					y - imageSizes[piece[0]][4] / 2 + piece[2], 0);
		}
		// With one frame, counter 0 returns 1 and counter 1 returns 0, so the animation loops
		// every two ticks.
		return counter + 1 < frames.length * 2 ? counter + 1 : 0;
	}

	/** The object-layer cell under a pixel; -128 outside the map. */
	public static int getTile(int x, int y) {
		// Bounds are tested on pixels before dividing, since x / tileWidth truncates toward zero
		// and a pixel of -1 would otherwise read column 0.
		if (x < 0 || y < 0 || x >= TileMap.mapWidthPx || y >= TileMap.mapHeightPx) {
			return -128;
		}
		// Rows come from y and columns from x; with 16-pixel tiles, pixel (40, 20) reads
		// buildTiles[1][2].
		return TileMap.buildTiles[y / TileMap.tileHeight][x / TileMap.tileWidth];
	}

	/** Writes the object-layer cell under a pixel; outside the map nothing is written. */
	public static void setTile(int x, int y, byte v) {
		// Reuses getTile's bounds test, so a write off the map is dropped instead of throwing.
		if (getTile(x, y) != -128) {
			TileMap.buildTiles[y / TileMap.tileHeight][x / TileMap.tileWidth] = v;
		}
	}

	/**
	 * Any non-zero cell blocks, and so does -128, which makes every pixel off the map count as
	 * blocked.
	 */
	public static boolean isBlocked(int x, int y) {
		return getTile(x, y) != 0;
	}

	/** Inside the rectangle, edges included. */
	public static boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
		// Inclusive on all four sides; it expects x1 <= x2 and y1 <= y2, and nothing is inside
		// when they are swapped.
		return px >= x1 && px <= x2 && py >= y1 && py <= y2;
	}
}
