/*
 * Loads a level's tile grid, a background tile grid and lists of object positions from resource
 * files, and draws them into a 128 by 116 view. loadTiles reads /Level<n>.bin and /estadio1.bin,
 * and it needs tileSheet and bgSheet set beforehand because it divides their widths by 16.
 * loadLevel reads /Level<n>.mjm into posX/posY and the lettered point arrays. drawBackdrop,
 * drawLevel and drawGround draw 16x16 tiles by clipping to one cell and drawing the whole sheet
 * offset. drawEffects places each object group relative to cameraX and animates it through the
 * renderer's sprite sets.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelRenderer {	
	public LevelRenderer(Renderer pRenderer) {
		renderer = pRenderer;
		
	}

	/**
	 * Overlap test for axis-aligned rectangles in which touching edges do not count; for example,
	 * x1=0, w1=10 against x2=10 returns false.
	 */
	private static boolean intersect(long rectX1, long rectY1, long width1, long height1, long rectX2, long rectY2, long width2, long height2)
    {
        if ( rectX1 + width1 <= rectX2
            || rectY1 + height1 <= rectY2
            || rectX2 + width2 <= rectX1
            || rectY2 + height2 <= rectY1 ) {

            return false;
        }
        return true;
    }

	/**
	 * Recomputed by each draw method, so it holds the value left by the last one called.
	 */
	public int visibleCols;
	 
	public final void drawEffects(final Graphics g, final long cameraX)
	 {
	  // World X plus diff gives screen X, so a world X equal to FixedMath.toInt(cameraX) lands at
	  // screen x 64; screen Y is 116 minus world Y, so world Y grows upward.
	  final int diff = 64 - FixedMath.toInt(cameraX);

	  for (int i = 0; i < pointsE.length; i += 2) 
	  {
	   // For groups E, G and H, a point that is present and on screen plays its looping sequence.
	   // Once a point is set to -1, a running timer plays sequence 10 at the offsets position for
	   // 425 ms and then resets the timer to -1.
	   if (pointsE[i] != -1 && intersect(pointsE[i] + diff, 116 - pointsE[i + 1], 12, 10, 0, 0, 128, 116)) {
	     renderer.sparks.drawSequence(g, 3, System.currentTimeMillis(), pointsE[i] + diff, 116 - pointsE[i + 1], true, 0);
	   } else 
	     {
	      if (timersE[i] != -1) {
	       if (425 > System.currentTimeMillis() - timersE[i]) {
	        renderer.sparks.drawSequence(g, 10, System.currentTimeMillis() - timersE[i], offsetsE[i] + diff, 116 - offsetsE[i + 1], false, 0);
	       } else timersE[i] = -1;
	      }
	     }
	  }

	  for (int i = 0; i < pointsF.length; i += 2) 
	  {
	   // Group F follows the same pattern, but it holds a present point on time 0 of sequence 14
	   // and plays its one-shot sequence 6 for 500 ms.
	   if (pointsF[i] != -1 && intersect(pointsF[i] + diff, 116 - pointsF[i + 1], 8, 9, 0, 0, 128, 116)) {
	     renderer.sparks.drawSequence(g, 14, 0, pointsF[i] + diff, 116 - pointsF[i + 1], false, 0);
	   } else 
	     {
	      if (timersF[i] != -1) {
	       if (500 > System.currentTimeMillis() - timersF[i]) {
	        renderer.sparks.drawSequence(g, 6, System.currentTimeMillis() - timersF[i], offsetsF[i] + diff, 116 - offsetsF[i + 1], false, 0);
	       } else timersF[i] = -1;
	      }
	     }
	  }

	  for (int i = 0; i < pointsG.length; i += 2) 
	  {
	   if (pointsG[i] != -1 && intersect(pointsG[i] + diff, 116 - pointsG[i + 1], 8, 9, 0, 0, 128, 116)) {
	     renderer.sparks.drawSequence(g, 5, System.currentTimeMillis(), pointsG[i] + diff, 116 - pointsG[i + 1], true, 0);
	   } else 
	     {
	      if (timersG[i] != -1) {
	       if (425 > System.currentTimeMillis() - timersG[i]) {
	        renderer.sparks.drawSequence(g, 10, System.currentTimeMillis() - timersG[i], offsetsG[i] + diff, 116 - offsetsG[i + 1], false, 0);
	       } else timersG[i] = -1;
	      }
	     }
	  }

	  for (int i = 0; i < pointsH.length; i += 2) 
	  {
	   if (pointsH[i] != -1 && intersect(pointsH[i] + diff, 116 - pointsH[i + 1], 8, 9, 0, 0, 128, 116)) {
	     renderer.sparks.drawSequence(g, 4, System.currentTimeMillis(), pointsH[i] + diff, 116 - pointsH[i + 1], true, 0);
	   } else 
	     {
	      if (timersH[i] != -1) {
	       if (425 > System.currentTimeMillis() - timersH[i]) {
	        renderer.sparks.drawSequence(g, 10, System.currentTimeMillis() - timersH[i], offsetsH[i] + diff, 116 - offsetsH[i + 1], false, 0);
	       } else timersH[i] = -1;
	      }
	     }
	  }

	  for (int i = 0; i < pointsI.length; i += 2) {
	   if (pointsI[i] != -1) {
	    if (intersect(pointsI[i] + diff, 116 - pointsI[i + 1], 8, 9, 0, 0, 128, 116)) {
	     renderer.sparks.drawSequence(g, 0, System.currentTimeMillis(), pointsI[i] + diff, 116 - pointsI[i + 1], true, 0);
	    }
	   } else 
	     {
	      if (offsetsI[i] + diff < 128) {
	       renderer.sparks.drawSequence(g, 1, System.currentTimeMillis(), offsetsI[i] + diff, 116 - offsetsI[i + 1], true, 0);
	       offsetsI[i] += 2;
	      }
	      // Rises 3 per frame until 23 above heightsI; flagsI then latches so that it keeps
	      // falling 3 per frame from then on.
	      if (offsetsI[i + 1] < heightsI[i / 2] + 23 && !flagsI[i]) {
	       offsetsI[i + 1] += 3;
	      } else {
	       flagsI[i] = true;
	       offsetsI[i + 1] -= 3;
	      }
	      // The starts entry rises 3 per frame until world Y reaches 134, which is screen y -18,
	      // above the view.
	      if (startsI[i + 1] < 134) {
	       renderer.sparks.drawSequence(g, 2, System.currentTimeMillis(), startsI[i] + diff, 116 - startsI[i + 1], true, 0);
	       startsI[i + 1] += 3;
	      }
	     }
	  }

	  // For groups A, B and C, the sequence is a base plus type / 10 (type / 20 for C); for
	  // example, an A object of type 15 uses sequence 4.
	  for (int i = 0; i < pointsA.length; i += 2) 
	  {
	   if (intersect(pointsA[i] + diff, 116 - pointsA[i + 1], 19, 19, 0, 0, 128, 116)) {
	    renderer.vehicleSprites.drawSequence(g, 3 + typesA[i / 2] / 10, System.currentTimeMillis(), pointsA[i] + diff, 116 - pointsA[i + 1], true, 0);
	   }
	  }

	  for (int i = 0; i < pointsB.length; i += 2) 
	  {
	   if (intersect(pointsB[i] + diff, 116 - pointsB[i + 1], 19, 13, 0, 0, 128, 116)) {
	    renderer.vehicleSprites.drawSequence(g, 6 + typesB[i / 2] / 10, System.currentTimeMillis(), pointsB[i] + diff, 116 - pointsB[i + 1], true, 0);
	   }
	  }
	  
	  for (int i = 0; i < pointsC.length; i += 2) 
	  {
	   if (intersect(pointsC[i] + diff, 116 - pointsC[i + 1], 18, 23, 0, 0, 128, 116)) {
	    renderer.vehicleSprites.drawSequence(g, 0 + typesC[i / 2] / 20, System.currentTimeMillis(), pointsC[i] + diff, 116 - pointsC[i + 1], true, 0);
	   }
	  }

	  for (int i = 0; i < pointsD.length; i += 2) 
	  {
	   if (intersect(pointsD[i] + diff, 116 - pointsD[i + 1], 40, 21, 0, 0, 128, 116)) {
	    // type / 20 selects the bus state: 0 shows sequence 1 and clears the start time, 1 plays
	    // sequence 0 from the first frame seen in that state, and 2 shows sequence 2.
	    switch (typesD[i / 2] / 20) {
	    case 0:
	     renderer.busSprites.drawSequence(g, 1, System.currentTimeMillis(), pointsD[i] + diff, 116 - pointsD[i + 1], false, 0);
	     startTimes[i / 2] = 0;
	     break;
	    case 1:
	     if (startTimes[i / 2] == 0) startTimes[i / 2] = System.currentTimeMillis();
	     renderer.busSprites.drawSequence(g, 0, System.currentTimeMillis() - startTimes[i / 2], pointsD[i] + diff, 116 - pointsD[i + 1], false, 0);
	     break;
	    case 2:
	     renderer.busSprites.drawSequence(g, 2, System.currentTimeMillis(), pointsD[i] + diff, 116 - pointsD[i + 1], false, 0);
	     break;
	    default:
	     break;
	    }
	   }
	  }
	 }

	/**
	 * Only the position and point arrays are cleared; types, flags, timers and offsets keep their
	 * old arrays until loadLevel reads the matching section.
	 */
	private void clearArrays() {
		posX = null;
		posY = null;

		pointsA = null;
		pointsB = null;
		pointsC = null;
		pointsD = null;
		pointsE = null;
		pointsF = null;
		pointsG = null;
		pointsH = null;
		pointsI = null;
	}

	public byte phase = 0;

	public int selectedIndex = -1;

	public final void drawLevel(final Graphics g, final int px, final int py)
	{
		int i;
		int tileRow;
		int tileCol;
		int curTile;
		int j;

		int tileX, tileY;

		// Worked example: px = -320 gives visibleCols = 448 / 16 + 1 = 29 (if width allows),
		// startCol = 19 and a first tileX of -320 + 15 * 16 + 5 = -75; columns 19 to 34 are drawn,
		// starting at the fixed row 6.
		visibleCols = (128 - px) / 16 + 1;
		if (visibleCols > width) visibleCols = width;
		startRow = 6;
		startCol = visibleCols - 8 - 2;
		if (startCol < 0) startCol = 0;
				
		tileY = -16 + (py - 12);
		visibleCols += 4;
				
		for (i = startRow; i < height; i++) {
			tileX = px + (startCol - 4) * 16 + 5;
			for (j = startCol; j < visibleCols + 2; j++) {
				// Stops at the end of the tile array, without advancing tileX.
				if (i * width + j < levelTiles.length) {
							
					// A negative tile is empty; tileX still advances so later tiles keep their
					// place.
					if ((curTile = levelTiles[i * width + j]) < 0) {
						tileX += 16;
						continue;
					}
								
					tileRow = curTile / tilesPerRow;
					tileCol = curTile % tilesPerRow;
								
					g.setClip(tileX, tileY, 16, 16);

					// Tile n sits at sheet row n / tilesPerRow and column n % tilesPerRow; with 8
					// per row, tile 19 is row 2, column 3, and the sheet is shifted so that this
					// cell falls inside the clip.
					g.drawImage(tileSheet, tileX - 16 * tileCol, tileY - 16 * tileRow, Graphics.TOP | Graphics.LEFT);
							
					tileX += 16;
				}
			}
			tileY += 16;
		}
				
	}

	/**
	 * Draws ten 16x32 strips at y 84 from sheet x 64. startCol * 16 adds nothing modulo 16, so the
	 * first strip begins at px % 16, which is Java's signed remainder: px = -20 puts the strips at
	 * -4, 12 and on up to 140.
	 */
	public final void drawGround(final Graphics g, final int px)
	{
	
		visibleCols = (128 - px) / 16 + 1;
		if (visibleCols > width) visibleCols = width;
		startCol = visibleCols - 8 - 2;
		if (startCol < 0) startCol = 0;
				
		for (int k = 0; k < 10; k++) {
			int pos = k * 16 + (px + startCol * 16) % 16;
			g.setClip(pos, 84, 16, 32);
			g.drawImage(tileSheet, pos - 64, 84, Graphics.TOP | Graphics.LEFT);
		}
	}
			
	public final void drawBackdrop(final Graphics g, final int px, final int py)
	{
		int i;
		int tileRow;
		int tileCol;
		int curTile;
		int j;

		int tileX, tileY;
				
		// startCol is computed before visibleCols is clamped and is not bounded below; for
		// example, px = 0 gives visibleCols 10, startCol -1 and a first tileX of -16.
		visibleCols = (128 - px) / 16 + 2;
		startCol = visibleCols - 8 - 3;
		if (visibleCols > bgWidth) visibleCols = bgWidth;
		tileY = -16 + (py - 16);
		
		for (i = 0; i < bgHeight; i++) {
			tileX = px + (startCol) * 16;
			// the backdrop wraps around horizontally
			for (j = startCol; j < startCol + visibleCols + 1 + 2; j++) {
				// Adding bgWidth before the modulo wraps columns down to -bgWidth, so the backdrop
				// repeats horizontally.
				if (i * bgWidth + ((j + bgWidth) % bgWidth) < bgTiles.length) {
							
					if ((curTile = bgTiles[i * bgWidth + ((j + bgWidth) % bgWidth)]) < 0) {
						tileX += 16;
						continue;
					}
								
					tileRow = curTile / bgTilesPerRow;
					tileCol = curTile % bgTilesPerRow;
								
					g.setClip(tileX, tileY, 16, 16);
					
					g.drawImage(bgSheet, tileX - 16 * tileCol, tileY - 16 * tileRow, Graphics.TOP | Graphics.LEFT);
							
					tileX += 16;
				}
			}
			tileY += 16;
		}
				
	}

	/**
	 * Each .bin file is an unsigned width byte, an unsigned height byte, then width * height
	 * signed tile bytes; every negative byte, not just -1, ends up negative and is skipped when
	 * drawn.
	 */
	public final void loadTiles(final int level) {
		try {
			DataInputStream data =
				new DataInputStream(getClass().getResourceAsStream("/Level" + level + ".bin"));
			DataInputStream bgData =
				new DataInputStream(getClass().getResourceAsStream("/estadio1.bin"));

			byte curByte;
			width = data.read();
			height = data.read();
			levelTiles = new int[width * height];
			// a byte of -1 marks an empty tile
			for (int i = 0; i < levelTiles.length; i++) {
				curByte = data.readByte();
				if (curByte != -1) 
					levelTiles[i] = curByte; else 
			levelTiles[i] = -1;
			}
			
			bgWidth = bgData.read();
			bgHeight = bgData.read();

			bgTiles = new int[bgWidth * bgHeight];
			for (int i = 0; i < bgTiles.length; i++) {
				curByte = bgData.readByte();
				if (curByte != -1) 
					bgTiles[i] = curByte; else 
				bgTiles[i] = -1;
			}
					
			bgTilesPerRow = (byte) (bgSheet.getWidth() / 16);
			tilesPerRow = (byte) (tileSheet.getWidth() / 16);

			data.close();
			bgData.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadLevel(final int level)
	{
		clearArrays();

		int i;
		int j;
		int k;
		int n;

		short data;
		try {
			DataInputStream dis =
				new DataInputStream(getClass().getResourceAsStream("/Level" + level + ".mjm"));

			// each section starts with its value count, -1 when the section is absent;
			// an absent object section is read as an empty one, since every reader takes its length
			data = dis.readShort();
			if (data != -1) {

				posX = new long[data / 2];
				posY = new long[data / 2];

				for (n = 0; n < data; n += 2) {

					// A coordinate of -1 is skipped and leaves 0 in the array.
					if ((i = dis.readShort()) != -1) posX[n / 2] = i << 10;
					if ((i = dis.readShort()) != -1) posY[n / 2] = i << 10;

				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsA = new int[data];
				// The type and flag arrays are allocated zeroed and are not filled from the
				// stream, so each A object uses sequence 3 until something writes typesA.
				typesA = new byte[data / 2];
				flagsA = new boolean[data / 2];
				for (n = 0; n < data; n += 2) {

					if ((i = dis.readShort()) != -1) pointsA[n] = i;
					if ((i = dis.readShort()) != -1) pointsA[n + 1] = i;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsB = new int[data];
				typesB = new byte[data / 2];
				flagsB = new boolean[data / 2];
				for (n = 0; n < data; n += 2) {

					if ((j = dis.readShort()) != -1) pointsB[n] = j;
					if ((j = dis.readShort()) != -1) pointsB[n + 1] = j;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsC = new int[data];
				typesC = new byte[data / 2];
				flagsC = new boolean[data / 2];
				for (n = 0; n < data; n += 2) {

					if ((k = dis.readShort()) != -1) pointsC[n] = k;
					if ((k = dis.readShort()) != -1) pointsC[n + 1] = k;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsD = new int[data];
				typesD = new byte[data / 2];
				// One start time per D object, read and written by the case 1 animation in
				// drawEffects.
				startTimes = new long[data / 2];
				flagsD = new boolean[data / 2];
				for (n = 0; n < data; n += 2) {

					if ((k = dis.readShort()) != -1) pointsD[n] = k;
					if ((k = dis.readShort()) != -1) pointsD[n + 1] = k;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsE = new int[data];
				timersE = new long[data];
				offsetsE = new int[data];
				for (n = 0; n < data; n += 2) {

					if ((k = dis.readShort()) != -1) pointsE[n] = k;
					if ((k = dis.readShort()) != -1) pointsE[n + 1] = k;
					// Timers start at -1 so that no one-shot animation plays until a timer is set;
					// the offsets stay zero.
					timersE[n] = -1;
					timersE[n + 1] = -1;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsF = new int[data];
				timersF = new long[data];
				offsetsF = new int[data];
				for (n = 0; n < data; n += 2) {

					if ((k = dis.readShort()) != -1) pointsF[n] = k;
					if ((k = dis.readShort()) != -1) pointsF[n + 1] = k;
					timersF[n] = -1;
					timersF[n + 1] = -1;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsG = new int[data];
				timersG = new long[data];
				offsetsG = new int[data];
				for (n = 0; n < data; n += 2) {

					if ((k = dis.readShort()) != -1) pointsG[n] = k;
					if ((k = dis.readShort()) != -1) pointsG[n + 1] = k;
					timersG[n] = -1;
					timersG[n + 1] = -1;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsH = new int[data];
				timersH = new long[data];
				offsetsH = new int[data];
				for (n = 0; n < data; n += 2) {

					if ((k = dis.readShort()) != -1) pointsH[n] = k;
					if ((k = dis.readShort()) != -1) pointsH[n + 1] = k;
					timersH[n] = -1;
					timersH[n + 1] = -1;
				}
			}

			data = (short) Math.max(dis.readShort(), 0);
			if (data != -1) {
				pointsI = new int[data];
				timersI = new long[data];
				offsetsI = new int[data];
				startsI = new int[data];
				// heightsI holds one value per point and starts at zero, so the arc peaks at world
				// Y 23 until a height is written.
				heightsI = new int[data/2];
				flagsI = new boolean[data];
				for (int o = 0; o < data; o++)
					flagsI[o] = false;
				for (n = 0; n < data; n += 2) {
					if ((k = dis.readShort()) != -1) pointsI[n] = k;
					if ((k = dis.readShort()) != -1) pointsI[n + 1] = k;
				}
			}
			// Only reached when every section was read.
			dis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Image tileSheet = null;
	public Image bgSheet = null;

	/**
	 * Column counts of the level grid and the background grid.
	 */
	public int width, bgWidth;
	private int height;
	public int bgHeight;

	public int[] levelTiles = null;
	private int[] bgTiles = null;

	private byte tilesPerRow, bgTilesPerRow;
			
	/**
	 * Set by the draw methods: startRow is always 6, and startCol is the first grid column drawn.
	 */
	public int startRow, startCol;

	/**
	 * Start positions in 10-bit fixed point, one x and one y per entry.
	 */
	public long[] posX;
	public long[] posY;

	/**
	 * Flat x, y pairs with x at even indexes; drawEffects treats an x of -1 as a removed point in
	 * groups E to I.
	 */
	public int[] pointsA;
	public int[] pointsB;
	public int[] pointsC;
	public int[] pointsD;
	public int[] pointsE;
	public int[] pointsF;
	public int[] pointsG;
	public int[] pointsH;
	public int[] pointsI;

	/**
	 * -1 means idle; otherwise the time in milliseconds when a one-shot animation began.
	 */
	public long[] timersE;
	public long[] timersF;
	public long[] timersG;
	public long[] timersH;

	public int[] offsetsF;
	public int[] offsetsG;
	public int[] offsetsH;

	public int[] offsetsE;

	public int[] startsI;
	public int[] offsetsI;
	public int[] heightsI;
	public long[] timersI;
	public boolean[] flagsI;

	public byte[] typesA;
	public byte[] typesB;
	public byte[] typesC;
	public byte[] typesD;
	public boolean[] flagsA;
	public boolean[] flagsB;
	public boolean[] flagsC;
	public boolean[] flagsD;
	public long[] startTimes; 

	private Renderer renderer;
	
}
