/*
 * Builds the whole animation table once, when the class loads, then on every startApp shows the
 * single TankCanvas and starts its thread. pauseApp and destroyApp stop the game loop by clearing
 * the canvas's running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game screen once, shows it and runs its thread while the application
 * is active.
 */
public class Midlet extends MIDlet {

	/**
	 * Animations, [item id - 1][cell][frame] -> framePieces indexes, a cell being action * 4 +
	 * direction. Every animation has one frame.
	 */
	public static byte[][][][] animFrames = new byte[22][24][][];

	static {
		// item is an id minus one: 0-2 are the tanks, 3-8 enemy units, 9-16 buildings, 17-19 drops
		// and 20-21 the two shots.
		for (int item = 0; item < animFrames.length; item++) {
			for (int cell = 0; cell < 24; cell++) {
				int dir = cell % 4;
				byte[] frame;
				if (item < 3) {
					// The firing cells list the body, then the muzzle; tank 3 has two muzzles.
					frame = item == 2 && cell / 4 == 4 ? new byte[] { 0, (byte) (5 + dir), (byte) (1 + dir) }
							: new byte[] { 0, (byte) (1 + dir) };
				} else if (item < 9) {
					// Enemy units draw body piece 9 with muzzle piece 10 + direction.
					frame = new byte[] { 9, (byte) (10 + dir) };
				} else if (item < 17) {
					// Item 10 is a crate; action 4 is a destroyed building.
					frame = new byte[] { (byte) (item == 9 ? 19 : cell / 4 == 4 ? 15 : 14) };
				} else if (item < 20) {
					// The three drops share piece 16.
					frame = new byte[] { 16 };
				} else {
					// Items 20 and 21 map to pieces 17 and 18, the normal and special shot.
					frame = new byte[] { (byte) (item - 3) };
				}
				animFrames[item][cell] = new byte[][] { frame };
			}
		}
	}

	private TankCanvas canvas;

	protected void startApp() {
		// The canvas is kept across pauses, so a resumed app keeps its game, and start() makes a
		// new thread only if the old one has ended.
		if (canvas == null) {
			canvas = new TankCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
		canvas.running = false;
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
	}

	/** Ends the application. */
	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
