/*
 * Builds minimal PNG files in memory to check two things. recolorPng must rewrite a palette entry
 * in place and recompute the PLTE chunk's CRC. PngUtil.replaceAll must substitute every occurrence
 * of a token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;

import org.junit.Test;

public class PngUtilTest {
	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		// Chunk layout as PNG requires: a 4-byte big-endian length, the type, the data, then a
		// CRC32 over the type plus the data.
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	// signature, IHDR, a PLTE of the given colours, IEND
	private static byte[] png(byte[] palette) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// The IHDR is for a 1x1 image with bit depth 8 and colour type 3, which is indexed colour,
		// so the image carries a palette.
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0 });
		if (palette != null) chunk(out, "PLTE", palette);
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	@Test
	public void recolorPatchesThePaletteEntryAndItsCrc() throws Exception {
		byte[] png = png(new byte[] { 1, 2, 3, 4, 5, 6 });
		// The int packs the palette index in its top byte and the RGB in the low three bytes:
		// 0x01C8A0F0 sets entry 1 to C8 A0 F0.
		assertTrue(PngUtil.recolorPng(png, new int[] { 0x01C8A0F0 }));
		// PLTE starts after the 8-byte signature and the 25-byte IHDR chunk (4 length, 4 type, 13
		// data, 4 CRC); its data starts 8 bytes later, with entry n at offset 3n.
		int plte = 8 + 25;
		assertEquals(6, png[plte + 3]);
		assertEquals((byte) 0xC8, png[plte + 8 + 3]);
		assertEquals((byte) 0xA0, png[plte + 8 + 4]);
		assertEquals((byte) 0xF0, png[plte + 8 + 5]);
		assertEquals("entry 0 stays", 1, png[plte + 8]);
		CRC32 crc = new CRC32();
		// The CRC covers the 4 type bytes and the 6 palette bytes, and is stored big-endian right
		// after them at plte + 14.
		crc.update(png, plte + 4, 4 + 6);
		long stored = ((png[plte + 14] & 0xffL) << 24) | ((png[plte + 15] & 0xffL) << 16) | ((png[plte + 16] & 0xffL) << 8) | (png[plte + 17] & 0xffL);
		assertEquals(crc.getValue(), stored);

		assertFalse("no palette, nothing to patch", PngUtil.recolorPng(png(null), new int[] { 0x00FFFFFF }));
	}

	@Test
	public void replaceAllReplacesEveryOccurrence() {
		assertEquals("Serial LQ / LQ", PngUtil.replaceAll("Serial $SRL$ / $SRL$", "$SRL$", "LQ"));
		assertEquals("1.0 first", PngUtil.replaceAll("$V$ first", "$V$", "1.0"));
		assertEquals("none here", PngUtil.replaceAll("none here", "$V$", "x"));
		assertEquals("", PngUtil.replaceAll("", "$V$", "x"));
		assertEquals("a\nb", PngUtil.replaceAll("a\u00acb", "\u00ac", "\n"));
	}
}
