/*
 * Checks resource lookup, bitmap-font wrapping and record saving in the running host.
 * ResourceIndex is tested as loaded normally and as a second copy, defined by a class loader whose
 * streams return at most one byte per read or skip. Both copies must return the same bytes.
 * Wrapping is checked by the width each line reports and by where the text breaks. Saving twice
 * under one record name is checked by what loads back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Resources, fonts and the record store inside the host (images and RMS need it).
public class ResourcesTest {
	@BeforeClass
	public static void host() {
		Phone.start(null);
	}

	@Test
	public void indexFindsEachResourceAtItsOffset() throws Exception {
		ResourceIndex index = new ResourceIndex();
		String[] langs = { "ES", "EN", "FR", "DE", "IT" };
		String[] newGame = { "Nueva partida", "New game", "Nouvelle partie", "Neues Spiel", "Nuova partita" };
		for (int i = 0; i < langs.length; i++) {
			// Each language file is read as 80 strings; index 2 holds the translated new-game
			// label, and index 52 holds the same language name in every file.
			String[] s = PngUtil.readStringArray(index.openResource(langs[i] + ".dat"), 80);
			assertEquals(newGame[i], s[2]);
			assertEquals("Italiano", s[52]);
		}
		Image logo = index.loadImage("logo.png");
		assertEquals(96, logo.getWidth());
		assertEquals(24, logo.getHeight());
		Image arrows = index.loadImage("arrows.png");
		assertEquals(16, arrows.getWidth());
		// A name that is not in the index gives null.
		assertNull(index.openResource("missing.png"));
	}

	// A jar's stream may read and skip fewer bytes than asked: here every stream the index opens gives one a call.
	@Test
	public void indexReadsWholeResourcesFromAStreamThatGivesOneByteACall() throws Exception {
		ClassLoader trickling = new ClassLoader(ResourcesTest.class.getClassLoader()) {
			protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only ResourceIndex is defined in this loader; every other class, PngUtil
				// included, comes from the parent.
				if (!name.equals("unnamed.ResourceIndex")) return super.loadClass(name, resolve);
				Class c = findLoadedClass(name);
				// defineClass refuses to define one name twice in a loader, so an already defined
				// class is returned as it is.
				if (c != null) return c;
				try {
					// The class file is read through the parent, so its own bytes do not pass
					// through the one-byte streams.
					DataInputStream in = new DataInputStream(getParent().getResourceAsStream("unnamed/ResourceIndex.class"));
					byte[] b = new byte[in.available()];
					in.readFully(b);
					return defineClass(name, b, 0, b.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Giving at most one byte per call makes any read that expects a full
						// buffer come back short.
						return super.read(b, off, Math.min(len, 1));
					}

					public long skip(long n) throws IOException {
						return super.skip(Math.min(n, 1));
					}
				};
			}
		};
		// This copy is a distinct class from ResourceIndex, so its methods are reached only
		// through reflection.
		Class type = trickling.loadClass("unnamed.ResourceIndex");
		Object index = type.newInstance();
		DataInputStream in = (DataInputStream) type.getMethod("openResource", new Class[] { String.class }).invoke(index, new Object[] { "EN.dat" });
		assertEquals("New game", PngUtil.readStringArray(in, 80)[2]);
		Method read = type.getDeclaredMethod("readResource", new Class[] { String.class });
		read.setAccessible(true);
		Method whole = ResourceIndex.class.getDeclaredMethod("readResource", new Class[] { String.class });
		whole.setAccessible(true);
		// The normally loaded index's bytes for logo.png are the reference; the trickling copy
		// must return exactly the same array.
		assertArrayEquals((byte[]) whole.invoke(new ResourceIndex(), new Object[] { "logo.png" }), (byte[]) read.invoke(index, new Object[] { "logo.png" }));
	}

	@Test
	public void fontWrapsLinesWithinTheWidthAndAtNewlines() {
		BitmapFont font = new BitmapFont(new ResourceIndex().openResource("small.bin"), null);
		char[] text = "Crush cars for points and drive on\nnext".toCharArray();
		// Each row from wrapLines holds one line's start index, its inclusive end index and its
		// width.
		short[][] lines = font.wrapLines(text, 60);
		assertTrue(lines.length >= 3);
		for (int i = 0; i < lines.length; i++) {
			assertTrue("line " + i + " is " + lines[i][2] + " wide", lines[i][2] <= 60);
		}
		// The end index is inclusive, hence the + 1 in the length; the newline itself is left out
		// of the last line.
		String last = new String(text, lines[lines.length - 1][0], lines[lines.length - 1][1] - lines[lines.length - 1][0] + 1);
		assertEquals("next", last);
		// A short text without a newline stays on one line.
		assertEquals(1, font.wrapLines("one".toCharArray(), 60).length);
	}

	@Test
	public void recordSavedIsLoadedBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF("3#1#");
		PngUtil.saveRecord("testRecord", bytes);
		bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF("4#2#");
		PngUtil.saveRecord("testRecord", bytes);
		DataInputStream in = PngUtil.loadRecord("testRecord");
		// Saving under an existing name replaces its data; no second record is added.
		assertEquals("the last save replaces the record", "4#2#", in.readUTF());
		assertNull(PngUtil.loadRecord("noSuchRecord"));
	}
}
