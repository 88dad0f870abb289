/*
 * Loads a level's two tile layers from a packed map resource and draws them around a camera that
 * follows a centre point. The constructor runs readHeader, which reads each level's column and row
 * counts. loadLevel then skips past the earlier levels, fills the ground and object grids, and
 * turns marker bytes into the hero's position and into enemy units and buildings held in the
 * shared TankCanvas vectors. After loading, object cells hold references into those vectors, and
 * drawMap reads them each frame to render ground, objects, units and shots, and to drop shots that
 * have left play. The grid and size fields are static, so the last loaded level is the one all
 * code sees.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap implements GameFonts{

	/**  逻辑地图地表层数据 */
	public static byte[][] groundTiles;

	/** 逻辑地图物体层数据 */
	public static byte[][] buildTiles;

	/** 逻辑地图列数 */
	public static int mapCols;

	/** 逻辑地图行数 */
	public static int mapRows;

	/** 单个图块的宽度 */
	public static int tileWidth = 16;

	/** 单个图块的高度 */
	public static int tileHeight = 16;

	/** 地图在显示区域能够显示的图块的个数：X轴方向 */
	public int viewTilesX;

	/** 地图在显示区域能够显示的图块的个数：Y轴方向 */
	public int viewTilesY;

	/** 逻辑地图宽度：像素 */
	public static int mapWidthPx;

	/** 逻辑地图高度：像素 */
	public static int mapHeightPx;

	/** 地图在X轴能够显示的列数 */
	public static int visibleCols;

	/** 地图在Y轴能够显示的行数 */
	public static int visibleRows;

	/** 地图出生位置WorldX */
	public static int spawnX = 0;

	/** 地图出生位置WorldY */
	public static int spawnY = 0;
	
	public static int reservedA = 0;
	public static int reservedB = 0;

	/** 地图文件头：每个关卡的列数和行数 */
	public byte[] mapHeader = null;
	
	/*************************************** 构造方法 **************************************/

	public TileMap() {

		// The header must be read before loadLevel, which indexes mapHeader both to size the grids
		// and to find the byte offset of each level.
		readHeader("/res/mapdata.map");

		// Counts the tiles that cover the 240 by 320 area, rounding up: with 16-pixel tiles this
		// gives 15 by 20, and the checks below add one more for a leftover partial tile.
		viewTilesX = 240 / tileWidth;
		viewTilesY = 320 / tileHeight;

		if (240 % tileWidth!= 0) {
			viewTilesX++;
		}
		if (320 % tileHeight!= 0) {
			viewTilesY++;
		}

		// One extra column and row are drawn because a scroll offset that is not a whole tile
		// exposes part of a further tile, giving 16 by 21 with the default sizes.
		visibleCols = viewTilesX + 1;
		visibleRows = viewTilesY + 1;
	}

	/**
	 * 读取指定关卡的地图数据
	 * 
	 * @param file
	 *            地图文件路径
	 * @param index
	 *            关卡索引
	 * @param cX
	 *            出生位置X坐标
	 * @param cY
	 *            出生位置Y坐标
	 */
	public void loadLevel(String file, int index, int cX, int cY) {

		spawnX = cX;
		spawnY = cY;

		InputStream stream = file.getClass().getResourceAsStream(file);

		byte tile = (byte) 126;

		// Each level has two header bytes, columns then rows, at positions 2*index and 2*index+1.
		mapCols = mapHeader[2 * index];
		mapRows = mapHeader[2 * index + 1];

		mapWidthPx = mapCols * tileWidth;
		mapHeightPx = mapRows * tileHeight;

		groundTiles = new byte[mapRows][mapCols];
		buildTiles = new byte[mapRows][mapCols];

		int skipCount = 0;

		// The file holds a count byte, then the header pairs, then for each level a ground layer
		// followed by an object layer of cols*rows bytes each. Example: with two levels where
		// level 0 is 20 by 15, loading level 1 skips 2*20*15 + 1 + 4 = 605 bytes.
		for (int k = 1; k <= index; k++) {
			skipCount += 2 * mapHeader[2 * (k - 1)] * mapHeader[2 * (k - 1) + 1];
		}
		skipCount += 1 + mapHeader.length;

		try {
			stream.skip(skipCount);
		} catch (IOException e) {
			System.out.println("loadMap-1" + e.toString());
		}

		// Ground bytes are stored row by row; 0 is left undrawn and any other value n selects
		// imgCache[n-1] in drawMap.
		for (int j = 0; j < groundTiles.length; j++) {
			for (int i = 0; i < groundTiles[0].length; i++) {
				try {
					groundTiles[j][i] = (byte) stream.read();
				} catch (Exception e) {
					System.out.println("loadMap1+m_ground" + e.toString());
				}
			}
		}

		// The vectors are replaced before the object layer is read because the ids written into
		// the grid (10 plus the index in targets, 70 plus the index in enemyTanks) are taken from
		// their current sizes.
		TankCanvas.enemyTanks = new Vector<Unit>();
		TankCanvas.targets = new Vector<Monster>();
		TankCanvas.shots = new Vector<Walker>();

		for (int j = 0; j < buildTiles.length; j++) {
			for (int i = 0; i < buildTiles[0].length; i++) {
				try {
					tile = (byte) stream.read();
				} catch (Exception e) {
					System.out.println("loadMap1+m_build" + e.toString());
				}

				// -128 表示空图块
				if (tile == -128) {
					tile = 0;
				}

				// 如果是英雄数据，那么保存英雄的信息
				if (tile == -1) {
					// The hero marker is not copied into buildTiles here. Instead the hero is
					// placed 8 pixels into the cell, its target and spawn point are set to that
					// spot, and its footprint is written with -1 on the anchor and -2 on the cells
					// up and to the left.
					TankCanvas.hero.setPosition(i * tileWidth + 8,
							j * tileHeight + 8);
					TankCanvas.hero.setTarget(TankCanvas.hero.state[1],
							TankCanvas.hero.state[2]);
					TankCanvas.hero.reset();
					TankCanvas.hero.setActionState(1);

					spawnX = TankCanvas.hero.state[1];
					spawnY = TankCanvas.hero.state[2];

					for (int oi = 0; oi < ItemData.unitFootprint[TankCanvas.hero.state[0] - 1][0]; oi++) {
						for (int oj = 0; oj < ItemData.unitFootprint[TankCanvas.hero.state[0] - 1][1]; oj++) {
							if (oi == 0 && oj == 0) {
								ItemData.setTile(
										TankCanvas.hero.state[1], TankCanvas.hero.state[2],
										(byte) -1);
							} else {
								ItemData.setTile(TankCanvas.hero.state[1]
										- tileWidth * oi,
										TankCanvas.hero.state[2] - tileHeight * oj,
										(byte) -2);
							}
						}
					}
				} else {
					buildTiles[j][i] = tile;
				}

				if (buildTiles[j][i] < 0) {

					// Markers -4 to -9 become units: the cell is rewritten to 70 plus the index
					// the unit will take, and spawnUnit gets the positive type and the cell
					// centre. Example: the third unit found, with marker -5, stores 72 and gets
					// type 5.
					if (Math.abs(tile) >= 4 && Math.abs(tile) < 10) { // 根据图块信息直接创建Boss
						buildTiles[j][i] = (byte) (70 + TankCanvas.enemyTanks.size());

						spawnUnit(-tile, buildTiles[j][i], i * tileWidth + tileWidth
								/ 2, j * tileHeight + tileHeight / 2, index);
					} else if (Math.abs(tile) >= 10
							&& Math.abs(tile) <= 22 || 
							Math.abs(tile) == 2 || 
							Math.abs(tile) == 3 ) {// 根据图块信息直接创建小怪
						// Markers -2, -3 and -10 to -22 become buildings, and the cell holds 10
						// plus their index in targets; any other negative value stays in the grid
						// unchanged.
						buildTiles[j][i] = (byte) (10 + TankCanvas.targets.size());

						spawnBuilding(-tile, buildTiles[j][i], i * tileWidth + tileWidth
								/ 2, j * tileHeight + tileHeight / 2, index);
					}
				}
			}
		}

		try {
			stream.close();
		} catch (IOException e) {
			System.out.println("loadMap-3" + e.toString());
		}

	}

	/**
	 * 读取地图文件头信息
	 * 
	 * @param file
	 *            地图文件路径
	 */
	public void readHeader(String file) {

		InputStream stream = file.getClass().getResourceAsStream(file);

		int skipCount = 0;

		try {
			byte count = (byte) stream.read();

			mapHeader = new byte[count * 2];

			for (int k = 0; k < count; k++) {
				mapHeader[2 * k] = (byte) stream.read();
				mapHeader[2 * k + 1] = (byte) stream.read();
			}
		} catch (IOException e) {
			System.out.println("readMap-1" + e.toString());
		}

		try {
			stream.close();
		} catch (IOException e) {
			System.out.println("readMap-2" + e.toString());
		}
	}

	/**
	 * 地图显示方法
	 * 
	 * @param g
	 *            绘图对象
	 * @param cx
	 *            瓦片地图所显示主体的中心点X坐标
	 * @param cy
	 *            瓦片地图所显示主体的中心点Y坐标
	 * @param imgCache
	 *            图块数组
	 * @param level
	 *            关卡索引
	 */
	public void drawMap(Graphics g, int cx, int cy, Image[] imgCache, int level) {

		if (imgCache == null) {
			return;
		}

		// The centre is clamped so the 240 by 320 view stays inside the map, holding x between 120
		// and mapWidthPx-120 and y between 160 and mapHeightPx-160. Example: on a 640-pixel-wide
		// map, cx 50 becomes 120 and cx 600 becomes 520.
		if (cy < 160) {
			cy = 160;
		}

		if (cy > mapHeightPx - 160) {
			cy = mapHeightPx - 160;
		}

		if (cx < 120) {
			cx = 120;
		}

		if (cx > mapWidthPx - 120) {
			cx = mapWidthPx - 120;
		}

		// These checks run last, so a map no wider or taller than 120 pixels is centred instead of
		// using the clamped value.
		if (mapWidthPx <= 120) {
			cx = mapWidthPx >>> 1;
		}

		if (mapHeightPx <= 120) {
			cy = mapHeightPx >>> 1;
		}

		// Turns the centre into the view's top-left world position; from here on cx and cy are
		// subtracted from world positions to get view positions.
		cy -= 160;
		cx -= 120;

		TankCanvas.cameraX = cx;
		TankCanvas.cameraY = cy;

		// Splits the camera into the first visible tile and the pixel offset into it. Example:
		// camera x 37 with 16-pixel tiles gives column 2 and offset 5, so column 3 is drawn at
		// (1<<4)-5 = 11.
		int gt_row = cy / tileHeight;
		int gt_col = cx / tileWidth;

		int gv_row = cy % tileHeight;
		int gv_col = cx % tileWidth;

		// 用黑色填充背景
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		
		
		// Shifting by 4 multiplies by 16, which matches the default tile size; both loops also
		// stop at the map edge.
		for (int i = gt_row; i < gt_row + visibleRows && i < mapRows; i++) {
			for (int j = gt_col; j < gt_col + visibleCols && j < mapCols; j++) {

				int draw_col = (((j - gt_col) << 4) - gv_col);
				int draw_row = ((((i - gt_row) << 4) - gv_row));

				if (groundTiles[i][j] != 0) {
					g.drawImage(imgCache[groundTiles[i][j] - 1], draw_col,
							draw_row,
							0);
				}
			}
		}

		// The object layer is scanned with a 10-tile margin on each side so that objects anchored
		// outside the view are still drawn; rows and columns outside the grid are skipped.
		for (int i = gt_row - 10; i < gt_row + visibleRows + 10; i++) {

			if (i >= 0 && i < mapRows) {

				for (int j = gt_col - 10; j < gt_col + visibleCols + 10; j++) {
					if (j >= 0 && j < mapCols) {

						int draw_col = 0;

						// Adding 8 points at the middle of the cell; the first margin column, and
						// likewise row, is shifted a further 10 tiles.
						if (j <= gt_col - 10) {
							draw_col = ((((j - gt_col - 10) << 4) - gv_col) + 8);
						} else {
							draw_col = (((j - gt_col) << 4) - gv_col) + 8;
						}
						int draw_row = 0;

						if (i <= gt_row - 10) {
							draw_row = ((((i - gt_row - 10) << 4) - gv_row) + 8);
						} else {
							draw_row = (((i - gt_row) << 4) - gv_row) + 8;
						}

						// Cell values 1 to 9 are static objects drawn from ItemData.tileParts, 10
						// to 69 index targets, 70 and above index enemyTanks, and -1 is the hero
						// anchor. Entities are drawn at their own world position rather than at
						// the cell's position.
						if (buildTiles[i][j] > 0) {

							// 如果是地图物体，那么绘制
							if (buildTiles[i][j] < 10) {
								drawTile(g, imgCache, draw_col, draw_row,
										buildTiles[i][j] - 1, 0, ItemData.tileParts);
							} else if (buildTiles[i][j] >= 10
									&& buildTiles[i][j] < 70) {
								Monster mon = (Monster) TankCanvas.targets
										.elementAt(buildTiles[i][j] - 10);

								mon.render(g, mon.state[1] - cx, mon.state[2] - cy);

							} else if (buildTiles[i][j] >= 70) {

								Unit unit = (Unit) TankCanvas.enemyTanks.elementAt(buildTiles[i][j] - 70);

								unit.draw(g, unit.state[1] - cx, unit.state[2] - cy);
							}

						} else if (buildTiles[i][j] == -1) {
							int draw_x = TankCanvas.hero.state[1] - cx;
							int draw_y = TankCanvas.hero.state[2] - cy;
							TankCanvas.hero.render(g, draw_x, draw_y);
							continue;
							
						}
					}
				}

			}

		}

		Walker shot = null;

		// Shots within 30 pixels of the view are drawn. Others are removed at once when stats[1]
		// is 0 or the level type is 0 or 4, and otherwise only after they leave the map; i-- keeps
		// the loop on the element that moves into the freed slot.
		for (int i = 0; i < TankCanvas.shots.size(); i++) {
			shot = (Walker) TankCanvas.shots
					.elementAt(i);

			if (shot.state[1] - cx >= -30 && shot.state[1] - cx <= 270
					&& shot.state[2] - cy >= -30 && shot.state[2] - cy <= 350) {

				shot.draw(g, shot.state[1] - cx, shot.state[2] - cy);

			} else {

				if (shot.stats[1] == 0 || ItemData.levelTypes[level] == 0 || ItemData.levelTypes[level] == 4) {
					TankCanvas.shots.removeElementAt(i--);
				} else if (shot.state[1] <= 0 || shot.state[2] <= 0
						|| shot.state[1] >= mapWidthPx
						|| shot.state[2] >= mapHeightPx) {
					TankCanvas.shots.removeElementAt(i--);
				}
			}
		}

	}

	/**
	 * 绘制单个图片地图
	 * 
	 * @param g
	 *            绘图对象
	 * @param cImgArray
	 *            图块数组
	 * @param x
	 *            绘制位置X坐标
	 * @param y
	 *            绘制位置Y坐标
	 * @param tileIndex
	 *            图块索引
	 * @param partIndex
	 *            图块组成部分索引
	 * @param parts
	 *            图片索引与偏移量数组
	 */
	public static void drawTile(Graphics g, Image[] cImgArray, int x, int y,
			int tileIndex, int partIndex, short[][][] parts) {
		// parts[tileIndex][partIndex] holds an image index plus x and y offsets; the image is
		// placed at x,y minus half of its imageSizes entries 3 and 4, then shifted by those
		// offsets.
		g
				.drawImage(
						cImgArray[parts[tileIndex][partIndex][0]],
						x - ItemData.imageSizes[parts[tileIndex][partIndex][0]][3] / 2
								+ parts[tileIndex][partIndex][1],
						y - ItemData.imageSizes[parts[tileIndex][partIndex][0]][4] / 2
								+ parts[tileIndex][partIndex][2],
						0);

	}
	/**
	 * 创建真实敌人信息
	 * 
	 * @param index
	 */
	public void spawnUnit(int index, int objID, int spawnX, int spawnY, int level) {

		// index is the positive map marker (4 to 9); it selects unitConfig row index-4 and
		// unitFootprint row index-1.
		Unit unit = new Unit();
		
		// Unit state layout: type, x, y, target x, target y, mode, direction, animation frame. The
		// unit starts roaming (mode 0) in direction 1.
		int[] pos = {index, spawnX, spawnY, spawnX, spawnY, 0, 1, 0};
		
		// Column 0 of the config row is replaced by objID, the value held in this unit's anchor
		// cell.
		int[] mConfig = { objID,
				ItemData.unitConfig[index - 4][1], 
				ItemData.unitConfig[index - 4][2],
				ItemData.unitConfig[index - 4][3],
				ItemData.unitConfig[index - 4][4],
				ItemData.unitConfig[index - 4][5],
				ItemData.unitConfig[index - 4][6],
				ItemData.unitConfig[index - 4][7],
				ItemData.unitConfig[index - 4][8],
				ItemData.unitConfig[index - 4][9] };
		
		unit.setState(pos);
		unit.setStats(mConfig);
		
		// Marks the footprint cells up and to the left of the anchor with -objID so that lookups
		// on any covered cell find this unit; the anchor is skipped because loadLevel already
		// stored objID there.
		for (int oi = 0; oi < ItemData.unitFootprint[index - 1][0]; oi++) {
			for (int oj = 0; oj < ItemData.unitFootprint[index - 1][1]; oj++) {
				if (oi != 0 || oj != 0) {
					ItemData
							.setTile(spawnX - tileWidth * oi, spawnY - tileHeight * oj,
									(byte) -objID);
				}
			}
		}

		// Appended last so that its vector index equals objID-70, as loadLevel computed it.
		TankCanvas.enemyTanks.addElement(unit);

	}
	/**
	 * 创建地图建筑信息
	 * 
	 * @param index
	 * @param objID
	 * @param spawnX
	 * @param spawnY
	 * @param level
	 */
	public void spawnBuilding(int index, int objID, int spawnX, int spawnY, int level) {

		Monster building = new Monster();
		
		int type = 0;
		int hp = 0;
		if(index == 2 || index == 3){
			hp = 150;
		}else{
			hp = ItemData.monsterConfig[index - 10][2];
		}

		// If objID is listed for this level, the level type overrides the values: types 1, 2 and 5
		// give type 1 with 200 health, and types 3 and 4 give type 2 with 400.
		for (int o = 0; o < ItemData.levelMonsterIds[level].length; o++) {
			if (objID == ItemData.levelMonsterIds[level][o]) {
				if (ItemData.levelTypes[level] == 1 ||ItemData.levelTypes[level] == 2||ItemData.levelTypes[level] == 5) {
					type = 1;
					hp = 200;
				} else if (ItemData.levelTypes[level] == 3|| ItemData.levelTypes[level] == 4) {
					type = 2;
					hp = 400;
				}
				break;
			}
		}

		// pos is built before index is remapped, so state[0] keeps 2 or 3; the building starts in
		// mode 1.
		int[] pos = {index, spawnX, spawnY, spawnX, spawnY, 1, 0, 0};
		
		// Markers 2 and 3 use monsterConfig and monsterFootprint row 0.
		if(index == 2 || index == 3){
			index = 10;
		}
		// Config layout: grid id, type, current health, max health, and column 4 of the row.
		// Walker lets enemy shots hurt only type 1 and hero shots anything but type 3.
		int[] mConfig = { objID, type, hp, hp, ItemData.monsterConfig[index - 10][4] };
		
		building.setState(pos);
		building.setConfig(mConfig);
		
		for (int oi = 0; oi < ItemData.monsterFootprint[index - 10][0]; oi++) {
			for (int oj = 0; oj < ItemData.monsterFootprint[index - 10][1]; oj++) {
				if(oi != 0 || oj != 0){
				ItemData
						.setTile(spawnX - tileWidth * oi, spawnY - tileHeight * oj,
								(byte) -objID);
				}
			}
		}

		TankCanvas.targets.addElement(building);
		// Records the grid id that the next entry appended to targets would get.
		Monster.firstDropId = TankCanvas.targets.size() + 10;

	}
	
	
}
