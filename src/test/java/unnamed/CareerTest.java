/*
 * Drives the running game with key presses to check what follows a race: judging, results,
 * ranking, unlocking the next event, records, career totals, the saved career and the ending. The
 * tests run in name order because each relies on the saved record the one before left. a leaves
 * one event won, b reloads that after a restart, and d overwrites it with a career at the last
 * event. Each test starts at the main menu with the rivals' Random returning 0 from nextInt.
 * Phone's press and waitState move the game between its numbered states.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// After the race in the real MIDlet: judging, ranking, career progress, saved careers, the ending.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
	private GameCanvas game;

	// rivals at their lowest marks: a finished race is in the top three
	private static final Random lowRivals = new Random() {
		public int nextInt() {
			return 0;
		}
	};

	@Before
	public void atMainMenu() {
		game = toMainMenu("MonsterJam.jad");
		game.random = lowRivals;
	}

	// From the before-start screen: the race driven with up held, to the race-over screen.
	private void race(boolean crash) {
		waitState(20, 2000);
		press(SELECT);
		waitState(4, 1000);
		game.keyPressed(UP);
		// Capped at 4000 frames, so a run that never reaches state 19 fails in the following
		// waitState instead of looping forever.
		for (int frames = 0; game.state != 19 && frames < 4000; frames++) {
			// With crash set, health is held at no more than 1 every frame, and the caller then
			// checks that the race did not finish.
			if (crash) game.health = Math.min(game.health, 1);
			drive(1);
		}
		game.keyReleased(UP);
		waitState(19, 1000);
	}

	// race over -> judges -> results -> ranking -> on
	private void judging() {
		assertPaints();
		press(SELECT);
		waitState(21, 1000);
		assertPaints();
		press(SELECT);
		waitState(15, 1000);
		assertPaints();
		press(SELECT);
		waitState(25, 1000);
		assertPaints();
		// Moving down the ranking shifts the cursor from first place to second.
		press(DOWN);
		assertEquals(1, game.cursor);
		assertPaints();
		press(SELECT);
	}

	private static String saved() throws Exception {
		return PngUtil.loadRecord("mjgame2").readUTF();
	}

	@Test
	public void aCareerRaceInTheTopThreeUnlocksTheNextEventAndIsSaved() throws Exception {
		toTruckChoice("New game");
		press(SELECT);
		waitState(12, 1000);
		press(SELECT);
		race(false);
		assertTrue(game.finished);
		int[] items = (int[]) game.raceItems.clone();
		int score = game.score;
		String time = game.session.format(4);
		judging();
		waitState(12, 1000);
		assertEquals(2, game.unlockedLevels);
		assertEquals("the next event is offered", 2, game.selectedLevel);
		// Record times are kept as the formatted clock, minutes and then two-digit seconds.
		assertEquals(time, game.bestTimes[0]);
		assertTrue(time, time.matches("\\d+:\\d\\d"));
		assertEquals(score, game.bestScores[0]);
		for (int k = 0; k < Renderer.itemKinds; k++) assertEquals(items[k], game.careerItems[k]);
		assertEquals(1, game.levelsCompleted);
		assertTrue(saved(), saved().startsWith("2#1#1#"));
		assertPaints();

		press(SELECT);
		race(true);
		assertTrue(!game.finished);
		judging();
		waitState(12, 1000);
		assertEquals("a crash is not in the top three: nothing more opens", 2, game.unlockedLevels);
		assertEquals(1, game.levelsCompleted);
		press(SOFT_RIGHT);
		waitState(5, 1000);

		toTruckChoice("Quick race");
		press(SELECT);
		race(false);
		// The track width shows which event was loaded.
		assertEquals("the quick race runs event 1, the main menu's choice, not the career's event 2", 117, game.car.track.width);
		judging();
		waitState(5, 1000);
		assertTrue("a quick race saves nothing", saved().startsWith("2#1#1#"));
	}

	@Test
	public void bASavedCareerContinuesOrStartsAnewAndSurvivesARestart() throws Exception {
		// restart builds a new MIDlet, so only the saved record carries the career over.
		game = restart();
		waitState(5, 5000);
		choose("New game");
		waitState(11, 1000);
		assertEquals("Continue,New game,Statistics,Back", game.menuItems[0] + "," + game.menuItems[1] + "," + game.menuItems[2] + "," + game.menuItems[3]);
		assertPaints();
		choose("Back");
		waitState(5, 1000);

		choose("New game");
		waitState(11, 1000);
		choose("Continue");
		waitState(12, 7000);
		assertEquals(2, game.unlockedLevels);
		assertEquals(1, game.selectedTruck);
		assertEquals(game.bestTimes[0], game.bestTimes[0].trim());
		assertNull(game.bestTimes[1]);
		assertPaints();
		press(SOFT_RIGHT);
		waitState(5, 1000);

		choose("New game");
		waitState(11, 1000);
		choose("New game");
		// Starting anew over a saved career first asks in state 27. SOFT_RIGHT cancels back to the
		// career menu, and SELECT confirms.
		waitState(27, 1000);
		assertPaints();
		press(SOFT_RIGHT);
		waitState(11, 1000);
		choose("New game");
		waitState(27, 1000);
		press(SELECT);
		waitState(24, 1000);
		assertEquals(1, game.unlockedLevels);
		assertEquals(0, game.levelsCompleted);
		waitState(7, 7000);
		press(SOFT_RIGHT);
		waitState(5, 1000);
	}

	@Test
	public void cStatisticsShowCareerTotalsAndTheBonusCheatFillsThem() {
		choose("New game");
		waitState(11, 1000);
		choose("Statistics");
		waitState(16, 1000);
		assertPaints();
		press(SELECT);
		waitState(11, 1000);
		choose("Back");
		waitState(5, 1000);

		type("8378464");
		assertTrue(game.bonusUnlocked);
		choose("New game");
		waitState(11, 1000);
		choose("Statistics");
		waitState(16, 1000);
		// The bonus code sets every career total to 999.
		for (int k = 0; k < Renderer.itemKinds; k++) assertEquals(999, game.careerItems[k]);
		press(SELECT);
		waitState(11, 1000);
		choose("Back");
		waitState(5, 1000);
		// Cleared so the following test starts without the bonus.
		game.bonusUnlocked = false;
	}

	@Test
	public void dWinningTheLastEventShowsTheEndingAndResetsTheCareer() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes a saved career placed at the last event, in the record's own format.
		new DataOutputStream(bytes).writeUTF("10#2#1#1#2#3#4#5#6#7#8#9#0:40#0:41#0:42#0:43#0:44#0:45#0:46#0:47#0:48#null#1#2#3#4#5#6#7#8#9#0#9#");
		PngUtil.saveRecord("mjgame2", bytes);
		choose("New game");
		waitState(11, 1000);
		choose("Continue");
		waitState(12, 7000);
		assertEquals(10, game.selectedLevel);
		press(SELECT);
		race(false);
		judging();
		waitState(18, 1000);
		assertPaints();
		sleep(500);
		// Fewer free slots than the pool size show that particles are live half a second into the
		// ending.
		assertTrue("smoke and fireworks", EffectPool.freeCount < EffectPool.MAX_PARTICLES);
		assertPaints();
		press(SELECT);
		waitState(5, 1000);
		assertTrue(saved(), saved().startsWith("0#0#"));
		choose("New game");
		// After the reset, New game goes straight to the intro instead of the career menu.
		waitState(24, 1000);
		waitState(7, 7000);
		press(SOFT_RIGHT);
		waitState(5, 1000);
	}
}
