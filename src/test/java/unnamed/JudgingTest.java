/*
 * Checks the race judging and the saved career by calling GameCanvas's private methods through
 * reflection, on the canvas of a MIDlet launched once for the class. The judging cases build bare
 * tracks whose pickup and car arrays are set by hand. Each case judges the player into ranking row
 * 9 and reads back its total. The sort case fills all ten rows directly. Every test shares and
 * changes the same canvas, so each sets the fields it reads before calling.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// The judges' rules and the saved career, on the running game's own objects.
public class JudgingTest {
	private static GameCanvas game;

	@BeforeClass
	public static void host() {
		// Phone.start launches the host only on its first call in the JVM, and later classes get
		// the same canvas.
		game = Phone.start(null);
		// Phone.toMainMenu picks a language in state 22, so waiting for it means start-up is over
		// before the renderer is touched.
		Phone.waitState(22, 5000);
		game.renderer.show(16);
		game.renderer.show(31);
		game.renderer.resetScene();
	}

	private static Object call(String name, Class type, Object arg) throws Exception {
		// The method is looked up by name alone when type is null, which selects the no-argument
		// overload; setAccessible lets private methods be invoked.
		Method m = type == null ? GameCanvas.class.getDeclaredMethod(name) : GameCanvas.class.getDeclaredMethod(name, new Class[] { type });
		m.setAccessible(true);
		return type == null ? m.invoke(game) : m.invoke(game, new Object[] { arg });
	}

	// A track with the given pickups (x,y pairs, -1 when taken) and car damage types.
	private static LevelRenderer track(int[] e, int[] f, int[] g, int[] i, byte[] a, byte[] c) {
		// Starts from the game's renderer and then replaces the pickup and car arrays; the B and D
		// car arrays are left empty, so only A and C add cars.
		LevelRenderer t = new LevelRenderer(game.renderer);
		t.pointsE = e;
		t.pointsF = f;
		t.pointsG = g;
		t.pointsI = i;
		t.typesA = a;
		t.typesB = new byte[0];
		t.typesC = c;
		t.typesD = new byte[0];
		return t;
	}

	private static int judge(LevelRenderer t, boolean finished) throws Exception {
		game.car.track = t;
		game.initRanking();
		call("judgePlayer", boolean.class, Boolean.valueOf(finished));
		// Row 9 is the player's: column 0 is its id, columns 1 to 4 the four marks and column 5
		// their total, as the asserts check.
		byte[] row = game.ranking[9];
		assertEquals(9, row[0]);
		assertEquals("the total is the sum of the four marks", row[5], row[1] + row[2] + row[3] + row[4]);
		return row[5];
	}

	@Test
	public void marksRewardGoodPickupsAndCrushedCarsAndFinishing() throws Exception {
		// In none every x is kept, so nothing counts as taken; in all every x is -1, so every pair
		// is taken.
		int[] none = { 10, 20, 30, 20 };
		int[] all = { -1, -1, -1, -1 };
		assertEquals(20, judge(track(none, none, none, none, new byte[] { 0, 0 }, new byte[] { 0 }), true));
		assertEquals("every good pickup", 30, judge(track(all, none, all, none, new byte[] { 0, 0 }, new byte[] { 0 }), true));
		// The same track with every good pickup taken goes from 30 to 40 once the cars carry these
		// damage values.
		assertEquals("and every car crushed", 40, judge(track(all, none, all, none, new byte[] { 25, 20 }, new byte[] { 45 }), true));
		assertEquals("bad pickups cost", 37, judge(track(all, all, all, all, new byte[] { 25, 20 }, new byte[] { 45 }), true));
		assertEquals("a crash costs ten", 27, judge(track(all, all, all, all, new byte[] { 25, 20 }, new byte[] { 45 }), false));
		assertEquals("dented is not crushed", 30, judge(track(all, none, all, none, new byte[] { 15, 30 }, new byte[] { 39 }), true));
		byte[] no = new byte[0];
		// With both car arrays empty, the same pickups give 40 instead of 30, and 24 after a crash
		// instead of 34.
		assertEquals("without cars pickups weigh double", 40, judge(track(all, none, all, none, no, no), true));
		assertEquals(34, judge(track(all, all, all, all, no, no), true));
		assertEquals(24, judge(track(all, all, all, all, no, no), false));
	}

	@Test
	public void rankingSortsByTotalAscendingAndKeepsTiesInOrder() throws Exception {
		// There are two ties: ids 1 and 4 at 14, and ids 2 and 9 at 29; the expected order keeps
		// each pair in index order.
		int[] totals = { 30, 14, 29, 37, 14, 23, 31, 25, 36, 29 };
		for (byte b = 0; b < 10; b++) {
			// Only column 0, the id, and column 5, the total, matter to the sort; the marks are
			// zeroed.
			game.ranking[b] = new byte[] { b, 0, 0, 0, 0, (byte) totals[b] };
		}
		call("sortRanking", null, null);
		byte[] ids = new byte[10];
		for (int r = 0; r < 10; r++) {
			ids[r] = game.ranking[r][0];
			if (r > 0) assertTrue(game.ranking[r - 1][5] <= game.ranking[r][5]);
		}
		assertArrayEquals("the player (9) ties with 2 and ranks above it", new byte[] { 1, 4, 5, 7, 2, 9, 0, 6, 8, 3 }, ids);
	}

	@Test
	public void savedCareerRoundTripsWithEmptyBestTimes() throws Exception {
		// Every saved field is set here and cleared after saving, so the asserts can pass only if
		// loadProgress restores each one from the record.
		game.unlockedLevels = 4;
		game.selectedTruck = 3;
		game.maxSelectable = 1;
		game.careerItems = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		// Indices 3 to 9 have no best time and must come back as null.
		game.bestTimes = new String[] { "1:05", "0:59", "2:10", null, null, null, null, null, null, null };
		game.bestScores = new int[] { 900, 850, 1200, 0, 0, 0, 0, 0, 0, 0 };
		game.levelsCompleted = 3;
		call("saveProgress", null, null);
		game.unlockedLevels = 0;
		game.selectedTruck = 0;
		game.careerItems = null;
		game.bestTimes = null;
		game.bestScores = null;
		game.levelsCompleted = 0;
		call("loadProgress", null, null);
		assertEquals(4, game.unlockedLevels);
		assertEquals(3, game.selectedTruck);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, game.careerItems);
		assertEquals("0:59", game.bestTimes[1]);
		assertNull("no best time stays none", game.bestTimes[3]);
		assertArrayEquals(new int[] { 900, 850, 1200, 0, 0, 0, 0, 0, 0, 0 }, game.bestScores);
		assertEquals(3, game.levelsCompleted);
	}
}
