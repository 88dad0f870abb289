/*
 * Test harness: start launches MicroEmulator once and caches the MIDlet, the canvas and a 240×320
 * offscreen image; keys, paint and pixel then act on those static fields, so start must run first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless in MicroEmulator, as a user's start would, then pauses it so that
 * its game thread stops and the tests drive the keys, ticks and paints themselves.
 */
class Game {
	static Midlet midlet;
	static TankCanvas canvas;
	static Graphics g;
	static Image screen;

	static TankCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
			// Polls up to 200 times, 50 ms apart, until the MIDlet is current.
			for (int i = 0; i < 200 && canvas == null; i++) {
				Thread.sleep(50);
				if (MIDletBridge.getCurrentMIDlet() instanceof Midlet) {
					midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
					canvas = (TankCanvas) Display.getDisplay(midlet).getCurrent();
				}
			}
			midlet.pauseApp();
			// Joining the thread ensures that only the tests touch the canvas from here on.
			canvas.thread.join();
			screen = Image.createImage(240, 320);
			g = screen.getGraphics();
		}
		return canvas;
	}

	/** Presses and releases each key as MicroEmulator delivers it, painting after each. */
	static void keys(int... codes) {
		for (int code : codes) {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
			canvas.paint(g);
		}
	}

	static void paint(int times) {
		for (int i = 0; i < times; i++) {
			canvas.paint(g);
		}
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so values compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}
}
