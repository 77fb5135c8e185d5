/*
 * Keeps up to 1000 particles in parallel static arrays indexed by slot, where a slot is in use
 * while alive is true. spawn fills free slots with a position in 10-bit fixed point, a random
 * direction and speed, a lifetime and a colour. update moves live particles, applies gravity and
 * frees expired ones. draw renders each live particle as a shrinking filled circle, and
 * drawSprites renders it as an animated sprite sequence instead. freeCount is shared bookkeeping:
 * spawn lowers it and update raises it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectPool
{

	public static void spawn(int posX, int posY, int minAngle, int maxAngle, int minSpeed, int maxSpeed, int startSize, int endSize, int duration, int numParticles,
			int color, boolean gravity) {
		// Limits the request to the free slot count, so with no free slots nothing is spawned.
		numParticles = Math.min(numParticles, freeCount);
		for (int n = 0; n < numParticles; n++) {
			// Obtenemos una partícula libre
			nextSlot = findFreeSlot();
			// Si no hay partículas libres salimos
			if (nextSlot == -1) return;

			// inicializamos las propiedades de la partícula que vamos a crear
			positionsXY[nextSlot][POS_X] = posX << 10;
			positionsXY[nextSlot][POS_Y] = posY << 10;
			sizeStartEnd[nextSlot][SIZE_START] = startSize;
			sizeStartEnd[nextSlot][SIZE_END] = endSize;
			startTimes[nextSlot] = System.currentTimeMillis();
			sequenceIds[nextSlot] = (byte) RandomUtil.randomInRange(0, 1);
			lifetimes[nextSlot] = duration;
			colors[nextSlot] = color;

			// The direction is minAngle plus a random offset between 0 and maxAngle - minAngle.
			angle = minAngle + RandomUtil.randomInRange(0, maxAngle - minAngle);

			// velocidades de emisión
			int speed = RandomUtil.randomInRange(minSpeed, maxSpeed);
			velocitiesXY[nextSlot][VELOCITY_X] = FixedMath.cosFixed(angle) * speed;
			velocitiesXY[nextSlot][VELOCITY_Y] = FixedMath.sinFixed(angle) * speed;

			alive[nextSlot] = true;
			EffectPool.gravity[nextSlot] = gravity;

			freeCount--;
		}
	}

	/**
	 * Linear scan that returns the first slot not in use, or -1 when every slot is live; each
	 * spawned particle restarts the scan from slot 0.
	 */
	private static int findFreeSlot() {
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (!alive[i]) return i;
		}
		return -1;
	}

	public static void update() {

		for (int i = 0; i < MAX_PARTICLES; i++) {

			// Si la particula está viva
			if (alive[i]) {

				// Miramos si ha expirado su tiempo de vida
				if (System.currentTimeMillis() > startTimes[i] + lifetimes[i]) {
					// si fuera así, la añadimos de nuevo al pool de partículas libres
					alive[i] = false;
					freeCount++;
				} else {
					// actualizamos su posición de acuerdo a su velocidad

					positionsXY[i][POS_X] += (velocitiesXY[i][VELOCITY_X]);
					// Y is decreased by the velocity, so a positive Y velocity moves the particle
					// up the screen.
					positionsXY[i][POS_Y] -= (velocitiesXY[i][VELOCITY_Y]);

					if (gravity[i]) {
						// Subtracts 1.0 in 10-bit fixed point every update, so rising particles
						// slow down and then fall.
						velocitiesXY[i][VELOCITY_Y] -= 1 << 10;
					}

				}
			}
		}
	}

	public static void draw(Graphics g) {
		// Resets the clip to the full 240x320 area, because earlier tile drawing may have left a
		// 16x16 clip.
		g.setClip(0, 0, 240, 320);

		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (alive[i]) {

				g.setColor(colors[i]);
				long shrink = sizeStartEnd[i][SIZE_START] - sizeStartEnd[i][SIZE_END];
				// Interpolates the diameter linearly from start size to end size over the
				// lifetime; for example, start 8, end 2, lifetime 600 ms and 300 ms elapsed give 8
				// - 300 * 6 / 600 = 5.
				long diameter = (sizeStartEnd[i][SIZE_START] - (System.currentTimeMillis() - startTimes[i]) * shrink / lifetimes[i]);
				g.fillArc(FixedMath.toInt(positionsXY[i][POS_X]), FixedMath.toInt(positionsXY[i][POS_Y]), (int) diameter, (int) diameter, 0, 360);
			}
		}
	}

	public static void drawSprites(Graphics g, AnimatedSprite sprite) {
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (alive[i]) {
				sprite.drawSequence(g, sequenceIds[i], System.currentTimeMillis() - startTimes[i], FixedMath.toInt(positionsXY[i][POS_X]),
						FixedMath.toInt(positionsXY[i][POS_Y]), true, 0);
			}
		}
	}

	public static final int MAX_PARTICLES = 1000;

	private static long positionsXY[][] = new long[MAX_PARTICLES][2];
	private static long velocitiesXY[][] = new long[MAX_PARTICLES][2];
	private static long startTimes[] = new long[MAX_PARTICLES];
	private static byte sequenceIds[] = new byte[MAX_PARTICLES];
	private static long lifetimes[] = new long[MAX_PARTICLES];
	private static boolean alive[] = new boolean[MAX_PARTICLES];
	private static boolean gravity[] = new boolean[MAX_PARTICLES];
	private static int sizeStartEnd[][] = new int[MAX_PARTICLES][2];
	private static int colors[] = new int[MAX_PARTICLES];

	/**
	 * Number of slots not in use.
	 */
	public static int freeCount = MAX_PARTICLES;

	/**
	 * Only used as scratch space inside spawn.
	 */
	private static int nextSlot = 0;

	private static final int POS_X = 0;
	private static final int POS_Y = 1;

	private static final int VELOCITY_X = 0;
	private static final int VELOCITY_Y = 1;

	private static final int SIZE_START = 0;
	private static final int SIZE_END = 1;
	
	private static int angle = 0;
}
