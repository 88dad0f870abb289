/*
 * Checks that back toggles the menu's exit prompt and that back then OK ends the running MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void backAsksThenConfirmEndsTheMidlet() throws Exception {
		Game.start();
		TankShopScreen menu = TankCanvas.menu;
		Game.keys(-6);
		assertTrue(menu.exitConfirm);
		Game.keys(-6);
		assertFalse(menu.exitConfirm);
		// The dismissed prompt must leave the MIDlet current.
		assertSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
		Game.keys(-6);
		Game.canvas.keyPressed(-7);
		assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
