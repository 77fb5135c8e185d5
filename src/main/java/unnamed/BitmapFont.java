/*
 * Loads a bitmap font from a stream and draws text by clipping to each glyph's rectangle on a PNG
 * sheet. The stream holds glyph rectangles, metrics, a char table that maps each char to one or
 * more glyph indices, and then the sheet itself. Recolored copies of the sheet are built by
 * patching its palette, and `frame` picks the copy that drawGlyph uses. wrapLines splits text into
 * {start, end, width} rows, which drawMenu, drawWrappedText and drawListWithScrollbar pass through
 * drawLines or drawLineRange to drawLine and drawChar. Char lookups bisect `chars`, so the stream
 * must list chars in ascending order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	/**
	 * Added to a top-anchored y to reach the reference line that glyph offsets are measured from,
	 * and used as one line's height in layout.
	 */
	public int height;
	/**
	 * Signed, so it can be negative. It is added after each drawn char to tighten or widen
	 * spacing.
	 */
	private int charGap;
	public int leading;
	private int spaceWidth;

	private int glyphCount;
	private int charCount;

	public int frame;
	

	/**
	 * Each row is {sheet x, sheet y, width, height, x offset, y offset}. The first four are read
	 * unsigned and the offsets signed.
	 */
	private short[][] glyphs;
	private char[] chars;

	/**
	 * For each entry of `chars`, the indices of its glyph layers. They are stored as bytes and
	 * masked with 0xff on use, so indices up to 255 survive.
	 */
	private byte[][] glyphIndex;

	/**
	 * frames[0] is the sheet as loaded, and frames[i + 1] is the sheet recolored with
	 * palettedFrames[i].
	 */
	private Image[] frames;
	

	public BitmapFont(DataInputStream dis, int[][] palettedFrames)
	{
		try
		{
			// A leading byte is consumed and not used.
			dis.readByte();

			glyphCount = dis.readUnsignedByte();
			glyphs = new short[glyphCount][6];

			for(int i = 0; i < glyphCount; i ++)
			{
				glyphs[i][0] = (short) dis.readUnsignedByte();
				glyphs[i][1] = (short) dis.readUnsignedByte();
				glyphs[i][2] = (short) dis.readUnsignedByte();
				glyphs[i][3] = (short) dis.readUnsignedByte();
				glyphs[i][4] = (short) dis.readByte();
				glyphs[i][5] = (short) dis.readByte();
			}


			height = dis.readUnsignedByte();

			charGap = dis.readByte();
			leading = dis.readUnsignedByte();
			spaceWidth = dis.readUnsignedByte();

			charCount = dis.readUnsignedByte();
			chars = new char[charCount];
			glyphIndex = new byte[charCount][];

			for(int i = 0; i < charCount; i ++)
			{
				chars[i] = dis.readChar();

				int count = dis.readUnsignedByte();
				glyphIndex[i] = new byte[count];

				for(int j = 0; j < glyphIndex[i].length; j ++)
				{
					// Values above 127 wrap negative in the byte cast. Lookups undo this with &
					// 0xff.
					glyphIndex[i][j] = (byte) dis.readUnsignedByte();
				}
			}
			
			// the rest of the stream is the PNG glyph sheet
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[128];

			int read;

			read = dis.read(buf);
			
			while(read != -1)
			{
				out.write(buf, 0, read);
				read = dis.read(buf);
			}
			
			buf = out.toByteArray();
			
			// One image per palette, plus the unmodified original.
			frames = new Image[(palettedFrames == null) ? 1 : palettedFrames.length + 1];
			
			frames[0] = Image.createImage(buf, 0, buf.length);
			
			if(palettedFrames != null)
			{
				for(int i = 0; i < palettedFrames.length; i ++)
				{
					// recolorPng edits buf in place, so each recolor builds on the previous one.
					// Palette entries a later set doesn't name keep the earlier set's colors.
					PngUtil.recolorPng(buf, palettedFrames[i]);
					frames[i + 1] = Image.createImage(buf, 0, buf.length);
				}
			}
			
			frame = 0;
			
			out.close();
			dis.close();
		}
		catch(Exception e)
		{
			// a damaged stream leaves the font only partly loaded
		}
	}
	
	/**
	 * An index at or past the number of frames leaves the current frame unchanged.
	 */
	public final void setFrame(int n)
	{
		if(n >= frames.length)
			return;
		
		frame = n;
	}

	/**
	 * Walks the text once and emits {first char, last char, pixel width} rows. state starts at 48
	 * ('0'), which is none of the three labelled states. A row is emitted when the running width
	 * reaches maxWidth, at a newline, or at the last char. Example with glyph width 5, gap 1,
	 * space 3, maxWidth 20 and text "ab cd": at 'c' the width hits 22, so {0,1,11} is emitted;
	 * "cd" carries over from index 3; the end then emits {3,4,11}.
	 */
	public final short[][] wrapLines(char[] text, int maxWidth)
	{
		boolean newLine = true;

		int lineStart = 0;
		int lineEnd = 0;
		int lineWidth = 0;
		int text_width = 0;

		int pspace = 0;

		int cl = text.length;

		// state: 'C' inside a word, 'S' after a space, 'N' at a line break
		byte state = 48;
		char c;

		Vector v = new Vector();

		for(int i = 0; i < text.length; i ++)
		{
			switch(c = text[i])
			{
			case ' ':
				if(state == 67)
				{
					// A space after a word fixes the candidate line end at the word's last char.
					// Its width drops the trailing gap.
					lineEnd = i - 1;
					text_width = (lineWidth - charGap);
				}

				state = 83;
				lineWidth += spaceWidth + charGap;
				break;

			case '\n':
				lineEnd = i - 1;
				text_width = (lineWidth - charGap);

				state = 78;
				break;

			default:
				if(newLine)
				{
					lineStart = i;
					newLine = false;
				}

				// pspace marks where the word after a space or break begins, which is where an
				// overflowing line restarts.
				if(state == 83)
					pspace = i;
				else if(state == 78)
					pspace = i;

				state = 67;
				lineWidth += charWidth(c) + charGap;
				break;
			}

			// The final char forces the last partial line out, as a newline would.
			if(i == (cl - 1))
			{
				lineEnd = i;
				text_width = (lineWidth - charGap);

				state = 78;
			}

			if(lineWidth >= maxWidth || state == 78)
			{
				short[] s = new short[3];

				// When no visible char has started the line, the row stays {0,0,0}. The draw loops
				// skip rows whose width is 0.
				if(!newLine)
				{
					s[ 0] = (short) lineStart;
					s[ 1] = (short) lineEnd;
					s[ 2] = (short) text_width;
				}

				v.addElement(s);

				// If the pending word began within the emitted line, the next char starts a fresh
				// line. Otherwise the overflowing word is carried over from pspace.
				if(pspace <= lineEnd)
				{
					newLine = true;
				}
				else
				{
					lineStart = pspace;

					lineWidth -= (pspace - lineEnd) * spaceWidth - 2;
				}

				// Subtracting the emitted width leaves lineWidth holding only the carried-over
				// part.
				lineWidth -= text_width + charGap;
			}
		}

		short[][] lines = new short[v.size()][];

		Enumeration e = v.elements();

		for(int counter = 0; counter < lines.length; counter ++)
		{
			lines[counter] = (short[]) e.nextElement();
		}

		return lines;
	}
	
	/**
	 * Uses the width of the char's first glyph layer. A space missing from the table falls back to
	 * spaceWidth; any other missing char logs a message and counts as 0.
	 */
	private int charWidth(char i)
	{
		short[] s;

		int cw = 0;

		if((s = findGlyph(i, 0)) == null)
		{
			switch(i)
			{
			case ' ':
				return spaceWidth;
			default:
				System.out.println("Character " + i + " not found");
			}

			return 0;
		}

		cw = s[ 2];

		s = null;

		return cw;
	}

	/**
	 * at picks which of the char's glyph layers to return.
	 */
	private short[] findGlyph(char i, int at)
	{
		int index = binarySearch(i, 0, chars.length - 1);
		
		if(index == -1)
			return null;
		else
			return glyphs[glyphIndex[index][at] & 0xff];
	}

	/**
	 * Recursive bisection over the inclusive range [startIndex, endIndex] of the ascending
	 * `chars`, returning -1 when the key is absent. With an empty table the first call gets
	 * endIndex -1 and returns -1 at once.
	 */
	private int binarySearch(char key, int startIndex, int endIndex)
	{
		if(endIndex < startIndex)
			return -1;

		int mpi = (startIndex + endIndex) / 2;

		if(chars[mpi] == key)
			return mpi;
		else if(key < chars[mpi])
			return binarySearch(key, startIndex, mpi - 1);
		else
			return binarySearch(key, mpi + 1, endIndex);
	}

	/**
	 * A space always advances by spaceWidth, even if the table has a glyph for it. Other chars
	 * draw every glyph layer at the same pen position and return the widest layer. A char not in
	 * the table draws nothing and advances 0.
	 */
	private int drawChar(Graphics g, char i, int x, int y)
	{
		short[] s;
		byte[] gs;
		int width = 0;
		
		if(i == ' ')
			return spaceWidth;
		
		int index = binarySearch(i, 0, chars.length - 1);
		
		if(index == -1)
			return 0;
		
		gs = glyphIndex[index];

		width = drawGlyph(g, glyphs[gs[0] & 0xff], x, y);

		for(int j = 1; j < gs.length; j ++)
		{
			s = glyphs[gs[ j] & 0xff];
			width = Math.max(width, drawGlyph(g, s, x, y));

			s = null;
		}

		gs = null;
		
		return width;
	}

	/**
	 * Counts gaps only between chars: n chars give the sum of their widths plus (n - 1) * charGap.
	 */
	private int stringWidth(char[] cs)
	{
		int width = 0;

		if(cs.length < 1)
			return 0;

		width += charWidth(cs[0]);

		for(int i = 1; i < cs.length; i ++)
		{
			width += charWidth(cs[i]) + charGap;
		}

		return width;
	}

	/**
	 * The offsets shift the box from the pen position. The clip is set to the glyph's box, then
	 * the whole sheet is drawn shifted so that the glyph's sheet rectangle lands inside the clip.
	 * The clip is left set when this returns.
	 */
	private int drawGlyph(Graphics g, short[] s, int x, int y)
	{
		int cx = x - s[ 4];
		int cy = y - s[ 5];

		g.setClip(cx, cy, s[ 2], s[ 3]);
		g.drawImage(frames[frame], cx - s[ 0], cy - s[ 1], Graphics.TOP | Graphics.LEFT);

		return s[ 2];
	}


	/**
	 * Anchors follow the Graphics flags. TOP moves y down to the reference line, and RIGHT or
	 * HCENTER shift x by the measured width. For those two anchors the result is stringWidth.
	 * Otherwise width stays 0 and the first loop sums the drawn advances, each including its
	 * trailing gap.
	 */
	public final int drawString(Graphics g, char[] text, int x, int y, int an)
	{
		int width = 0;

		if((an & Graphics.TOP) != 0)
		{
			y += height;
		}
		else if((an & Graphics.BOTTOM) != 0)
		{
			y -= leading;
		}
		else if((an & Graphics.VCENTER) != 0)
		{
			y += height / 2;
		}

		if((an & Graphics.RIGHT) != 0)
		{
			width = stringWidth(text);

			x -= width;
		}
		else if((an & Graphics.HCENTER) != 0)
		{
			width = stringWidth(text);

			x -= width / 2;
		}

		if(width == 0)
		{
			for(int i = 0; i < text.length; i ++)
			{
				width += drawChar(g, text[ i], x + width, y) + charGap;
			}
		}
		else
		{
			for(int i = 0; i < text.length; i ++)
			{
				x += drawChar(g, text[ i], x, y) + charGap;
			}
		}

		return width;
	}
	
	public final int drawListWithScrollbar(Graphics g, char[] text, int x, int y, int w, int h, int an, int scrollTopLine, int scrollBarWidth, int scrollBarColor)
	{
		// The text column leaves room for the scroll bar plus an 11-pixel margin.
		int tw = w - scrollBarWidth - 11;
		int length = 0;
		
		int scrBarHeight;
		int scrBarY;
		
		int maxVisibleLines;
		int firstVisibleLine;

		short[][] lines = wrapLines(text, tw);
		
		maxVisibleLines = Math.min(h / (height + leading), lines.length);
		// Clamps the top line so the last page fills the box. When everything fits, the difference
		// is 0 and so is the result.
		firstVisibleLine = Math.min(scrollTopLine, lines.length - maxVisibleLines);
		
		drawMenu(g, text, x, y, tw, h, an, firstVisibleLine, maxVisibleLines);
		
		if(scrollBarWidth > 0)
		{
			x += 11;
			scrBarHeight = maxVisibleLines * h / lines.length;
			scrBarY = y + (firstVisibleLine * h / lines.length);

			// Must reset the clip, because drawGlyph leaves it on the last glyph drawn. Without
			// this the bar would be cut to that glyph's box.
			g.setClip(x + tw - 1, y, scrollBarWidth, h);
			g.setColor(scrollBarColor);
			g.fillRect(x + tw + 1, scrBarY, scrollBarWidth - 4, scrBarHeight);
			g.drawRect(x + tw - 1, y, scrollBarWidth - 1, h - 1);
		}
		
		return firstVisibleLine;
	}

	/**
	 * Returns the wrapped rows so the caller can learn the line count.
	 */
	public final short[][] drawWrappedText(Graphics g, char[] text, int x, int y, int width, int boxHeight, int anchor)
	{
		short[][] lines = wrapLines(text, width);
		
		drawLines(g, text, x, y, width, boxHeight, anchor, lines);

		return lines;
	}

	public final short[][] drawMenu(Graphics g, char[] text, int x, int y, int width, int boxHeight, int anchor, int firstVisibleLine, int numVisibleLines)
	{
		int maxVisibleLines;
		int actualHeight;

		int yOffset;

		short[][] lines = wrapLines(text, width);
		
		// The visible count is capped by how many lines fit in the box and by numVisibleLines.
		maxVisibleLines = boxHeight / (height + leading);

		if(numVisibleLines < maxVisibleLines)
			maxVisibleLines = numVisibleLines;

		// A single line needs no leading. Example with height 10, leading 2 and boxHeight 50: 4
		// lines give 48, and VCENTER places the first reference line at y + 10 + 1.
		actualHeight = maxVisibleLines == 1 ? maxVisibleLines * height : maxVisibleLines * (leading + height);
		yOffset = (anchor & Graphics.BOTTOM) != 0 ?
				y - actualHeight : (anchor & Graphics.VCENTER) != 0 ? y + height + ((boxHeight - actualHeight) >> 1) : y + height;
		
		drawLineRange(g, text, lines, x, yOffset, width, anchor, firstVisibleLine, numVisibleLines);
		
		return lines;
	}

	private short[][] drawLines(Graphics g, char[] text, int x, int y, int width, int boxHeight, int anchor, short[][] lines)
	{
		int maxVisibleLines;

		// At least one line is drawn even when the box is shorter than a line. The count is then
		// capped by the rows available.
		if((maxVisibleLines = boxHeight / (height + leading)) < 1)
			maxVisibleLines = 1;

		if(lines.length < maxVisibleLines)
			maxVisibleLines = lines.length;
		
		int actualHeight = maxVisibleLines == 1 ? maxVisibleLines * height : maxVisibleLines * (leading + height);

		int yOffset = (anchor & Graphics.BOTTOM) != 0 ? y - actualHeight
				: (anchor & Graphics.VCENTER) != 0 ? y + height + ((boxHeight - actualHeight) >> 1) : y + height;

		// x becomes the right edge or the centre of the box. drawLine then shifts each row by its
		// own width.
		if((anchor & Graphics.RIGHT) != 0)
			x += width;
		else if((anchor & Graphics.HCENTER) != 0)
			x += width / 2;

		for(int i = 0; i < maxVisibleLines; i ++)
		{
			if(lines[i][2] != 0)
				drawLine(g, text, x, yOffset, anchor, lines[i]);
			
			yOffset += leading + height;
		}

		return lines;
	}

	/**
	 * Draws rows from firstLine up to but not including firstLine + maxLines, capped at the row
	 * count, one line pitch apart.
	 */
	private void drawLineRange(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor, int firstLine, int maxLines)
	{
		int lastLine;
		
		if((lastLine = firstLine + maxLines) > lines.length)
			lastLine = lines.length;

		if((anchor & Graphics.RIGHT) != 0)
			x += width;
		else if((anchor & Graphics.HCENTER) != 0)
			x += width / 2;

		for(int i = firstLine; i < lastLine; i ++)
		{
			if(lines[i][2] != 0)
				drawLine(g, text, x, y, anchor, lines[i]);
			
			y += leading + height;
		}
	}

	private void drawLine(Graphics g, char[] text, int x, int y, int anchor, short[] line)
	{
		if((anchor & Graphics.RIGHT) != 0)
			x -= line[2];
		else if((anchor & Graphics.HCENTER) != 0)
			x -= line[2] / 2;

		// The row's end index is inclusive, hence the + 1.
		for(int i = line[0]; i < line[1] + 1; i ++)
		{
			x += drawChar(g, text[ i], x, y) + charGap;
		}
	}
}
