/*
 * Recolors PNG bytes in place: recolorPng unpacks packed ints into {index, r, g, b}, and
 * patchPalette rewrites entries of the first PLTE chunk, then recomputes that chunk's CRC-32. The
 * CRC table is a shared static, built on the first crc32 call. Also provides record store save and
 * load of a single record, reading arrays of UTF strings, and literal substring replacement.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PngUtil
{
	private static int[] crcTable;
	
	// fixed-point (x10000) sine and tangent tables by degree; built but not kept
	static
	{
		int[] sines = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924,
				3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592,
				5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
				7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272,
				9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,
				9976, 9986, 9994, 9998, 10000};
		int[] tangents = {0, 174, 349, 524, 699, 874, 1051, 1227, 1405, 1583, 1763, 1943, 2125, 2308, 2493, 2679, 2867, 3057,
				3249, 3443, 3639, 3838, 4040, 4244, 4452, 4663, 4877, 5095, 5317, 5543, 5773, 6008, 6248, 6494, 6745,
				7002, 7265, 7535, 7812, 8097, 8390, 8692, 9004, 9325, 9656, 9999, 10355, 10723, 11106, 11503, 11917,
				12348, 12799, 13270, 13763, 14281, 14825, 15398, 16003, 16642, 17320, 18040, 18807, 19626, 20503, 21445,
				22460, 23558, 24750, 26050, 27474, 29042, 30776, 32708, 34874, 37320, 40107, 43314, 47046, 51445, 56712,
				63137, 71153, 81443, 95143, 114300, 143006, 190811, 286362, 572899, Integer.MAX_VALUE, -572899, -286362,
				-190811, -143006, -114300, -95143, -81443, -71153, -63137, -56712, -51445, -47046, -43314, -40107,
				-37320, -34874, -32708, -30776, -29042, -27474, -26050, -24750, -23558, -22460, -21445, -20503, -19626,
				-18807, -18040, -17320, -16642, -16003, -15398, -14825, -14281, -13763, -13270, -12799, -12348, -11917,
				-11503, -11106, -10723, -10355, -10000, -9656, -9325, -9004, -8692, -8390, -8097, -7812, -7535, -7265,
				-7002, -6745, -6494, -6248, -6008, -5773, -5543, -5317, -5095, -4877, -4663, -4452, -4244, -4040, -3838,
				-3639, -3443, -3249, -3057, -2867, -2679, -2493, -2308, -2125, -1943, -1763, -1583, -1405, -1227, -1051,
				-874, -699, -524, -349, -174};
	}
	
	/**
	 * The table-driven reflected CRC-32 that PNG chunks use. Callers pass the chunk type and data,
	 * so off points at the type and len is data length + 4.
	 */
	private static long crc32(byte[] buf, int off, int len)
	{
		if(crcTable == null)
		{
			crcTable = new int[256];
			
			for(int n = 0; n < 256; n ++)
			{
				int c = n;
				int k = 8;
				
				while(--k >= 0)
					if((c & 1) != 0)
						c = 0xedb88320 ^ (c >>> 1);
					else
						c = c >>> 1;
				
				crcTable[n] = c;
			}
		}
		
		int c = 0xffffffff;
		
		while(--len >= 0)
		{
			c = crcTable[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
		}
		
		// The final inversion, masked into a long so the 32-bit value reads as unsigned.
		return (c ^= 0xffffffff) & 0xffffffffL;
	}
	
	private static boolean patchPalette(byte[] buf, short[][] palette)
	{
		int c = 0;
		int offset = 0;
		int len = 0;
		long lcc = 0L;
		
		// Chunks start after the 8-byte signature. Each is a 4-byte length, a 4-byte type, the
		// data and a 4-byte CRC, so the step is 12 + len.
		for(int i = 8; i < buf.length; i += 8 + len + 4)
		{
			// Big-endian chunk length. The top byte is left sign-extended, which is harmless for
			// lengths below 2^31.
			len = (buf[i + 0] << 24) + ((buf[i + 1] & 0xff) << 16) + ((buf[i + 2] & 0xff) << 8) + (buf[i + 3] & 0xff);
			
			if(buf[i + 4] == 'P' && buf[i + 5] == 'L'
				&& buf[i + 6] == 'T' && buf[i + 7] == 'E')
			{
				c = i + 8;
				offset = 0;
				
				for(int j = 0; j < palette.length; j ++)
				{
					// PLTE entries are 3 bytes of RGB, so index n starts 3n bytes into the data.
					offset = c + (palette[j][0] * 3);
					
					buf[offset]		=	(byte) (palette[j][1] & 255);
					buf[offset + 1]	=	(byte) (palette[j][2] & 255);
					buf[offset + 2]	=	(byte) (palette[j][3] & 255);
				}
				
				// The CRC must cover the rewritten bytes; a decoder that checks chunk CRCs would
				// otherwise reject the image.
				lcc = crc32(buf, i + 4, len + 4);
				offset = i + 8 + len;
				buf[offset] = (byte) ((lcc & 0xff000000L) >> 24);
				buf[offset + 1] = (byte) ((lcc & 0xff0000L) >> 16);
				buf[offset + 2] = (byte) ((lcc & 0xfff00L) >> 8);
				buf[offset + 3] = (byte) ((lcc & 0xff) >> 0);
				
				// Only the first PLTE chunk is patched. false means none was found and buf is
				// unchanged.
				return true;
			}
		}
		
		return false;
	}
	
	// each palette entry packs index, red, green and blue bytes from high to low
	public static boolean recolorPng(byte[] png, int[] palette)
	{
		// Example: 0x05FF8000 unpacks to index 5, red 255, green 128, blue 0.
		short[][] p = new short[palette.length][ 4];
		
		for(int i = 0; i < palette.length; i ++)
		{
			p[i][ 0] = (short) ((palette[i] >> 24) & 255);
			p[i][ 1] = (short) ((palette[i] >> 16) & 255);
			p[i][ 2] = (short) ((palette[i] >> 8) & 255);
			p[i][ 3] = (short) (palette[i] & 255);
		}
		
		return patchPalette(png, p);
	}
	
	/**
	 * A failed read prints its trace and leaves that slot null, and reading carries on with the
	 * next slot. Each '¬' in a string becomes a newline.
	 */
	public static final String[] readStringArray(DataInputStream dis, int length)
	{
		String[] a = new String[length];
		
		for(int i = 0; i < length; i ++)
		{
			try
			{
				a[i] = replaceAll(dis.readUTF(), "\u00ac", "\n");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return a;
	}
	
	/**
	 * Deletes every existing record before adding one, so after success the store holds exactly
	 * the bytes of out. Any failure is printed and swallowed.
	 */
	public static void saveRecord(String name, ByteArrayOutputStream out)
	{
		try
		{
			RecordStore r = RecordStore.openRecordStore(name, true);
			RecordEnumeration en = r.enumerateRecords(null, null, false);
			
			while(en.hasNextElement())
				r.deleteRecord(en.nextRecordId());
			
			byte[] data = out.toByteArray();

			r.addRecord(data, 0, data.length);
			r.closeRecordStore();

			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first enumerated record, which after saveRecord is the only one. Any failure
	 * gives null, including a store that doesn't exist (it is not created) or an empty store where
	 * nextRecord throws.
	 */
	public static DataInputStream loadRecord(String name)
	{
		try
		{
			RecordStore r = RecordStore.openRecordStore(name, false);
			RecordEnumeration en = r.enumerateRecords(null, null, false);

			ByteArrayInputStream in = new ByteArrayInputStream(en.nextRecord());
			r.closeRecordStore();
			DataInputStream dis = new DataInputStream(in);

			return dis;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Empty text or an empty search returns the text unchanged. Otherwise each match's prefix and
	 * the replacement are appended, and the rest resumes after the match: replaceAll("a¬b", "¬",
	 * "\n") yields "a\nb".
	 */
	public static String replaceAll(String text, String search, String replace)
	{
		int i, sl;
		String rest = text;
		StringBuffer sb = new StringBuffer();

		if(rest.length() == 0)
			return rest;

		if((sl = search.length()) == 0)
			return rest;

	    while ((i = rest.indexOf(search)) != -1)
	    {
	    	if(i != 0)
	    		sb.append(rest.substring(0, i - sl + search.length()) + replace);
	    	else
	    		sb.append(replace);
	    		
	    	rest = rest.substring(i + sl);
	    }

	    sb.append(rest);

	    return sb.toString();
	}
	
}
