/*
 * Checks the fixed-point helpers, where 1.0 is 1024 (10 fraction bits) and angles are whole
 * degrees. Sine and cosine are checked in all four quadrants, for negative angles and past a full
 * turn, alongside point rotation, slope angles, square root and conversion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedMathTest {
	@Test
	public void sineAndCosineInEveryQuadrantAndBeyond() {
		assertEquals(1024, FixedMath.sinFixed(90));
		assertEquals(512, FixedMath.sinFixed(30));
		assertEquals(512, FixedMath.sinFixed(150));
		assertEquals(-512, FixedMath.sinFixed(-30));
		assertEquals(-512, FixedMath.sinFixed(-150));
		assertEquals(512, FixedMath.sinFixed(390));
		assertEquals(-512, FixedMath.sinFixed(-390));
		assertEquals(-512, FixedMath.sinFixed(210));
		assertEquals(512, FixedMath.cosFixed(60));
		assertEquals(-1024, FixedMath.cosFixed(180));
		assertEquals(0, FixedMath.cosFixed(-90));
	}

	@Test
	public void rotatesAboutAnOrigin() {
		long[] p = FixedMath.rotatePoint(10 << 10, 0, 90, 0, 0);
		assertEquals(0, p[0]);
		assertEquals(10 << 10, p[1]);
		// A point 10 to the right of its origin ends up 10 to the left of it after half a turn.
		p = FixedMath.rotatePoint(15 << 10, 5 << 10, 180, 5 << 10, 5 << 10);
		assertEquals(-5 << 10, p[0]);
		assertEquals(5 << 10, p[1]);
	}

	@Test
	public void anglesOfSlopes() {
		assertEquals(45, FixedMath.angleDegrees(0, 0, 1 << 10, 1 << 10));
		assertEquals(-45, FixedMath.angleDegrees(0, 0, 1 << 10, -1 << 10));
		assertEquals(90, FixedMath.angleDegrees(0, 0, 0, 5 << 10));
		assertEquals(0, FixedMath.angleDegrees(3 << 10, 0, 9 << 10, 0));
		int a = FixedMath.angleDegrees(0, 0, 2 << 10, 1 << 10);
		assertTrue("atan(1/2) is 26.6, got " + a, a >= 24 && a <= 30);
		// A run of -1 and a rise of 1 gives 45 rather than 135.
		assertEquals(45, FixedMath.angleDegreesAbs(0, 0, -1 << 10, 1 << 10));
	}

	@Test
	public void squareRootAndConversions() {
		assertEquals(0, FixedMath.sqrt(0));
		// Input and result are both fixed point: the root of 4.0 is 2.0 (2048), and the root of
		// 2.0 is about 1.414 (1448).
		assertEquals(2048, FixedMath.sqrt(4 << 10));
		assertEquals(3072, FixedMath.sqrt(9 << 10));
		assertTrue(Math.abs(FixedMath.sqrt(2 << 10) - 1448) <= 1);
		assertEquals(9 << 10, FixedMath.square(3 << 10));
		assertEquals(5, FixedMath.toInt(5 << 10));
		// -1536 is -1.5, and the conversion rounds it down to -2 rather than toward zero.
		assertEquals(-2, FixedMath.toInt(-1536));
	}

	/**
	 * The timeout turns a root search that never settles into a failure after five seconds instead
	 * of a hang.
	 */
	@Test(timeout = 5000)
	public void squareRootEndsWhereNewtonStepsSwingBetweenTwoValues() {
		// 262145 << 20 is (2^19 + 1)^2 - 1
		assertEquals(16384, FixedMath.sqrt(262145));
	}
}
