/*
 * Walks the main menu, options, language, help, cheat codes and exit of the running game by key
 * presses, checking the states it reaches and that each screen paints. The tests run in name
 * order, so zExit, which ends the MIDlet, comes last and restarts it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The front end of the real MIDlet, started with a carrier's descriptor (URL_ECAP_GMG).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
	private GameCanvas game;

	@Before
	public void atMainMenu() {
		game = toMainMenu("src/test/resources/carrier.jad");
	}

	private void backToMainMenuFromIntro() {
		waitState(7, 7000);
		assertPaints();
		press(SOFT_RIGHT);
		waitState(5, 1000);
	}

	@Test
	public void mainMenuMovesAndOpensEachItem() {
		// This descriptor gives six main menu items, including More games.
		assertEquals(6, game.itemCount);
		assertPaints();
		while (game.cursor > 0) press(UP);
		press(UP);
		assertEquals("the cursor stops at the top", 0, game.cursor);
		press(DOWN);
		press(DOWN);
		assertEquals(2, game.cursor);
		press(UP);
		assertEquals(1, game.cursor);

		choose("New game");
		waitState(24, 1000);
		backToMainMenuFromIntro();
		choose("Quick race");
		waitState(24, 1000);
		backToMainMenuFromIntro();
		choose("Options");
		waitState(6, 1000);
		choose("Back");
		waitState(5, 1000);
		choose("Help");
		waitState(8, 1000);
		press(SOFT_RIGHT);
		waitState(5, 1000);
		choose("Exit");
		waitState(13, 1000);
		press(SOFT_RIGHT);
		waitState(5, 1000);

		choose("More games");
		sleep(300);
		// More games keeps the main menu, and its effect shows only in the logged messages.
		assertEquals(5, game.state);
		assertTrue(messages.toString(), messages.toString().indexOf("http://localhost/moregames") != -1);
	}

	@Test
	public void optionsToggleVibrationChangeLanguageAndShowAbout() {
		choose("Options");
		waitState(6, 1000);
		assertPaints();
		boolean before = game.vibrateOn;
		// The first options item toggles vibration and relabels itself.
		choose(game.menuItems[0]);
		assertEquals(!before, game.vibrateOn);
		assertEquals("Vibration " + (game.vibrateOn ? "On" : "Off"), game.menuItems[0]);
		choose(game.menuItems[0]);
		assertEquals(before, game.vibrateOn);

		choose("About");
		waitState(9, 1000);
		assertPaints();
		assertTrue(game.strings[24], game.strings[24].indexOf("LQMC65001") != -1);
		assertTrue(game.strings[24], game.strings[24].indexOf("1.0.0") != -1);
		press(SOFT_RIGHT);
		waitState(6, 1000);

		choose("Language");
		waitState(22, 1000);
		assertEquals(6, game.itemCount);
		choose("Français");
		waitState(6, 1000);
		// Picking French relabels the options menu at once.
		assertEquals("Langue", game.menuItems[1]);
		choose("Langue");
		waitState(22, 1000);
		choose("English");
		waitState(6, 1000);
		choose("Back");
		waitState(5, 1000);
	}

	@Test
	public void helpScrollsWhileHeldAndGoesBack() {
		choose("Help");
		waitState(8, 1000);
		assertPaints();
		game.keyPressed(DOWN);
		sleep(600);
		game.keyReleased(DOWN);
		sleep(100);
		// holdTicks grows while DOWN is held and shrinks while UP is held, and leaving help resets
		// it to 0.
		int scrolled = game.holdTicks;
		assertTrue("holding down scrolls", scrolled > 0);
		game.keyPressed(UP);
		sleep(300);
		game.keyReleased(UP);
		sleep(100);
		assertTrue("holding up scrolls back", game.holdTicks < scrolled);
		assertPaints();
		press(SOFT_RIGHT);
		waitState(5, 1000);
		assertEquals(0, game.holdTicks);
	}

	@Test
	public void cheatCodesOnTheMainMenu() {
		game.cheatUnlocked = false;
		game.bonusUnlocked = false;
		// A wrong digit inside the code leaves it locked, and typing the code exactly unlocks it.
		type("0809684");
		assertFalse("a wrong digit restarts the match", game.cheatUnlocked);
		type("080684");
		assertTrue(game.cheatUnlocked);
		type("837846");
		assertFalse(game.bonusUnlocked);
		// The bonus code unlocks only on its last digit.
		type("4");
		assertTrue(game.bonusUnlocked);
		// Both flags are cleared so later tests start without them.
		game.cheatUnlocked = false;
		game.bonusUnlocked = false;
	}

	@Test
	public void zExitAsksAndEndsTheMidlet() {
		choose("Exit");
		waitState(13, 1000);
		assertPaints();
		press(SOFT_RIGHT);
		waitState(5, 1000);
		choose("Exit");
		waitState(13, 1000);
		press(SELECT);
		sleep(500);
		assertFalse(isRunning());
		// restart brings the MIDlet back so later test classes find it running.
		restart();
	}
}
