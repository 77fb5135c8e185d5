/*
 * Loads a test level and checks that every section lands in its own arrays. Sections the file
 * lacks are read as zero-length arrays, not null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelRendererTest {
	// test data: Level99.mjm has an absent section B and H, and -1 for absent values
	@Test
	public void loadsEachSectionAndReadsAbsentOnesAsEmpty() {
		LevelRenderer level = new LevelRenderer(null);
		level.loadLevel(99);
		// Positions come back scaled by 1024, so a position of 100 is held as 100 << 10.
		assertArrayEquals(new long[] { 0, 100 << 10, 200 << 10 }, level.posX);
		assertArrayEquals("an absent value stays 0", new long[] { 10 << 10, 0, 30 << 10 }, level.posY);
		assertArrayEquals(new int[] { 40, 20 }, level.pointsA);
		assertEquals(1, level.typesA.length);
		assertEquals("drawEffects and the judges take its length", 0, level.pointsB.length);
		assertEquals(0, level.typesB.length);
		assertArrayEquals(new int[] { 60, 25, 90, 25 }, level.pointsC);
		assertEquals(2, level.flagsC.length);
		assertEquals(1, level.startTimes.length);
		assertArrayEquals(new int[] { 70, 0 }, level.pointsF);
		// An absent timer is kept as -1, unlike the zero kept for an absent position.
		assertEquals(-1, level.timersE[0]);
		assertEquals(0, level.pointsH.length);
		assertEquals(0, level.timersH.length);
		assertArrayEquals(new int[] { 95, 45 }, level.pointsI);
		assertEquals(1, level.heightsI.length);
	}
}
