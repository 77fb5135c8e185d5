/*
 * Checks the shared particle pool and the random range helper. freeCount is static, so counts are
 * taken relative to its value at the start rather than assumed full.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EffectPoolTest {
	@Test
	public void spawnsIntoFreeSlotsAndFreesThemWhenTheyExpire() throws InterruptedException {
		int free = EffectPool.freeCount;
		EffectPool.spawn(10, 10, 0, 90, 1, 2, 3, 1, 60, 5, 0xFF0000, true);
		assertEquals(free - 5, EffectPool.freeCount);
		EffectPool.spawn(10, 10, 0, 90, 1, 2, 3, 1, 5000, 3, 0xFF0000, false);
		assertEquals(free - 8, EffectPool.freeCount);
		EffectPool.update();
		assertEquals("alive ones stay", free - 8, EffectPool.freeCount);
		Thread.sleep(100);
		EffectPool.update();
		// After 100 ms the five spawned with 60 ms of life are gone, and the three with 5000 ms
		// remain.
		assertEquals("the short-lived five expire", free - 3, EffectPool.freeCount);

		// a particle that shrinks by more pixels than it lives milliseconds
		Phone.start(null);
		EffectPool.spawn(10, 10, 0, 90, 1, 2, 9, 1, 5, 1, 0xFF0000, false);
		EffectPool.draw(Image.createImage(128, 128).getGraphics());

		// Asking for twice the pool's size fills it and stops at zero free slots.
		EffectPool.spawn(0, 0, 0, 90, 1, 2, 3, 1, 5000, EffectPool.MAX_PARTICLES * 2, 0, false);
		assertEquals("never more than the pool holds", 0, EffectPool.freeCount);
	}

	@Test
	public void randomInRangeStaysWithinItsBounds() {
		// A fixed seed makes the 1000 draws repeatable, and both bounds are inclusive.
		RandomUtil.random.setSeed(1L);
		for (int i = 0; i < 1000; i++) {
			int r = RandomUtil.randomInRange(5, 10);
			assertTrue("got " + r, r >= 5 && r <= 10);
		}
	}
}
