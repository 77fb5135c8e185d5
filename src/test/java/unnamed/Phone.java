package unnamed;

import java.util.Vector;

import com.raldania.monsterjam.GameMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// Runs the real GameMIDlet in MicroEmulator's headless host and plays it through its keys.
public final class Phone {
	/**
	 * Motorola key codes as the emulated device delivers them, negative for the non-digit keys.
	 */
	public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	// what the host was asked to show, such as a platformRequest
	public static final Vector messages = new Vector();

	public static GameCanvas canvas;

	/**
	 * Headless.main is run only once. Later starts return the running canvas and ignore their
	 * descriptor.
	 */
	private static boolean started = false;

	// Starts the MIDlet once a JVM, with the project's device profile and an optional descriptor.
	public static GameCanvas start(String jad) {
		if (!started) {
			started = true;
			// The listener is added before start-up, so no message from the start is missed.
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable t) {
					messages.addElement(text);
				}
			});
			if (jad == null) {
				Headless.main(new String[] { "--usesystemclassloader", "--device", "motorola/device.xml", "com.raldania.monsterjam.GameMIDlet" });
			} else {
				Headless.main(new String[] { "--usesystemclassloader", "--device", "motorola/device.xml", "com.raldania.monsterjam.GameMIDlet", "--propertiesjad", jad });
			}
			return current();
		}
		return canvas;
	}

	// Starts the MIDlet if need be and brings it to the main menu, in English on a first run.
	public static GameCanvas toMainMenu(String jad) {
		start(jad);
		// State 2 is the splash and 22 the language menu, shown only while no language is saved.
		// State 5 is the main menu.
		if (canvas.state == 2) waitState(22, 5000);
		if (canvas.state == 22) choose("English");
		waitState(5, 2000);
		return canvas;
	}

	// Destroys the running MIDlet and starts a new one in the same host (the record store stays).
	public static GameCanvas restart() {
		GameCanvas old = canvas;
		// State 13 with return state 5, then SELECT, makes the game leave through its own path.
		// input.reset drops queued keys that would act first.
		old.state = 13;
		old.returnState = 5;
		old.input.reset();
		old.keyPressed(SELECT);
		for (long end = System.currentTimeMillis() + 5000L; isRunning() && System.currentTimeMillis() < end;) {
			sleep(50);
		}
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return current();
	}

	public static boolean isRunning() {
		return MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet;
	}

	private static GameCanvas current() {
		// Polls every 50 ms for up to 10 s. Requiring c != canvas keeps a restart from returning
		// the destroyed MIDlet's canvas.
		for (long end = System.currentTimeMillis() + 10000L; System.currentTimeMillis() < end; sleep(50)) {
			if (isRunning()) {
				Object c = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
				if (c instanceof GameCanvas && c != canvas) {
					canvas = (GameCanvas) c;
					return canvas;
				}
			}
		}
		// fail throws, so the null is never returned.
		fail("the MIDlet did not start");
		return null;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// A key press and release, each seen by the game loop (one frame is about 40 ms).
	public static void press(int key) {
		canvas.keyPressed(key);
		// 90 ms is more than two frames, so the loop sees the press and the release apart.
		sleep(90);
		canvas.keyReleased(key);
		sleep(90);
	}

	public static void type(String digits) {
		for (int i = 0; i < digits.length(); i++) {
			// Each char is passed as its own key code, as the game takes '0'..'9', '*' and '#'.
			press(digits.charAt(i));
		}
	}

	public static void waitState(int state, long ms) {
		for (long end = System.currentTimeMillis() + ms; canvas.state != state; sleep(20)) {
			if (System.currentTimeMillis() > end) fail("state " + canvas.state + " instead of " + state);
		}
		// A further 60 ms, over a frame, passes before the caller goes on.
		sleep(60);
	}

	// Moves the menu cursor onto the item and selects it.
	public static void choose(String item) {
		// Matches the shown text exactly, so it depends on the language in use. The cursor then
		// moves one press at a time.
		int i = 0;
		while (i < canvas.itemCount && !canvas.menuItems[i].equals(item)) i++;
		assertTrue("no menu item " + item, i < canvas.itemCount);
		while (canvas.cursor > i) press(UP);
		while (canvas.cursor < i) press(DOWN);
		press(SELECT);
	}

	// From the main menu through the intro to the truck choice (state 7).
	public static void toTruckChoice(String item) {
		choose(item);
		// State 24 is the intro. It is painted once before it gives way to the truck choice.
		waitState(24, 1000);
		assertPaints();
		waitState(7, 7000);
	}

	// Steps the race on the test's thread as the game loop does in state 4, with the loop idle
	// (state 17), until the race is over or the frames run out; returns the frames driven.
	public static int drive(int frames) {
		try {
			java.lang.reflect.Method step = GameCanvas.class.getDeclaredMethod("updateRace");
			step.setAccessible(true);
			// In state 17 the game loop does not step the race, so every frame here is stepped
			// only once. The 100 ms let a frame in progress finish.
			if (canvas.state != 17) {
				canvas.state = 17;
				sleep(100);
			}
			int n = 0;
			// updateRace leaving state 17 means the race is over.
			while (n < frames && canvas.state == 17) {
				step.invoke(canvas);
				n++;
			}
			return n;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Paints the current screen offscreen and checks that it draws something.
	public static void assertPaints() {
		Image img = Image.createImage(128, 128);
		Graphics g = img.getGraphics();
		canvas.paint(g);
		int[] rgb = new int[128 * 128];
		img.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		int i = 1;
		while (i < rgb.length && rgb[i] == rgb[0]) i++;
		assertTrue("state " + canvas.state + " paints a blank screen", i < rgb.length);
	}
}
