/*
 * Checks a first start. The splash, state 2, still shows after 2.5 s, and then the language menu
 * offers five languages. German is chosen there and saved, and after a restart the main menu opens
 * in German directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenLanguageMenuThenSavedLanguageOnNextStart() {
		GameCanvas game = start(null);
		assertEquals(2, game.state);
		assertPaints();
		sleep(2500);
		assertEquals(2, game.state);
		waitState(22, 2000);
		assertPaints();
		assertEquals(5, game.itemCount);
		assertEquals("Français", game.menuItems[2]);
		choose("Deutsch");
		waitState(5, 1000);
		assertEquals("Neues Spiel", game.menuItems[0]);
		assertPaints();

		game = restart();
		waitState(5, 5000);
		assertEquals("Neues Spiel", game.menuItems[0]);
	}
}
