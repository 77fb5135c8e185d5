/*
 * Checks Stopwatch's duration formats, shows that the time zone and the length of a day do not
 * change them, and checks that stop and start pause and resume the total.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class StopwatchTest {
	@Test
	public void formatsMinutesSecondsAndTenths() {
		Stopwatch w = new Stopwatch();
		w.accumulated = 125000L;
		// 125000 ms is 2 min 5 s, so style 4 gives 2:05; 61500 ms gives 1:01:5 in style 3 and 1.5
		// in style 5.
		assertEquals("2:05", w.format(4));
		w.accumulated = 61500L;
		assertEquals("1:01:5", w.format(3));
		assertEquals("1.5", w.format(5));
		w.accumulated = 3600000L;
		// Style 3 tops out at 59:59:9 from an hour up, while style 4 goes past 60 minutes, as
		// 62:05 shows.
		assertEquals("an hour or more is capped", "59:59:9", w.format(3));
		w.accumulated = 3725000L;
		assertEquals("62:05", w.format(4));
	}

	@Test
	public void aDurationIsNotShiftedByTheZoneNorWrappedAtADay() {
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			Stopwatch w = new Stopwatch();
			w.accumulated = 61500L;
			assertEquals("a half-hour zone", "1:01:5", w.format(3));
			w.accumulated = 25L * 3600000L + 61000L;
			assertEquals("25:01:01", w.format(1));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void stopPausesAndStartResumes() throws InterruptedException {
		Stopwatch w = new Stopwatch();
		w.start();
		Thread.sleep(120);
		long first = w.stop();
		assertTrue(first >= 120);
		Thread.sleep(120);
		assertEquals("stopped, it does not run", first, w.stop());
		w.start();
		Thread.sleep(120);
		long second = w.stop();
		// The second run adds at least its own 120 ms to the first total; the upper bound leaves
		// 200 ms of slack for scheduling.
		assertTrue(second >= first + 120 && second < first + 240 + 200);
	}
}
