/*
 * Drives the real MIDlet through its screens with simulated keys: the menu, the truck and event
 * choice, the race itself and the race menu. The tests carry letter prefixes and run in name
 * order, because they share one running canvas. Most of them quit to the main menu before ending,
 * which is where the next test's @Before expects to find it. The full-race tests step the race
 * frame by frame with Phone.drive. They compare what was collected against the track arrays and
 * the score table.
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

// The race of the real MIDlet: intro, truck and event choice, driving, race menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
	private GameCanvas game;

	@Before
	public void atMainMenu() {
		game = toMainMenu("MonsterJam.jad");
	}

	// New game or Quick race, truck t (0..4), to the before-start screen (state 20)
	private void toStart(String item, int t) {
		toTruckChoice(item);
		for (int i = 0; i < t; i++) press(RIGHT);
		press(SELECT);
		// Only a new career, mode 1, passes through the event choice in state 12; a quick race
		// goes straight to state 20.
		if (game.mode == 1) {
			waitState(12, 1000);
			press(SELECT);
		}
		waitState(20, 2000);
	}

	private void quitRace() {
		// The soft key is pressed in race state 4, which is set directly, because callers may
		// leave the game in the loop's idle state 17 or at the race's end in state 19.
		game.state = 4;
		press(SOFT_RIGHT);
		waitState(23, 1000);
		quitFromRaceMenu();
	}

	private void quitFromRaceMenu() {
		choose("Quit race");
		// State 13 asks for confirmation; SELECT confirms and returns to the main menu in state 5.
		waitState(13, 1000);
		press(SELECT);
		waitState(5, 1000);
	}

	@Test
	public void aNewCareerChoosesTruckAndEventThenStarts() {
		toTruckChoice("New game");
		assertPaints();
		assertEquals(0, game.cursor);
		// The cursor stops at both ends: LEFT at 0 stays at 0, and six RIGHTs end at the last
		// truck, 4.
		press(LEFT);
		assertEquals(0, game.cursor);
		for (int i = 0; i < 6; i++) press(RIGHT);
		assertEquals("the last truck", 4, game.cursor);
		press(LEFT);
		press(LEFT);
		assertEquals(2, game.cursor);
		assertPaints();
		press(SOFT_RIGHT);
		waitState(5, 1000);

		toTruckChoice("New game");
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		waitState(12, 1000);
		// Cursor 2 is stored as selectedTruck 3, so trucks are numbered from 1 here.
		assertEquals(3, game.selectedTruck);
		assertEquals(1, game.selectedLevel);
		assertEquals(1, game.unlockedLevels);
		assertPaints();
		press(RIGHT);
		assertEquals("only event 1 is open", 1, game.selectedLevel);
		press(SELECT);
		waitState(20, 2000);
		assertPaints();
		// With truck 3 these match setUp's formulas for a speed and an armour of 6: 10240 * 6 / 5
		// = 12288, and 6 * 100 / 7 = 85 by integer division.
		assertEquals(10240L * 6 / 5, Car.maxSpeed);
		assertEquals(6 * 100 / 7, game.health);
		assertEquals(0, game.score);
		press(SELECT);
		waitState(4, 1000);
		assertPaints();
		long x = game.car.posX;
		game.keyPressed(UP);
		sleep(1500);
		game.keyReleased(UP);
		assertTrue("the truck moves on", game.car.posX > x);
		// stop() pauses the clock and returns its total, so start() follows right away to let it
		// run on.
		assertTrue("the clock runs", game.session.stop() > 1000L);
		game.session.start();
		quitRace();
	}

	@Test
	public void bQuickRaceGoesStraightToTheStart() {
		toTruckChoice("Quick race");
		press(RIGHT);
		press(SELECT);
		waitState(20, 2000);
		assertEquals(2, game.mode);
		assertEquals(2, game.selectedTruck);
		assertEquals(1, game.selectedLevel);
		assertEquals(10240L * 6 / 5, Car.maxSpeed);
		press(SELECT);
		waitState(4, 1000);
		quitRace();
	}

	// Event e with truck t from its start, the game's own race set-up as after the event choice.
	private void setUp(int event, int truck) {
		// Repeats the game's race set-up by hand, so that one race start serves every event and
		// truck; the truck tables are indexed by truck - 1.
		game.selectedLevel = (byte) event;
		game.selectedTruck = truck;
		game.renderer.resetScene();
		game.score = 0;
		game.health = Car.truckArmour[truck - 1] * 100 / 7;
		Car.maxSpeed = 10240L * Car.truckSpeeds[truck - 1] / 5L;
		Car.maxReverseSpeed = 5120L * Car.truckSpeeds[truck - 1] / 5L;
	}

	private static int taken(int[] points) {
		int n = 0;
		// Pickups are x,y pairs and a taken one has its x set to -1, so only even indices are
		// checked.
		for (int i = 0; i < points.length; i += 2) {
			if (points[i] == -1) n++;
		}
		return n;
	}

	private static int counted(boolean[] flags) {
		int n = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) n++;
		}
		return n;
	}

	@Test
	public void cEveryEventIsDrivenToItsEndAndCountsWhatItTakes() {
		toStart("New game", 0);
		int[] crushed = new int[Renderer.itemKinds];
		for (int event = 1; event <= 10; event++) {
			for (int t = 1; t <= 5; t++) {
				setUp(event, t);
				LevelRenderer track = game.car.track;
				int max = game.health;
				game.state = 4;
				game.keyPressed(UP);
				int frames = 0;
				// The 4000-frame cap turns a truck that never reaches the end into a failed
				// assert, and the test does not hang.
				while (game.state != 19 && frames++ < 4000) {
					// Counts and health are copied before each frame, so a pickup made in that
					// frame is checked against its exact effect.
					int[] before = (int[]) game.raceItems.clone();
					int damage = game.health;
					drive(1);
					if (game.raceItems[Renderer.kindMine] > before[Renderer.kindMine]) {
						assertEquals("a mine costs 20", Math.max(0, damage - 20), game.health);
					}
					if (game.raceItems[Renderer.kindWrench] > before[Renderer.kindWrench]) {
						assertEquals("a wrench repairs up to the maximum", Math.min(max, damage + 10), game.health);
					}
				}
				game.keyReleased(UP);
				String run = "event " + event + " truck " + t;
				assertEquals(run + " ends", 19, game.state);
				assertTrue(run + " is finished, not crashed", game.finished);
				// Each pickup kind's count must equal the pairs marked taken in its track array,
				// and each car kind's count must equal the flags set in its array.
				assertEquals(run, taken(track.pointsF), game.raceItems[Renderer.kindMine]);
				assertEquals(run, taken(track.pointsE), game.raceItems[Renderer.kindWrench]);
				assertEquals(run, taken(track.pointsG), game.raceItems[Renderer.kindFuelCan]);
				assertEquals(run, taken(track.pointsH), game.raceItems[Renderer.kindStar]);
				assertEquals(run, taken(track.pointsI), game.raceItems[Renderer.kindTyres]);
				assertEquals(run, counted(track.flagsA), game.raceItems[Renderer.kindCar]);
				assertEquals(run, counted(track.flagsB), game.raceItems[Renderer.kindVan]);
				assertEquals(run, counted(track.flagsC), game.raceItems[Renderer.kindPickupTruck]);
				assertEquals(run, counted(track.flagsD), game.raceItems[Renderer.kindBus]);
				int score = 0;
				for (int k = 0; k < Renderer.itemKinds; k++) {
					score += game.raceItems[k] * Renderer.scoreValues[k];
					crushed[k] += game.raceItems[k];
				}
				assertEquals(run, score, game.score);
				assertPaints();
			}
		}
		// Summed over all 50 runs, each kind has to be taken at least once, so every check above
		// has run.
		for (int k = 0; k < Renderer.itemKinds; k++) {
			assertTrue("kind " + k + " is taken on the way", crushed[k] > 0);
		}
		game.renderer.resetScene();
		quitRace();
	}

	@Test
	public void dNoDamageLeftEndsTheRaceCrashed() {
		toStart("New game", 0);
		setUp(1, 1);
		game.state = 4;
		game.keyPressed(UP);
		int least = game.health;
		for (int frames = 0; game.state != 19 && frames < 4000; frames++) {
			// the truck comes to the mine with 20 left, whatever it repaired before
			if (game.raceItems[Renderer.kindMine] == 0) game.health = Math.min(game.health, 20);
			drive(1);
			least = Math.min(least, game.health);
		}
		game.keyReleased(UP);
		assertEquals(19, game.state);
		assertEquals(1, game.raceItems[Renderer.kindMine]);
		// The lowest health seen must be exactly 0, reached at the mine from the 20 it was capped
		// to.
		assertEquals("the mine took the last of it", 0, least);
		assertFalse("crashed", game.finished);
		assertPaints();
		game.renderer.resetScene();
		quitRace();
	}

	@Test
	public void eRaceMenuPausesResumesRestartsAndQuits() {
		toStart("New game", 0);
		press(SELECT);
		waitState(4, 1000);
		game.keyPressed(UP);
		sleep(500);
		game.keyReleased(UP);
		sleep(100);
		press(SOFT_RIGHT);
		waitState(23, 1000);
		assertPaints();
		// accumulated is read directly so the check neither stops nor restarts the clock; stop()
		// while paused must return the same value.
		long stopped = game.session.accumulated;
		sleep(500);
		assertEquals("the clock stands still", stopped, game.session.stop());
		choose("Continue");
		waitState(4, 1000);
		sleep(300);
		long resumed = game.session.stop();
		// About 300 ms after resuming, the total must be at least 250 ms and under 1000 ms above
		// the stopped value, so the paused half second is not counted.
		assertTrue("it runs on from where it stopped", resumed >= stopped + 250 && resumed < stopped + 1000);
		game.session.start();

		press(SOFT_RIGHT);
		waitState(23, 1000);
		boolean vibration = game.vibrateOn;
		// Item 2 is picked by index; choosing it flips vibrateOn and leaves the race menu open.
		choose(game.menuItems[2]);
		assertEquals(!vibration, game.vibrateOn);
		assertEquals(23, game.state);
		choose("About");
		waitState(9, 1000);
		press(SOFT_RIGHT);
		waitState(23, 1000);

		long x = game.car.posX;
		choose("Restart");
		waitState(20, 1000);
		assertTrue("back at the start", game.car.posX < x);
		assertEquals(0L, game.session.accumulated);
		press(SELECT);
		waitState(4, 1000);

		game.keyPressed(UP);
		sleep(200);
		// hideNotify, which the platform calls when the canvas is hidden, must open the race menu
		// and clear the held up key.
		game.hideNotify();
		assertEquals("a phone call opens the race menu", 23, game.state);
		assertFalse("and lets go of the keys", game.car.keyUp);
		game.keyReleased(UP);
		choose("Quit race");
		waitState(13, 1000);
		// SOFT_RIGHT at the quit confirmation cancels it and goes back to the race menu.
		press(SOFT_RIGHT);
		waitState(23, 1000);
		quitFromRaceMenu();
		assertPaints();
	}

	@Test
	public void eSpinOutAimsWithinTheCircle() throws Exception {
		toStart("Quick race", 0);
		press(SELECT);
		waitState(4, 1000);
		press(SOFT_RIGHT);
		waitState(23, 1000);
		java.lang.reflect.Method spin = Car.class.getDeclaredMethod("startWreck");
		spin.setAccessible(true);
		java.util.Random random = game.random;
		// The stub makes every nextInt return -20, so the spin angles are fixed.
		game.random = new java.util.Random() {
			public int nextInt() {
				return -20;
			}
		};
		game.car.heading = 5;
		spin.invoke(game.car);
		// Heading 5 gives 345 on the left and heading 205 gives 355 on the right; both must lie
		// within one circle.
		assertEquals("5 - 20 is 345, not 375", 345, game.car.leftFlightAngle);
		game.car.heading = 205;
		spin.invoke(game.car);
		assertEquals("180 - 185 is 355, not 365", 355, game.car.rightFlightAngle);
		// Putting the generator back keeps the stub from reaching later tests on the shared
		// canvas.
		game.random = random;
		quitFromRaceMenu();
	}

	@Test
	public void fCheatPausesTheTruckAndEndsTheEvent() throws Exception {
		// Typed at the main menu, these digits set cheatUnlocked; the flag is cleared at the end.
		type("080684");
		assertTrue(game.cheatUnlocked);
		toStart("New game", 0);
		press(SELECT);
		waitState(4, 1000);
		java.lang.reflect.Field paused = Car.class.getDeclaredField("paused");
		paused.setAccessible(true);
		// With the cheat on, SOFT_LEFT toggles the car's private paused flag, and '*' moves to
		// state 15 with a skip pending.
		press(SOFT_LEFT);
		assertTrue(paused.getBoolean(game.car));
		press(SOFT_LEFT);
		assertFalse(paused.getBoolean(game.car));
		press('*');
		waitState(15, 1000);
		assertTrue(game.skipPending);
		assertPaints();
		game.cheatUnlocked = false;
	}
}
