/*
 * Feeds key codes into KeyBuffer and reads them back with nextChar. It checks that the negative
 * and positive codes for one key give the same character, that releases are flagged apart from
 * presses, and that the pending queue wraps around its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class KeyBufferTest {
	@Test
	public void mapsMotorolaCodesOfBothSignsAndDigits() {
		KeyBuffer keys = new KeyBuffer();
		int[] codes = { -1, 1, -21, 21, -22, 22, -20, 20, -2, 2, -5, 5, -6, 6, -8, '0', '9', '*', '#' };
		char[] chars = { 5, 5, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 6, 6, 7, '0', '9', '*', '#' };
		for (int i = 0; i < codes.length; i++) {
			keys.press(codes[i]);
			assertEquals("code " + codes[i], chars[i], keys.nextChar());
			assertEquals(0, keys.eventType);
		}
		// A release is queued like a press; eventType tells them apart, 1 after a release and 0
		// after a press.
		keys.release(-22);
		assertEquals(1, keys.nextChar());
		assertEquals("a release", 1, keys.eventType);
		keys.press(-7);
		assertFalse("an unknown code is dropped", keys.hasNext);
		// Once nothing is pending, nextChar returns 0xffff.
		assertEquals(0xffff, keys.nextChar());
	}

	@Test
	public void ringWrapsAroundItsEnd() {
		KeyBuffer keys = new KeyBuffer();
		for (int i = 0; i < 40; i++) keys.press('1');
		for (int i = 0; i < 40; i++) keys.nextChar();
		assertFalse(keys.hasNext);
		for (int i = 0; i < 20; i++) keys.press('0' + i % 10);
		for (int i = 0; i < 20; i++) assertEquals((char) ('0' + i % 10), keys.nextChar());
		assertFalse(keys.hasNext);
		keys.press('5');
		keys.reset();
		assertFalse("reset drops what is pending", keys.hasNext);
	}
}
