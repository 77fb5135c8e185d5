/*
 * Holds one shared Random; randomInRange(2, 5) adds 2 to |nextInt() % 4|, giving 2 to 5.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{
	public static final Random random;
	
	static
	{
		random = new Random();
	}
	
	public static int randomInRange(int lowerBound, int upperBound)
	{
		return lowerBound + Math.abs(random.nextInt() % (upperBound - lowerBound + 1));
	}
}
