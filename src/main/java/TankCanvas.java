/*
 * Runs the game: a thread calls tick and repaints about every 80 ms, and tick moves the hero, then
 * enemyTanks, targets and shots, counting destroyed units and targets until endMission settles the
 * result. Outside a mission, keys go to TankShopScreen, and the screen's answer starts a new game
 * from startData (1), loads the save (2), exits (-3) or, in the base menu, starts the chosen
 * mission. The static Vectors, hero, tankData and the equipment counts are shared with the other
 * game classes. writeData and readData serialise them in one fixed order, for saving and for
 * resetting to a new game.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The game screen. Its thread ticks about every 80 ms; keys go to the menus (TankShopScreen) or,
 * in a mission, to the hero. Key codes reach the game as 1 up, 2 down, 3 left, 4 right, 5 fire, 6
 * left soft key, 7 right soft key, and characters as themselves.
 */
public class TankCanvas extends Canvas implements Runnable, GameFonts {

	/** 子弹 */
	public static Vector shots = new Vector();
	/** 建筑和掉落物品 */
	public static Vector targets = new Vector();
	/** 敌方单位 */
	public static Vector enemyTanks = new Vector();

	public static Hero hero;
	public static TankShopScreen menu;
	/** The radar: hit point bars, the hero's values and the enemies' positions. */
	public static boolean hudVisible = false;
	/** The key held in a mission, 0 when none. */
	public static int keyCode = 0;

	/** Per tank: chassis, primary, secondary or -1, engine, special-ammo slots, owned 1/0. */
	public static short[][] tankData = { { 0, 0, -1, 0, 0, 1 }, { 1, 1, -1, 1, 0, 0 },
			{ 2, 2, -1, 2, 1, 0 } };

	/** 1 easy, 2 normal, 3 hard. */
	public static int difficulty = 1;
	/** 1 on, 2 off. */
	public static int vibrateEnabled = 1;
	public static int initialFlag = 1;

	/**
	 * Map pixel at the view's top-left; the pen handlers add it to screen positions to get map
	 * pixels.
	 */
	public static int cameraX;
	public static int cameraY;

	/**
	 * Picks the smsTexts entry that splitMessageText cuts; 1 is the merit purchase prompt.
	 */
	public static int textIndex = 0;
	/** [1] the merit purchase prompt, lines split at '#'; [3] the about text. */
	public static String[] smsTexts = { "", "功勋值不足！#发送短信可购买#100000功勋值。#按确定发送，按取消返回。", "",
			"坦克大战#版本：1.0#类型：四十五度俯视角坦克射击#屏幕：240x320#操作：方向键或触摸笔移动，#5键开炮，＃键自动攻击，#*键发射次要武器，0键雷达。#游戏共两章八个任务，#完成任务获得勋章和功勋，#提升军衔，解锁新坦克。#美术资源为占位图片。" };
	public static String[] smsBodies = { "", "TK100000", "", "" };
	public static int smsRepeatCount = 1;
	/** The number that purchase messages go to. */
	public static String smsNumber = "10660000";

	/** The lines of smsTexts[textIndex], split by splitMessageText. */
	private static Vector messageLines = new Vector();

	/**
	 * Static so that the static vibrate2 can reach the phone; it is set in the constructor, and
	 * vibrate2 skips the motor while it is null.
	 */
	private static Display display;
	/** Ticks left of the view shaking. */
	static int shakeTicks = 0;

	private Midlet midlet;
	public TileMap map;
	/** The data of a new game, taken at start. */
	private byte[] startData;

	public Thread thread;
	/**
	 * volatile because pauseApp and destroyApp clear it from the application's thread while run
	 * reads it on the game thread.
	 */
	public volatile boolean running = false;

	/** A mission is on screen. */
	public boolean inBattle = false;
	public boolean paused = false;
	/** 0 while a mission is played, 1 won, -1 lost. */
	public int outcome = 0;
	public String outcomeText = "";
	public int mission;
	public int unitsLeft;
	/** Buildings to destroy (config[1] 2) still standing; none in a mission without targets. */
	public int targetsLeft;
	/**
	 * Fixed at mission start: when true, targetsLeft decides the win in tick; when false,
	 * unitsLeft does.
	 */
	private boolean hasTargets;

	/**
	 * The order matters: images are cut before anything draws, the hero gets its starting stats
	 * before writeData snapshots them as startData, and menu exists before setUIState(100) opens
	 * the main menu.
	 */
	public TankCanvas(Midlet midlet) {
		this.midlet = midlet;
		display = Display.getDisplay(midlet);
		setFullScreenMode(true);
		try {
			Image sheet = Image.createImage("/res/sprites.png");
			ItemData.images = new Image[ItemData.imageSizes.length];
			for (int i = 0; i < ItemData.imageSizes.length; i++) {
				short[] s = ItemData.imageSizes[i];
				ItemData.images[i] = Image.createImage(sheet, s[1], s[2], s[3], s[4], 0);
			}
		} catch (IOException e) {
			// If the sheet can't be read, images stays unset and the failure is only logged.
			System.out.println("sprites " + e.toString());
		}
		hero = new Hero();
		// stats[2] is merit; 30000 is the new-game amount the tests count from.
		hero.setStats(new int[] { 0, 0, 30000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		hero.setState(new int[8]);
		try {
			// A new game reloads this snapshot, so purchases, medals and unlocks of an earlier
			// game are reset.
			startData = writeData();
		} catch (IOException e) {
			System.out.println("startData " + e.toString());
		}
		menu = new TankShopScreen();
		menu.setTanks(new Hero[] { hero });
		map = new TileMap();
		menu.setUIState((byte) 100, 0);
	}

	/** Runs the game thread; a thread that has not yet seen a pause goes on. */
	public void start() {
		running = true;
		// A thread still alive after a quick pause and resume is reused, since running = true
		// above keeps its loop going.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		while (running) {
			long begin = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// Sleeps what is left of the 80 ms: a 30 ms tick sleeps 50. A tick that overran still
			// sleeps 1 ms, so other threads get a turn.
			long wait = 80 - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One game tick: the hero, then each unit, each building and each shot. */
	public void tick() {
		// While paused, ended or in the menus, nothing moves.
		if (!playing()) {
			return;
		}
		// A return of 1 ends the mission at once, and the rest of the tick is skipped.
		if (hero.update(keyCode) == 1) {
			endMission(false);
			return;
		}
		for (int i = 0; i < enemyTanks.size(); i++) {
			// Each unit gets its own index, and a return of 1 counts it once; this loop never
			// removes units from the Vector.
			if (((Unit) enemyTanks.elementAt(i)).update(i) == 1) {
				unitsLeft--;
			}
		}
		for (int i = 0; i < targets.size(); i++) {
			Monster target = (Monster) targets.elementAt(i);
			if (target.tick(i) == 1) {
				// config[1] 1 marks a building to protect, and losing one fails the mission at
				// once.
				if (target.config[1] == 1) {
					endMission(false);
					return;
				}
				// Every other target whose tick returns 1 lowers targetsLeft, but the count only
				// decides the win when hasTargets is true.
				targetsLeft--;
			}
		}
		for (int i = 0; i < shots.size(); i++) {
			if (((Walker) shots.elementAt(i)).update(i) == 1) {
				// i-- keeps the loop on the shot that slid into this index after the removal.
				shots.removeElementAt(i--);
			}
		}
		// Winning needs the chosen count at zero and the hero alive; with no targets, mission 0's
		// five units win on the fifth destroyed unit.
		if ((hasTargets ? targetsLeft : unitsLeft) == 0 && hero.stats[6] > 0) {
			endMission(true);
		}
	}

	/** A mission is on screen, neither paused nor ended. */
	private boolean playing() {
		return inBattle && !paused && outcome == 0;
	}

	public void startMission(int index) {
		mission = index;
		// unitsLeft and the target count are read from the Vectors right after this, so loadLevel
		// must have filled them.
		map.loadLevel("/res/mapdata.map", index, 0, 0);
		unitsLeft = enemyTanks.size();
		targetsLeft = 0;
		for (int i = 0; i < targets.size(); i++) {
			// Counts only the buildings to destroy (config[1] 2); protected buildings and drops
			// are left out.
			if (((Monster) targets.elementAt(i)).config[1] == 2) {
				targetsLeft++;
			}
		}
		hasTargets = targetsLeft > 0;
		// Clears a key held over from the menu so the hero doesn't start moving on its own.
		keyCode = 0;
		paused = false;
		outcome = 0;
		inBattle = true;
	}

	/**
	 * Won: medals are the hero's hit points in quarters of the maximum, rounded up; a bonus, and
	 * the next tank after a chapter's last mission. Lost: a fine.
	 */
	public void endMission(boolean won) {
		keyCode = 0;
		if (won) {
			// Ceiling of hp * 4 / max: with max 400, hp 301 gives (1204 + 399) / 400 = 4 and hp 1
			// gives 1. Only tick calls this with won true, and only while hp is above 0.
			int medals = (hero.stats[6] * 4 + hero.stats[7] - 1) / hero.stats[7];
			// Overwrites the mission's medals, so the latest win stands even when it is lower.
			ItemData.ownedGrid[mission / 4][mission % 4] = (byte) medals;
			// The rank follows the medals, so it is recomputed right after they are written.
			hero.stats[1] = hero.getLevelCount();
			// 3000 per difficulty level, e.g. 6000 on normal.
			hero.addMoney(3000 * difficulty);
			// After mission 3 this unlocks tank 1 and after mission 7 tank 2; the bound stops the
			// index from passing the last tank.
			if (mission % 4 == 3 && mission / 4 + 1 < tankData.length) {
				tankData[mission / 4 + 1][5] = 1;
			}
			outcome = 1;
			outcomeText = "任务成功！#获得勋章" + medals + "枚，#奖励功勋" + 3000 * difficulty + "。";
		} else {
			// The fine is 1000 per difficulty level.
			hero.addMoney(-1000 * difficulty);
			outcome = -1;
			outcomeText = "任务失败！#扣除功勋" + 1000 * difficulty + "。";
		}
	}

	protected void keyPressed(int code) {
		// Key codes are folded to positive values, so the -1 to -7 the tests send become 1 to 7.
		int key = code < 0 ? -code : code;
		if (!inBattle) {
			int result = menu.handleKey(key);
			// Read after handleKey, so these branches see the state the key left behind.
			if (TankShopScreen.uiState == 100) {
				if (result == 1 || result == 2) {
					try {
						if (result == 1) {
							// A new game restores startData but keeps the current difficulty and
							// vibration (settings false).
							readData(startData, false);
						} else {
							RecordStore rs = RecordStore.openRecordStore("tankdata", false);
							// Continue reads record 1 of "tankdata" with the settings; if the
							// store is missing, the exception is only logged and the base menu
							// still opens.
							readData(rs.getRecord(1), true);
							rs.closeRecordStore();
						}
					} catch (Exception e) {
						System.out.println("load " + e.toString());
					}
					menu.setUIState((byte) 101, 0);
				} else if (result == -3) {
					midlet.exit();
				}
			} else if (TankShopScreen.uiState == 101 && result >= 0) {
				// In the base menu, a non-negative answer is the index of the mission to start.
				startMission(result);
			} else if (result == -2) {
				menu.setUIState((byte) 100, 0);
			}
		} else if (outcome != 0) {
			// Once the mission has a result, only key 7 leaves, back to the base menu via
			// setUIState(101, 1).
			if (key == 7) {
				menu.setUIState((byte) 101, 1);
				inBattle = false;
			}
		} else if (paused) {
			if (key == 7) {
				// Quitting a paused mission counts as a loss, with its fine.
				paused = false;
				endMission(false);
			} else if (key == 6) {
				paused = false;
			}
		} else if (key == 7) {
			// Pausing also drops the held key, so the hero stands still on resume.
			paused = true;
			keyCode = 0;
		} else if (key == '0') {
			hudVisible = !hudVisible;
		} else {
			// Every other key, '#', '*' and 5 included, is held for Hero.update until keyReleased
			// clears it.
			keyCode = key;
		}
	}

	protected void keyReleased(int code) {
		// Releasing any key clears the held one, even if another key is still down.
		keyCode = 0;
	}

	/**
	 * In a mission the pen on the tank icon at the top-left pauses, on an enemy fires, and
	 * elsewhere heads the hero its way.
	 */
	protected void pointerPressed(int x, int y) {
		// The 24x24 corner covers the tank icon that paint draws at (2, 5).
		if (playing() && x < 24 && y < 24) {
			paused = true;
			keyCode = 0;
		} else {
			pointerDragged(x, y);
		}
	}

	protected void pointerDragged(int x, int y) {
		if (!playing()) {
			return;
		}
		// Object cells of 10 and above hold map ids, and touching one counts as pressing fire.
		if (ItemData.getTile(cameraX + x, cameraY + y) >= 10) {
			keyCode = 5;
		} else {
			int dx = cameraX + x - hero.state[1];
			int dy = cameraY + y - hero.state[2];
			// Chooses a diagonal key by quadrant: up-left 3, up-right 1, down-left 2, down-right
			// 4. A point 40 right and 40 up of the hero gives 1, and dx 0 counts as the right
			// side.
			keyCode = dy < 0 ? (dx < 0 ? 3 : 1) : (dx < 0 ? 2 : 4);
		}
	}

	protected void pointerReleased(int x, int y) {
		keyCode = 0;
	}

	public void paint(Graphics g) {
		if (!inBattle) {
			menu.paint(g);
			return;
		}
		// Fills the fixed 240x320 screen; the shake offset moves only the map, while the icon,
		// radar and messages stay put.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Alternates while counting down: shakeTicks 2 gives 0 * 6 - 3 = -3, then 1 gives +3.
		// Paint does the counting down, and a paused or ended mission doesn't shake.
		int shake = shakeTicks > 0 && playing() ? (shakeTicks-- % 2) * 6 - 3 : 0;
		g.translate(shake, shake);
		map.drawMap(g, hero.state[1], hero.state[2], ItemData.images, mission);
		g.translate(-shake, -shake);
		g.setFont(smallFont);
		g.drawImage(ItemData.images[2], 2, 5, 0);
		if (hudVisible) {
			paintRadar(g);
		}
		if (paused) {
			menu.paintMessage(g, "暂停#按确定放弃任务，#按取消继续战斗。");
		} else if (outcome != 0) {
			menu.paintMessage(g, outcomeText + "#按确定返回。");
		}
	}

	/** The hero's hit points, merit and special ammo, and a map with a dot for each enemy. */
	private void paintRadar(Graphics g) {
		g.setColor(0xFFFFFF);
		g.drawString("HP " + hero.stats[6] + "/" + hero.stats[7], 26, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("功勋 " + hero.stats[2] + "  弹 " + hero.stats[12], 26, 14, Graphics.TOP
				| Graphics.LEFT);
		int w = 60;
		int h = 80;
		g.setColor(0x203020);
		g.fillRect(240 - w - 2, 2, w, h);
		g.setColor(0xFF0000);
		for (int i = 0; i < enemyTanks.size(); i++) {
			Unit unit = (Unit) enemyTanks.elementAt(i);
			// Only units whose state[5] is below 3 or equal to 5 get a dot.
			if (unit.state[5] < 3 || unit.state[5] == 5) {
				// Scales map pixels into the 60x80 box: x = 178 + px * 60 / mapWidthPx, so a unit
				// halfway across the map lands at 208.
				g.fillRect(238 - w + unit.state[1] * w / TileMap.mapWidthPx, 2 + unit.state[2] * h
						/ TileMap.mapHeightPx, 2, 2);
			}
		}
		g.setColor(0x00FF00);
		g.fillRect(238 - w + hero.state[1] * w / TileMap.mapWidthPx, 2 + hero.state[2] * h
				/ TileMap.mapHeightPx, 2, 2);
	}

	/**
	 * Shakes the view for that many ticks, and vibrates the phone for ms milliseconds when
	 * vibration is on.
	 */
	public static void vibrate2(int ticks, int ms) {
		// The view shakes even with vibration off; vibrateEnabled only switches the phone motor.
		shakeTicks = ticks;
		if (vibrateEnabled == 1 && display != null) {
			display.vibrate(ms);
		}
	}

	/** Cuts smsTexts[textIndex] at '#' into the lines that drawScrollText draws. */
	public static void splitMessageText() {
		// "a#b#c" gives three lines, and a trailing '#' adds an empty last line.
		messageLines.removeAllElements();
		String text = smsTexts[textIndex];
		int start = 0;
		// Each pass takes the text up to the next '#', then moves start past it.
		for (int end = text.indexOf('#'); end >= 0; end = text.indexOf('#', start)) {
			messageLines.addElement(text.substring(start, end));
			start = end + 1;
		}
		messageLines.addElement(text.substring(start));
	}

	/** Draws the lines of splitMessageText from the top of the box. */
	public static void drawScrollText(Graphics g, String text, int x, int y, int w, int h, int mode) {
		// Lines beyond h are cut off by the clip, not scrolled.
		g.setClip(x, y, w, h);
		for (int i = 0; i < messageLines.size(); i++) {
			g.drawString((String) messageLines.elementAt(i), x, y + i * g.getFont().getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		// Resets the clip to the full screen, not to whatever clip the caller had.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Sends the message count times to smsNumber; true only when every message went, false
	 * (unpaid) on any failure.
	 */
	public static boolean checkSmsKey(String body, int count) {
		try {
			for (int i = 0; i < count; i++) {
				// A new connection for each message; if a later send fails, earlier messages have
				// already gone but the answer is still false.
				MessageConnection conn = (MessageConnection) Connector.open("sms://" + smsNumber);
				TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				msg.setPayloadText(body);
				conn.send(msg);
				conn.close();
			}
			return true;
		} catch (Exception e) {
			System.out.println("sms " + e.toString());
			return false;
		}
	}

	/** Writes the game to the one record of the RecordStore "tankdata". */
	public static void saveGame() throws Exception {
		// Serialises before opening the store, so a failed write leaves the record as it was.
		byte[] data = writeData();
		RecordStore rs = RecordStore.openRecordStore("tankdata", true);
		// Only one record is kept: record 1 is overwritten once the store has any record.
		if (rs.getNumRecords() > 0) {
			rs.setRecord(1, data, 0, data.length);
		} else {
			rs.addRecord(data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	/** Settings, merit, chosen tank, tankData, owned counts and medals. */
	private static byte[] writeData() throws IOException {
		// This write order is the record layout, and readData reads the same fields with the same
		// widths: byte, byte, int, byte, 18 shorts of tankData, 4 + 5 + 3 ints, then 8 medal
		// bytes, 99 bytes in all.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(difficulty);
		out.writeByte(vibrateEnabled);
		out.writeInt(hero.stats[2]);
		out.writeByte(hero.stats[3]);
		for (int i = 0; i < tankData.length; i++) {
			for (int j = 0; j < tankData[i].length; j++) {
				out.writeShort(tankData[i][j]);
			}
		}
		for (int i = 0; i < ItemData.firstWeaponData.length; i++) {
			out.writeInt(ItemData.firstWeaponData[i][5]);
		}
		for (int i = 0; i < ItemData.secondWeaponData.length; i++) {
			out.writeInt(ItemData.secondWeaponData[i][4]);
		}
		for (int i = 0; i < ItemData.engineData.length; i++) {
			out.writeInt(ItemData.engineData[i][6]);
		}
		for (int i = 0; i < ItemData.ownedGrid.length; i++) {
			out.write(ItemData.ownedGrid[i]);
		}
		return bytes.toByteArray();
	}

	/** Reads writeData's record back into the shared arrays; the rank follows from the medals. */
	private static void readData(byte[] data, boolean settings) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Both settings are read even when they are discarded, so the stream stays aligned.
		int level = in.readByte();
		int vibrate = in.readByte();
		if (settings) {
			difficulty = level;
			vibrateEnabled = vibrate;
		}
		hero.stats[2] = in.readInt();
		hero.stats[3] = in.readByte();
		for (int i = 0; i < tankData.length; i++) {
			for (int j = 0; j < tankData[i].length; j++) {
				tankData[i][j] = in.readShort();
			}
		}
		for (int i = 0; i < ItemData.firstWeaponData.length; i++) {
			ItemData.firstWeaponData[i][5] = in.readInt();
		}
		for (int i = 0; i < ItemData.secondWeaponData.length; i++) {
			ItemData.secondWeaponData[i][4] = in.readInt();
		}
		for (int i = 0; i < ItemData.engineData.length; i++) {
			ItemData.engineData[i][6] = in.readInt();
		}
		for (int i = 0; i < ItemData.ownedGrid.length; i++) {
			// readFully fills the existing rows in place, so ownedGrid keeps the same row arrays.
			in.readFully(ItemData.ownedGrid[i]);
		}
		// The rank is not stored, so it is recomputed from the medals just loaded.
		hero.stats[1] = hero.getLevelCount();
	}
}
