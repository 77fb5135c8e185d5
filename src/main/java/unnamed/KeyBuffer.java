/*
 * A circular queue of 50 key events: press and release enqueue them, and nextChar drains them.
 * Each event is a type (0 for press, 1 for release) and a char. Keypad keys become '0'–'9', '*'
 * and '#', and the listed navigation codes become small control values. The public methods are
 * synchronized, so an input thread and a reader can share one buffer. enqueue never consults
 * readIndex, so more than 50 unread events overwrite the oldest ones.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyBuffer
{
	private byte[] eventTypes;
	private char[] keys;

	/**
	 * Equal indices can mean empty or full, so hasNext tells the two apart.
	 */
	private int readIndex, writeIndex = 0;

	public int eventType;

	private char keyChar;

	public boolean hasNext;

	public KeyBuffer()
	{
		eventTypes = new byte[50];
		keys = new char[50];

		readIndex = 0;
		hasNext = false;
	}

	/**
	 * Sets eventType to the type of the event returned. When the queue is empty it returns 0xffff
	 * and leaves eventType unchanged.
	 */
	public final synchronized char nextChar()
	{
		if(hasNext)
		{
			eventType = eventTypes[ readIndex];
			keyChar = keys[ readIndex];
			readIndex++;
			
			if(readIndex == 50) readIndex = 0;

			hasNext = readIndex != writeIndex;

			return keyChar;
		}
		else
			return (char)0xffff;
	}

	/**
	 * Drops all pending events by moving the read position up to the write position.
	 */
	public final synchronized void reset()
	{
		readIndex = writeIndex;
		hasNext = false;
	}

	private void enqueue(byte type, char key)
	{
		keys[ writeIndex] = key;
		eventTypes[ writeIndex] = type;

		writeIndex++;
		
		if(writeIndex == 50) writeIndex = 0;
		hasNext = true;
	}

	public final synchronized void press(int keyCode)
	{
		char key;
		int keypadIndex;

		keypadIndex = digitOf(keyCode);
		if(keypadIndex != -1)
			enqueue((byte) 0, "0123456789*#".charAt(keypadIndex));
		else if((key = specialOf(keyCode)) != 0xffff)
			enqueue((byte) 0, key);
	}

	public final synchronized void release(int keyCode)
	{
		char key;
		int keypadIndex;

		keypadIndex = digitOf(keyCode);
		if(keypadIndex != -1)
			enqueue((byte) 1, "0123456789*#".charAt(keypadIndex));
		else if((key = specialOf(keyCode)) != 0xffff)
		{
			enqueue((byte) 1, key);
		}
	}

	/**
	 * Returns an index into "0123456789*#", or -1 for any other code.
	 */
	private static int digitOf(int keyCode)
	{
		switch(keyCode)
		{
		case Canvas.KEY_NUM0:
			return 0;


		case Canvas.KEY_NUM1:
			return 1;


		case Canvas.KEY_NUM2:
			return 2;


		case Canvas.KEY_NUM3:
			return 3;


		case Canvas.KEY_NUM4:
			return 4;


		case Canvas.KEY_NUM5:
			return 5;


		case Canvas.KEY_NUM6:
			return 6;


		case Canvas.KEY_NUM7:
			return 7;


		case Canvas.KEY_NUM8:
			return 8;


		case Canvas.KEY_NUM9:
			return 9;



		case Canvas.KEY_STAR:
			return 10;
		case Canvas.KEY_POUND:
			return 11;


		default:
			return -1;
		}
	}

	// Maps device navigation key codes (both signs) to control codes
	private static char specialOf(int keyCode)
	{
		switch(keyCode)
		{
		case -1:
		case 1:
			return 5;


		case -21:
		case 21:
			return 0;


		case -22:
		case 22:
			return 1;


		case -20:
		case 20:
			return 2;


		case -2:
		case 2:
			return 3;


		case -5:
		case 5:
			return 4;


		case -6:
		case 6:
			return 6;


		case -8:
			return 7;


		default:
			return (char)0xffff;
		}
	}
}
