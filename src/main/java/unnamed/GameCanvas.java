/*
 * Runs the whole game as one Canvas-based state machine. run() loops, calling updateState() to
 * advance the integer state field and then repainting, and paint() picks a Renderer draw call for
 * that same state. keyPressed and keyReleased only queue keys in a KeyBuffer. The loop thread
 * drains them in processInput, handleMenuKeys or processKeyEvents, depending on the state. Menus
 * are arrays taken from the loaded language table and matched by text, so strings must be loaded
 * before setMenu runs. Progress and the chosen language are stored as '#'-delimited strings in two
 * records through PngUtil, and a table of ranking totals judges each finished race.
 */
package unnamed;

import com.raldania.monsterjam.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	/**
	 * Set by matchCheat and matchBonusCheat from main-menu keys. cheatUnlocked together with
	 * skipPending lets a race result be recorded as a win. bonusUnlocked fills every item count
	 * with 999 when the items screen opens.
	 */
	public boolean cheatUnlocked = false;
	public boolean bonusUnlocked = false;
	/**
	 * Number of keys of each sequence matched so far; each is reset to 0 on a mismatch or after a
	 * full match.
	 */
	public byte cheatIndex = 0;
	public byte bonusIndex = 0;
	public boolean skipPending = false;
	private int language = -1;
	private boolean runFlag;
	/**
	 * Loop time in ms, taken as currentTimeMillis minus lastTick at the top of each run()
	 * iteration. The splash and intro checks compare it against absolute timestamps such as
	 * splashEnd and introStart.
	 */
	public long frameTime;
	private long lastTick;
	public Stopwatch session = null;
	public int score = 0;
	public int health = 100;
	public int[] raceItems;
	public int[] careerItems;
	public int levelsCompleted;
	public String[] bestTimes;
	public int[] bestScores;
	/**
	 * Current screen code, read by updateState and paint. returnState remembers which screen a
	 * shared screen (exit confirmation, language list, text page) goes back to, and the value 3
	 * marks the first-run language prompt.
	 */
	public int state;
	public int returnState;
	public KeyBuffer input;
	public Renderer renderer;
	private GameMIDlet midlet;
	private long splashEnd = 0L;
	public long gameStart = 0L;
	public long introStart;
	public long pauseStart;
	public int[] xPolyBuf = new int[5];
	public int[] yPolyBuf = new int[5];
	public Random random = null;
	public Display display = null;
	public String moreGamesUrl = null;
	public boolean hasMoreGames = false;
	public Car car = null;
	public byte mode = -1;
	public int selectedTruck = -1;
	public String levelName = "";
	public boolean reviewPending = false;
	public boolean finished = false;
	public int unlockedLevels = 0;
	public byte selectedLevel = 1;
	/**
	 * Shared selection index. It is the highlighted row in menus, a 0-based truck index in state
	 * 7, a 1-based level number in state 12, and the language index 0-4 that loadStrings reads.
	 */
	public int cursor = 1;
	/**
	 * Row count of the current list. With scrollOffset and visibleRows it defines the window that
	 * processInput keeps the cursor inside.
	 */
	public int itemCount;
	public int scrollOffset = 0;
	public int visibleRows;
	public String headerText;
	public String footerText;
	private boolean upHeld = false;
	private boolean downHeld = false;
	public int holdTicks = 0;
	/**
	 * Per-intro sparkle data with 80 entries each: blinkPositions holds x,y pairs, and only the
	 * even slots of blinkTimes are used, one timestamp per pair.
	 */
	public long[] blinkTimes;
	public int[] blinkPositions;
	public String[] strings;
	public String[] menuItems;
	/**
	 * Upper bound used when a single race picks its starting level at random; 1 forces level 1. It
	 * is also stored in the progress record.
	 */
	public byte maxSelectable = 1;
	public boolean vibrateOn = false;
	/**
	 * Set by loadProgress. It is true only when a record parsed fully and did not hold both
	 * selectedTruck 0 and unlockedLevels 0, the values written after the ending.
	 */
	private boolean hasSavedProgress = false;
	/**
	 * Ten rows of {id, four component scores, total}. initRanking overwrites every value and
	 * judgePlayer writes the player's scores into the row at index 9. sortRanking then reorders
	 * whole rows by column 5, so column 0 tells which row ended where.
	 */
	public byte[][] ranking = new byte[][] {
	      { 0, 1, 1, 1, 1, 4 }, 
	      { 1, 2, 2, 2, 2, 8 }, 
	      { 2, 3, 3, 3, 3, 12 }, 
	      { 3, 4, 4, 4, 4, 16 }, 
	      { 4, 5, 5, 5, 5, 20 }, 
	      { 5, 6, 6, 6, 6, 24 }, 
	      { 6, 7, 7, 7, 7, 28 }, 
	      { 7, 8, 8, 8, 8, 32 }, 
	      { 8, 9, 9, 9, 9, 36 }, 
	      { 9, 10, 10, 10, 10, 40 } };
	/**
	 * Read position of readToken inside a saved record string; it must be set to 0 before the
	 * first token of each record.
	 */
	public int parseIndex;

	public GameCanvas(GameMIDlet midlet) {
	    // The renderer must exist before loadStrings, which opens the language file through
	    // renderer.resources. cursor still holds its initial 1 here, so EN.dat is loaded until a
	    // saved or chosen language replaces it. The game then waits in state 2 until splashEnd,
	    // three seconds later.
	    setFullScreenMode(true);
	    this.midlet = midlet;
	    this.renderer = new Renderer(this);
	    this.input = new KeyBuffer();
	    this.random = new Random(System.currentTimeMillis());
	    this.renderer.show(32);
	    this.renderer.show(8);
	    this.state = 1;
	    this.renderer.setScene(1);
	    this.renderer.show(0);
	    loadMoreGamesUrl();
	    loadStrings();
	    this.display = Display.getDisplay(midlet);
	    this.state = 2;
	    this.splashEnd = System.currentTimeMillis() + 3000L;
	    this.gameStart = System.currentTimeMillis();
	  }

	
	private void loadMoreGamesUrl() {
		// Reads an application property. A value longer than five characters enables an extra
		// main-menu entry that opens it with platformRequest; null, a short value or an exception
		// leaves the entry off.
		try {
			moreGamesUrl = this.midlet.getAppProperty("URL_ECAP_GMG");
			if ((null != moreGamesUrl) && (moreGamesUrl.length() > 5)) {
				hasMoreGames = true;
				System.out.println("MoreGames Enabled -> '" + moreGamesUrl + "'");
			} else {
				System.out.println("MoreGames DISABLED");
			}
		} catch (Exception e) {
			System.out.println("MoreGames DISABLED");
			moreGamesUrl = null;
			hasMoreGames = false;
		}
	}

	private void loadStrings() {
		// Picks the file by cursor (0 ES, 1 EN, 2 FR, 3 DE, 4 IT) and reads 80 entries, so cursor
		// must hold a language index when this is called. The old table is dropped and gc
		// requested first so it can be collected before the new one is read.
		strings = null;
		System.gc();
		if (cursor == 0)
			strings = PngUtil.readStringArray(this.renderer.resources.openResource("ES.dat"), 80);
		else if (cursor == 1)
			strings = PngUtil.readStringArray(this.renderer.resources.openResource("EN.dat"), 80);
		else if (cursor == 2)
			strings = PngUtil.readStringArray(this.renderer.resources.openResource("FR.dat"), 80);
		else if (cursor == 3)
			strings = PngUtil.readStringArray(this.renderer.resources.openResource("DE.dat"), 80);
		else if (cursor == 4)
			strings = PngUtil.readStringArray(this.renderer.resources.openResource("IT.dat"), 80);
		// Entry 24 has placeholders, filled here with a fixed serial and the MIDlet-Version
		// property, and entry 25 gets entry 79 appended. These run on every reload, so they must
		// stay after the file read.
		strings[24] = PngUtil.replaceAll(strings[24], "$SRL$", "LQMC65001");
		strings[24] = PngUtil.replaceAll(strings[24], "$VERSION$", this.midlet.getAppProperty("MIDlet-Version"));
		strings[25] = strings[25] + strings[79];
	}
	  
	public final void setMenu(int paramInt) {
		// Builds the item list for a menu id: 0 main menu (state 5), 1 options (state 6), 2 the
		// state 11 submenu, 3 language list (state 22), 4 the state 23 menu. setItemCount resets
		// cursor and scrollOffset to 0, so a caller that wants to keep a position must set cursor
		// afterwards, as the vibration toggle does.
		switch (paramInt) {
		case 2:
			this.menuItems = new String[] { 
					this.strings[15],
					this.strings[14],
					this.strings[36], 
					this.strings[11] };
			setItemCount(this.menuItems.length);
			this.headerText = this.strings[10];
			this.footerText = null;
			break;
		case 1:
			// The vibration entry embeds its current on or off text, which is why processInput
			// finds it with indexOf rather than equals.
			this.menuItems = new String[] { 
					this.strings[32] + " " + (vibrateOn ? this.strings[21]: this.strings[22]),
					this.strings[47], 
					this.strings[23], 
					this.strings[11] };
			setItemCount(this.menuItems.length);
			this.headerText = this.strings[10];
			this.footerText = null;
			break;
		case 0:
			// The platformRequest entry is listed only when hasMoreGames is set. Actions are
			// chosen by comparing text, not position, so the other entries still work when it is
			// absent.
			if (hasMoreGames) {
				this.menuItems = new String[] { 
						this.strings[2], 
						this.strings[3], 
						this.strings[4], 
						this.strings[9], 
						this.strings[6], 
						this.strings[7] };
			} else {
				this.menuItems = new String[] { 
						this.strings[2], 
						this.strings[3], 
						this.strings[4], 
						this.strings[6], 
						this.strings[7] };
			}
			setItemCount(this.menuItems.length);
			this.headerText = this.strings[10];
			this.footerText = null;
			break;
		case 3:
			// With returnState 3 (the first-run prompt) the list has only the five languages and
			// no back entry; otherwise a sixth row returns to options. Rows 0-4 must follow the
			// file order in loadStrings because the cursor is used directly as the language index.
			if (returnState != 3) {
				this.menuItems = new String[] { 
						this.strings[48], 
						this.strings[49], 
						this.strings[50], 
						this.strings[51], 
						this.strings[52], 
						this.strings[11] };
			} else {
				this.menuItems = new String[] { 
						this.strings[48], 
						this.strings[49], 
						this.strings[50], 
						this.strings[51], 
						this.strings[52] };
			}
			setItemCount(this.menuItems.length);
			this.headerText = this.strings[10];
			this.footerText = null;
			break;
		case 4:
			this.menuItems = new String[] { 
					this.strings[15], 
					this.strings[78],
					this.strings[32] + " " + (vibrateOn ? this.strings[21]: this.strings[22]),
					this.strings[23], 
					this.strings[54] };
			setItemCount(this.menuItems.length);
			this.headerText = this.strings[10];
			this.footerText = null;
		default  :
		}
	}

	private void updateGame() {
		processInput();
	}

	// Advances through the key sequence; a complete match sets cheatUnlocked.
	private void matchCheat(char keyChar) {
		// A wrong key resets progress to 0 and is not tested again as the first key of a new
		// attempt. The length check runs after either branch, though only a match can reach the
		// full length.
		if (keyChar == "080684".charAt(this.cheatIndex))
			this.cheatIndex = (byte)(this.cheatIndex + 1);
		else
		  this.cheatIndex = 0;
		  if (this.cheatIndex == "080684".length()) {
		    this.cheatUnlocked = true;
		    this.cheatIndex = 0;
		  }
	}

	// Advances through the key sequence; a complete match sets bonusUnlocked.
	private void matchBonusCheat(char keyChar) {
		if (keyChar == "8378464".charAt(this.bonusIndex))
			this.bonusIndex = (byte)(this.bonusIndex + 1);
		else
			this.bonusIndex = 0;
		// A full match also sets maxSelectable to 1, so a later single race starts at level 1.
		if (this.bonusIndex == "8378464".length()) {
			this.bonusUnlocked = true;
			this.bonusIndex = 0;
			this.maxSelectable = 1;
		}
	}

	private void processInput()
	{
	  // Drains every queued key for the states updateState routes here. The item under the cursor
	  // is read first, except in states 7, 12 and 25, where cursor is a truck, level or scroll
	  // index rather than a menu row. Entries with eventType 1 are skipped, so only the other
	  // event type acts.
	  while (this.input.hasNext)
	  {
	    char keyChar = this.input.nextChar();
	    String selected = null;
	    if ((this.state != 7) && (this.state != 12) && (this.state != 25)) {
	    	selected = this.menuItems[this.cursor];
	    }
	    if (this.input.eventType == 1) {
	    	continue;
	    }
	    // The cheat matchers see main-menu keys before normal handling, so typing a sequence also
	    // moves the menu cursor.
	    if (this.state == 5) {
	    	matchCheat(keyChar);
	    	matchBonusCheat(keyChar);
	    }
	    switch (keyChar) {
	    case '\001':
	    	// Back key: leaves truck selection or level selection for the main menu; in other
	    	// states it does nothing here.
	    	if (this.state == 7) {
	    		this.cursor = 0;
	    		this.scrollOffset = 0;
	    		setMenu(0);
	    		this.state = 5;
	    		this.renderer.hide(11);
	    		this.renderer.hide(12);
	    		this.renderer.hide(13);
	    		this.renderer.hide(31);
	    		this.renderer.hide(34);
	    	} else if (this.state == 12) {
	    		this.state = 1;
	    		this.renderer.setScene(5);
	    		this.renderer.hide(7);
	    		this.renderer.show(5);
	    		this.renderer.show(6);
	    		this.renderer.show(10);
	    		this.renderer.show(9);
	    		setMenu(0);
	    		this.state = 5;
	    	} break; 
	    case '\005':
	    case '2':
	    	// Moves the cursor up, and the window scrolls with it when it sits on the first
	    	// visible row. States 7 and 12 ignore vertical keys because those screens use left and
	    	// right.
	    	if ((this.state == 7) || (this.state == 12)) {
	    	}
	    	else if (this.cursor > 0) {
	    		if (this.cursor == this.scrollOffset) {
	    			this.scrollOffset -= 1;
	    		}
	    		this.cursor -= 1;
	    	}
	    	break;
	    case '\006':
	    case '8':
	    	if ((this.state == 7) || (this.state == 12)) {
	    	}
	    	else if (this.cursor < this.itemCount - 1) {
	    		// Scrolls once the cursor is on the last visible row. With 8 rows and scrollOffset
	    		// 0, pressing down at cursor 7 gives scrollOffset 1 and cursor 8.
	    		if (this.cursor >= this.scrollOffset + this.visibleRows - 1) {
	    			this.scrollOffset += 1;
	    		}
	    		this.cursor += 1;
	    	}
	    	break;
	    case '\003':
	    case '4':
	    	// Truck selection runs from 0 to Car.truckSpeeds.length-1. Level selection runs from 1
	    	// to unlockedLevels and mirrors the cursor into selectedLevel.
	    	if (this.state == 7) {
	    		if (this.cursor > 0) this.cursor -= 1;
	    	} else if ((this.state == 12) && 
	    			(this.cursor > 1)) {
	    		this.cursor -= 1;
	    		this.selectedLevel = ((byte)this.cursor);
	    	}
	    	break;
	    case '\004':
	    case '6':
	    	if (this.state == 7) {
	    		if (this.cursor < Car.truckSpeeds.length - 1) this.cursor += 1;
	    	} else if ((this.state == 12) && 
	    			(this.cursor < this.unlockedLevels)) {
	    		this.cursor += 1;
	    		this.selectedLevel = ((byte)this.cursor);
	    	}
	    	break;
	    default:
	    	break;
	    case '\0':
	    case '\002':
	    case '5':
	    	// Select key: the action depends on the state and, in menus, on which string the
	    	// highlighted item equals.
	    	if (this.state == 5) {
	    		// First main-menu entry: loads any saved progress. With none, it starts a fresh
	    		// mode 1 game at level 1 with zeroed items and the intro screen; otherwise it
	    		// opens the state 11 submenu.
	    		if (selected.equals(this.strings[2])) {
	    			loadProgress();
	    			if (!hasSavedProgress) {
	    				this.state = 1;
	    				this.renderer.setScene(7);
	    				this.renderer.show(11);
	    				this.renderer.show(12);
	    				this.renderer.show(13);
	    				this.renderer.show(34);
	    				this.renderer.show(15);
	    				this.renderer.show(14);
	    				this.renderer.show(16);
	    				this.renderer.show(31);
	    				this.cursor = 0;
	    				this.introStart = System.currentTimeMillis();
	    				// Seeds the intro sparkles. The remainder of a random int by the sprite
	    				// width, halved, can be negative or positive, so x lands within half a
	    				// width either side of 66. y lands within a quarter height of 36.
	    				this.blinkTimes = new long[80];
	    				this.blinkPositions = new int[80];
	    				this.state = 24;
	    				Renderer.animTick = 0;
	    				this.renderer.hintShown = false;
	    				for (int i = 0; i < this.blinkPositions.length; i += 2) {
	    					this.blinkTimes[i] = System.currentTimeMillis();
	    					this.blinkPositions[i] = (51 - this.random.nextInt() % this.renderer.blinkSprite.getWidth() / 2 + 15);
	    					this.blinkPositions[(i + 1)] = (46 - this.random.nextInt() % this.renderer.blinkSprite.getHeight() / 4 - 10);
	    				}
	    				this.unlockedLevels = 1;
	    				this.careerItems = new int[Renderer.itemKinds];
	    				// Best times and scores are allocated only when absent, so starting a new
	    				// game keeps records already held in memory.
	    				if (this.bestTimes == null) {
	    					this.bestTimes = new String[10];
	    					this.bestScores = new int[10];
	    				}
	    				this.levelsCompleted = 0;
	    				this.mode = 1;
	    			}
	    			else {
	    				setMenu(2);
	    				this.state = 11;
	    			}
	    		} else if (selected.equals(this.strings[3])) {
	    			// Second main-menu entry: opens the same intro as a single race (mode 2),
	    			// without resetting career items or best records.
	    			this.state = 1;
	    			this.renderer.setScene(6);
	    			this.renderer.show(11);
	    			this.renderer.show(12);
	    			this.renderer.show(13);
	    			this.renderer.show(34);
	    			this.renderer.show(16);
	    			this.renderer.show(31);
	    			this.cursor = 0;
	    			this.introStart = System.currentTimeMillis();
	    			this.blinkTimes = new long[80];
	    			this.blinkPositions = new int[80];
	    			this.state = 24;
	    			Renderer.animTick = 0;
	    			this.renderer.hintShown = false;
	    			for (int i = 0; i < this.blinkPositions.length; i += 2) {
	    				this.blinkTimes[i] = System.currentTimeMillis();
	    				this.blinkPositions[i] = (51 - this.random.nextInt() % this.renderer.blinkSprite.getWidth() / 2 + 15);
	    				this.blinkPositions[(i + 1)] = (46 - this.random.nextInt() % this.renderer.blinkSprite.getHeight() / 4 - 10);
	    			}
	    			// The starting level is random in 1..maxSelectable-1. For example,
	    			// maxSelectable 5 gives abs(r % 4) + 1, that is 1 to 4, and any value of 1 or
	    			// less gives level 1.
	    			if (this.maxSelectable > 1)
	    				this.unlockedLevels = (Math.abs(this.random.nextInt() % (this.maxSelectable - 1)) + 1);
	    			else {
	    				this.unlockedLevels = 1;
	    			}
	    			this.mode = 2;
	    		} else if (selected.equals(this.strings[4])) {
	    			setMenu(1);
	    			this.state = 6;
	    			this.returnState = 5;
	    		} else if (selected.equals(this.strings[9])) {
	    			// A failing platformRequest is ignored and the menu stays open.
	    			try {
	    				this.midlet.platformRequest(this.moreGamesUrl);
	    			} catch (Exception e) { }
	    		} else if (selected.equals(this.strings[6])) {
	    			// Opens the scrolling text page (state 8); processKeyEvents returns it
	    			// straight to the main menu.
	    			this.scrollOffset = 0;
	    			this.state = 8;
	    			this.headerText = null;
	    			this.footerText = this.strings[11];
	    		} else if (selected.equals(this.strings[7])) {
	    			// Exit confirmation. returnState 5 tells handleMenuKeys to quit on confirm and
	    			// to return to the main menu on back.
	    			this.returnState = 5;
	    			this.state = 13;
	    			this.headerText = this.strings[12];
	    			this.footerText = this.strings[13];
	    		}
	    	} else if (this.state == 11) {
	    		// State 11 first entry keeps what loadProgress read (unlockedLevels,
	    		// selectedTruck, items) and only reruns the intro in mode 1.
	    		if (selected.equals(this.strings[15])) {
	    			this.state = 1;
	    			this.renderer.setScene(7);
	    			this.renderer.show(11);
	    			this.renderer.show(12);
	    			this.renderer.show(13);
	    			this.renderer.show(34);
	    			this.renderer.show(15);
	    			this.renderer.show(14);
	    			this.renderer.show(16);
	    			this.renderer.show(31);
	    			this.cursor = 0;
	    			this.introStart = System.currentTimeMillis();
	    			this.blinkTimes = new long[80];
	    			this.blinkPositions = new int[80];
	    			this.state = 24;
	    			Renderer.animTick = 0;
	    			this.renderer.hintShown = false;
	    			for (int i = 0; i < this.blinkPositions.length; i += 2) {
	    				this.blinkTimes[i] = System.currentTimeMillis();
	    				this.blinkPositions[i] = (51 - this.random.nextInt() % this.renderer.blinkSprite.getWidth() / 2 + 15);
	    				this.blinkPositions[(i + 1)] = (46 - this.random.nextInt() % this.renderer.blinkSprite.getHeight() / 4 - 10);
	    			}
	    			if (this.bestTimes == null) {
	    				this.bestTimes = new String[10];
	    				this.bestScores = new int[10];
	    			}
	    			this.mode = 1;
	    		}
	    		else if (selected.equals(this.strings[14])) {
	    			// Without saved progress this starts a fresh game directly. With progress it
	    			// asks for confirmation in state 27, whose confirm path in handleMenuKeys
	    			// performs the same reset.
	    			if (!hasSavedProgress) {
	    				this.state = 1;
	    				this.renderer.setScene(7);
	    				this.renderer.show(11);
	    				this.renderer.show(12);
	    				this.renderer.show(13);
	    				this.renderer.show(34);
	    				this.renderer.show(15);
	    				this.renderer.show(14);
	    				this.renderer.show(16);
	    				this.renderer.show(31);
	    				this.cursor = 0;
	    				this.introStart = System.currentTimeMillis();
	    				this.blinkTimes = new long[80];
	    				this.blinkPositions = new int[80];
	    				this.state = 24;
	    				Renderer.animTick = 0;
	    				this.renderer.hintShown = false;
	    				for (int i = 0; i < this.blinkPositions.length; i += 2) {
	    					this.blinkTimes[i] = System.currentTimeMillis();
	    					this.blinkPositions[i] = (51 - this.random.nextInt() % this.renderer.blinkSprite.getWidth() / 2 + 15);
	    					this.blinkPositions[(i + 1)] = (46 - this.random.nextInt() % this.renderer.blinkSprite.getHeight() / 4 - 10);
	    				}
	    				this.unlockedLevels = 1;
	    				this.mode = 1;
	    				this.careerItems = new int[Renderer.itemKinds];
	    				if (this.bestTimes == null) {
	    					this.bestTimes = new String[10];
	    					this.bestScores = new int[10];
	    				}
	    				this.levelsCompleted = 0;
	    			} else {
	    				this.state = 27;
	    				this.headerText = this.strings[12];
	    				this.footerText = this.strings[13];
	    			}
	    		} else if (selected.equals(this.strings[36])) {
	    			// The item screen needs careerItems even before any game has been started or
	    			// loaded.
	    			if (this.careerItems == null) {
	    				this.careerItems = new int[Renderer.itemKinds];
	    				this.levelsCompleted = 0;
	    			}
	    			if (this.bonusUnlocked) {
	    				for (int i = 0; i < Renderer.itemKinds; i++) {
	    					this.careerItems[i] = 999;
	    				}
	    			}
	    			this.renderer.show(19);
	    			this.state = 16;
	    			this.headerText = this.strings[10];
	    			this.footerText = null;
	    		}
	    		else if (selected.equals(this.strings[11])) {
	    			setMenu(0);
	    			this.state = 5;
	    		}
	    	}
	    	else if ((this.state == 6) || (this.state == 23)) {
	    		// Entries containing strings[8] have no action here.
	    		if (selected.indexOf(this.strings[8]) != -1) {
	    		}
	    		else if (selected.indexOf(this.strings[32]) != -1) {
	    			// Toggling rebuilds the list because the entry's text shows the setting.
	    			// setMenu resets the cursor, so it is moved back onto the vibration entry.
	    			// Turning vibration on vibrates once at once.
	    			this.vibrateOn = (!this.vibrateOn);
	    			if (this.vibrateOn)
	    				vibrate();
	    			if (this.state == 6) {
	    				setMenu(1);
	    				this.cursor = indexOfItem(this.menuItems, this.strings[32]);
	    			} else {
	    				setMenu(4);
	    				this.cursor = indexOfItem(this.menuItems, this.strings[32]);
	    			}
	    		} else if (selected.equals(this.strings[47])) {
	    			// Opens the language list from options. returnState 5 rather than 3 keeps the
	    			// back entry, and the list returns to options afterwards.
	    			setMenu(3);
	    			this.returnState = 5;
	    			this.state = 22;
	    		} else if (selected.equals(this.strings[23])) {
	    			// Opens a text page. returnState records 6 or 23 so processKeyEvents can go
	    			// back to whichever menu opened it.
	    			this.scrollOffset = 0;
	    			this.returnState = this.state;
	    			this.state = 9;
	    			this.headerText = null;
	    			this.footerText = this.strings[11];
	    		} else if (selected.equals(this.strings[11])) {
	    			setMenu(0);
	    			this.state = 5;
	    		} else if (selected.equals(this.strings[15])) {
	    			// Goes back to racing (state 4), clears the header and starts the session
	    			// timer again.
	    			this.state = 4;
	    			this.renderer.hide(10);
	    			this.renderer.hide(9);
	    			this.headerText = null;
	    			this.footerText = this.strings[1];
	    			this.session.start();
	    		} else if (selected.equals(this.strings[78])) {
	    			// Builds the level title by putting strings[68] into strings[39], then keeps
	    			// the text before or after its '/' at random, so strings[39] must contain a
	    			// '/'.
	    			this.levelName = PngUtil.replaceAll(this.strings[39], "$NAME$", this.strings[68]);
	    			if (Math.abs(this.random.nextInt() % 2) == 0)
	    				this.levelName = this.levelName.substring(0, this.levelName.indexOf("/"));
	    			else
	    				this.levelName = this.levelName.substring(this.levelName.indexOf("/") + 1, this.levelName.length());
	    			this.state = 1;
	    			this.renderer.setScene(7);
	    			this.renderer.hide(10);
	    			this.renderer.hide(9);
	    			this.renderer.hide(11);
	    			this.renderer.hide(12);
	    			this.renderer.hide(13);
	    			this.renderer.resetScene();
	    			// Restarts the current level from the pre-race screen (state 20) with a new
	    			// Stopwatch, zero score and full health for the truck.
	    			this.state = 20;
	    			this.session = new Stopwatch();
	    			this.session.accumulated = 0L;
	    			this.score = 0;
	    			// Health scales the truck's armour out of 7 to a percentage: armour 7 gives
	    			// 100, armour 4 gives 57. selectedTruck is 1-based, hence the -1.
	    			this.health = (Car.truckArmour[(this.selectedTruck - 1)] * 100 / 7);
	    			this.headerText = this.strings[10];
	    			this.footerText = null;
	    			// Top speed scales with the truck's speed rating in fifths of 10240: rating 5
	    			// gives 10240 and rating 3 gives 6144. Reverse uses half that base, 3072 for
	    			// rating 3.
	    			Car.maxSpeed = (10240L * Car.truckSpeeds[(this.selectedTruck - 1)] / 5L);
	    			Car.maxReverseSpeed = (5120L * Car.truckSpeeds[(this.selectedTruck - 1)] / 5L);
	    		} else if (selected.equals(this.strings[54])) {
	    			this.returnState = 23;
	    			this.state = 13;
	    			this.headerText = this.strings[12];
	    			this.footerText = this.strings[13];
	    		}
	    	} else if (this.state == 22) {
	    		// cursor must still hold the picked row when loadStrings runs, because setMenu
	    		// below resets it; that row then becomes the saved language. On first run there is
	    		// no back entry and the flow continues to the main menu.
	    		if (this.returnState == 3)
	    		{
	    			loadStrings();
	    			this.language = this.cursor;
	    			saveLanguage();
	    			setMenu(0);
	    			this.state = 5;
	    		} else {
	    			// From options, the back entry keeps the current language; any other row
	    			// reloads and saves it.
	    			if (!selected.equals(this.strings[11])) {
	    				loadStrings();
	    				this.language = this.cursor;
	    				saveLanguage();
	    			}
	    			setMenu(1);
	    			this.state = 6;
	    		}
	    	} else if (this.state == 12) {
	    		// Confirms level selection and starts selectedLevel in the pre-race state 20,
	    		// after hiding the menu layers.
	    		this.state = 1;
	    		this.renderer.setScene(8);
	    		this.renderer.hide(10);
	    		this.renderer.hide(9);
	    		this.renderer.hide(11);
	    		this.renderer.hide(12);
	    		this.renderer.hide(13);
	    		this.renderer.hide(15);
	    		this.renderer.hide(14);
	    		this.renderer.hide(34);
	    		this.renderer.resetScene();
	    		this.state = 20;
	    		this.session = new Stopwatch();
	    		this.session.accumulated = 0L;
	    		this.score = 0;
	    		this.health = (Car.truckArmour[(this.selectedTruck - 1)] * 100 / 7);
	    		this.headerText = this.strings[10];
	    		this.footerText = null;
	    		Car.maxSpeed = (10240L * Car.truckSpeeds[(this.selectedTruck - 1)] / 5L);
	    		Car.maxReverseSpeed = (5120L * Car.truckSpeeds[(this.selectedTruck - 1)] / 5L);
	    	} else {
	    		if (this.state != 7) {
	    			if (this.state == 25) {
	    				int skipScore = 0;
	    				// condA is a cheat skip before the last level. condB is a finished mode 1
	    				// race before level 10 whose id-9 row sorted into one of the three
	    				// highest-total slots (indices 7 to 9).
	    				boolean condA = this.cheatUnlocked && this.skipPending && this.selectedLevel < 10;
	    				boolean condB = this.finished && this.selectedLevel < 10 && (this.ranking[7][0] == 9 || this.ranking[8][0] == 9 || this.ranking[9][0] == 9) && this.mode == 1;
	    				if ((condA) || (condB)) {
	    					this.skipPending = false;
	    					this.state = 1;
	    					this.renderer.show(34);
	    					this.renderer.show(15);
	    					this.renderer.show(14);
	    					// Records a win: career items gain this race's pickups and
	    					// levelsCompleted goes up by one. Then the per-level best time and
	    					// best score are updated.
	    					addRaceItems();

	    					if(this.bestTimes[(this.selectedLevel-1)] == null){
	    						this.bestTimes[(this.selectedLevel-1)] = session.format(4);
	    					} else {	
	    						// Times are compared as numbers after each ':' becomes '0'. For
	    						// example "01:23" becomes 1023 and "00:59" becomes 59, and the
	    						// lower value becomes the stored best.
	    						if(Integer.parseInt(this.bestTimes[(this.selectedLevel-1)].replace(':','0')) > Integer.parseInt(session.format(4).replace(':','0'))){
	    							this.bestTimes[(this.selectedLevel-1)] = session.format(4);
	    						}	
	    					}
	    					if (this.score > this.bestScores[(this.selectedLevel-1)]) this.bestScores[(this.selectedLevel-1)] = this.score;

	    					// Winning on the newest unlocked level unlocks the next one; replaying
	    					// an older level does not. Progress is saved before returning to level
	    					// selection, with the cursor on the highest unlocked level.
	    					if (this.selectedLevel == unlockedLevels) unlockedLevels++;
	    					saveProgress();
	    					this.headerText = this.strings[10];
	    					this.footerText = this.strings[11];

	    					this.cursor = unlockedLevels;
	    					this.selectedLevel = ((byte)this.cursor);
	    					this.state = 12;
	    				} else {
	    					// A mode 1 race on levels 1 to 10 that does not qualify returns to
	    					// level selection without recording anything.
	    					if (!(this.cheatUnlocked && this.skipPending) && selectedLevel <= 10 && mode == 1 && !(finished && (ranking[7][0] == 9 || ranking[8][0] == 9 || ranking[9][0] == 9))) {
	    						this.state = 1;
	    						this.renderer.show(34);
	    						this.renderer.show(15);
	    						this.renderer.show(14);
	    						this.headerText = this.strings[10];
	    						this.footerText = this.strings[11];

	    						this.cursor = unlockedLevels;
	    						this.selectedLevel = ((byte)this.cursor);
	    						this.state = 12;
	    					}
	    					else if ((this.cheatUnlocked && this.skipPending) || !(selectedLevel <= 10) || mode != 1 || finished && (ranking[7][0] == 9 || ranking[8][0] == 9 || ranking[9][0] == 9)) {
	    						// A cheat skip on any level, or a qualifying mode 1 finish of
	    						// level 10, is recorded and leads to the ending in state 18.
	    						// Anything else, such as a single race without a skip, goes back
	    						// to the main menu.
	    						if ((this.cheatUnlocked && this.skipPending) || (finished && selectedLevel == 10 && (ranking[7][0] == 9 || ranking[8][0] == 9 || ranking[9][0] == 9) && mode == 1)) {
	    							this.skipPending = false;
	    							addRaceItems();
	    							if (this.bestTimes[(this.selectedLevel-1)] == null){
	    								this.bestTimes[(this.selectedLevel-1)] = session.format(4);
	    							} else {  
	    								if (Integer.parseInt(this.bestTimes[(this.selectedLevel-1)].replace(':','0')) > Integer.parseInt(session.format(4).replace(':','0'))){
	    									this.bestTimes[(this.selectedLevel-1)] = session.format(4);
	    								}     	 
	    							}
	    							if (this.score > this.bestScores[(this.selectedLevel-1)]) this.bestScores[(this.selectedLevel-1)] = this.score;
	    							saveProgress();
	    							this.car.reset();
	    							this.state = 18;
	    							this.renderer.hide(34);
	    							this.headerText = this.strings[10];
	    							this.footerText = null;
	    						} else {
	    							this.state = 1;
	    							this.renderer.hide(34);
	    							this.renderer.setScene(1);
	    							this.renderer.show(10);
	    							setMenu(0);
	    							this.renderer.clearMessages();
	    							this.state = 5;
	    						}
	    					}
	    				}
	    			}
	    		} else {
	    			// Reached in truck selection (state 7): select confirms the truck through
	    			// checkLevelTimeout.
	    			checkLevelTimeout();
	    			this.headerText = this.strings[10];
	    			this.footerText = null;
	    		}
	    	}
	    	break;
	    }
	    }
	  }
	

	private void loadProgress() {
		// Parses the progress record in the exact field order saveProgress writes. Any failure,
		// including a missing record, marks no saved progress, and fields parsed before the
		// failure keep their new values.
		try {
			DataInputStream localDataInputStream = new DataInputStream(PngUtil.loadRecord("mjgame2"));
			String str = localDataInputStream.readUTF();
			this.parseIndex = 0;
			this.unlockedLevels = Integer.parseInt(readToken(str));
			this.selectedTruck = Integer.parseInt(readToken(str));
			this.maxSelectable = ((byte)Integer.parseInt(readToken(str)));
			// An active cheat forces maxSelectable to 1 whatever was saved.
			if (this.cheatUnlocked) this.maxSelectable = 1;
			this.careerItems = new int[Renderer.itemKinds];
			for (int i = 0; i < Renderer.itemKinds; i++)
				this.careerItems[i] = Integer.parseInt(readToken(str));
			this.bestTimes = new String[10];
			for (int i = 0; i < 10; i++) {
				this.bestTimes[i] = readToken(str);	
				// saveProgress writes an unset time as the text "null", which is turned back into
				// null here.
				if(this.bestTimes[i].compareTo("null")==0)
					this.bestTimes[i]=null;
			}
			this.bestScores = new int[10];
			for (int i = 0; i < 10; i++)
				this.bestScores[i] = Integer.parseInt(readToken(str));
			this.levelsCompleted = Integer.parseInt(readToken(str));
			// Both values 0 mean the record was cleared after the ending, which counts as no
			// progress.
			if ((this.selectedTruck == 0) && (this.unlockedLevels == 0))
				this.hasSavedProgress = false;
			else
				this.hasSavedProgress = true;
		} catch (Exception localException) {
			this.hasSavedProgress = false;
		}
	}

	private void loadLanguage() {
		// Leaves language at -1 when no record exists or it cannot be parsed, which makes the
		// splash open the language list.
		try {
			DataInputStream localDataInputStream = new DataInputStream(PngUtil.loadRecord("mjgameIdiom2"));
			String str = localDataInputStream.readUTF();
			this.parseIndex = 0;
			this.language = Integer.parseInt(readToken(str));
		} catch (Exception localException) {
			this.language = -1;
		}
	}
	
	// Returns the next '#'-terminated field of the saved record.
	private String readToken(String paramString)
	{
	  // A null record yields "0" without moving. Each field must end with '#', and the index steps
	  // past the delimiter so the next call starts on the next field. With "3#2#" and parseIndex
	  // 0, the calls return "3" then "2" and leave parseIndex at 4.
	  if (paramString == null) return "0";
	  String str = "";
	  while (paramString.charAt(this.parseIndex) != '#')
	  {
	    str = str + paramString.charAt(this.parseIndex);
	    this.parseIndex += 1;
	  }
	  this.parseIndex += 1;
	  return str;
	}
	

	private void saveProgress() {
		// Writes unlockedLevels, selectedTruck, maxSelectable, one count per item kind, ten best
		// times, ten best scores and levelsCompleted, each followed by '#', as one writeUTF
		// string. careerItems, bestTimes and bestScores must be allocated; otherwise the exception
		// is printed and nothing is stored.
		try {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
			StringBuffer localStringBuffer = new StringBuffer("");
			localStringBuffer.append(this.unlockedLevels);
			localStringBuffer.append("#");
			localStringBuffer.append(this.selectedTruck);
			localStringBuffer.append("#");
			localStringBuffer.append(this.maxSelectable);
			localStringBuffer.append("#");
			for (int i = 0; i < Renderer.itemKinds; i++) {
				localStringBuffer.append(this.careerItems[i]);
				localStringBuffer.append("#");
			}
			for (int i = 0; i < 10; i++) {
				// A null time is appended as the text "null", which loadProgress recognises.
				localStringBuffer.append(this.bestTimes[i]);
				localStringBuffer.append("#");
			}
			for (int i = 0; i < 10; i++) {
				localStringBuffer.append(this.bestScores[i]);
				localStringBuffer.append("#");
			}
			localStringBuffer.append(this.levelsCompleted);
			localStringBuffer.append("#");
			localDataOutputStream.writeUTF(localStringBuffer.toString());
			PngUtil.saveRecord("mjgame2", localByteArrayOutputStream);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private void saveLanguage() {
		// Stores the language index as a single '#'-terminated field, the layout loadLanguage
		// reads back.
		try {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
			StringBuffer localStringBuffer = new StringBuffer("");
			localStringBuffer.append(this.language);
			localStringBuffer.append("#");
			localDataOutputStream.writeUTF(localStringBuffer.toString());
			PngUtil.saveRecord("mjgameIdiom2", localByteArrayOutputStream);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private int indexOfItem(String[] paramArrayOfString, String str) {
		// Returns the first of the first itemCount entries that contains str, or -1. A substring
		// test is needed because some entries carry an on or off suffix.
		for (int i = 0; i < this.itemCount; i++) {
			if (paramArrayOfString[i].indexOf(str) == -1) continue;
			return i;
		}
		return -1;
	}

	
	private void setItemCount(int paramInt) {
		this.cursor = 0;
		this.itemCount = paramInt;
		this.scrollOffset = 0;
		// At most 8 rows are visible: 5 items give 5 rows, and 10 items give 8 rows with
		// scrolling.
		if (this.itemCount < 8) this.visibleRows = this.itemCount; 
		else
			this.visibleRows = 8;
	}

	
	private void updateRace() {
		// While wreckStep is 0 the truck is driven from input; otherwise the wreck animation
		// advances. Item pickup and the end check run every frame in both cases.
		if (this.car.wreckStep == 0) {
			this.car.handleInput(this.input);
			this.car.update();
		} else {
			this.car.advanceWreck();
		}
		this.car.collectItem();
		endRaceIfOver();
	}

	private void endRaceIfOver() {
		// reviewPending ends the race. The truck stops, the timer stops, the player's row is
		// judged with the finished flag, and the table is sorted before the results screen (state
		// 19) appears.
		if (this.reviewPending) {
			this.car.speed = 0L;
			this.state = 19;
			this.session.stop();
			judgePlayer(this.finished);
			sortRanking();
			this.headerText = this.strings[10];
			this.footerText = null;
		}
	}

	private void updateSplash() {
		// After splashEnd, switches to the menu layers and loads the saved language. With one,
		// cursor is set to it so loadStrings reads that file before the main menu is built;
		// otherwise the language list opens with returnState 3.
		if (this.splashEnd < this.frameTime) {
			this.state = 1;
			this.renderer.setScene(2);
			this.renderer.hide(0);
			this.state = 1;
			this.renderer.setScene(4);
			this.renderer.show(5);
			this.renderer.show(6);
			this.renderer.show(10);
			this.renderer.show(9);
			loadLanguage();
			if (this.language != -1) {
				this.cursor = this.language;
				loadStrings();
				setMenu(0);
				this.state = 5;
			} else {
				this.returnState = 3;
				setMenu(3);
				this.state = 22;
			}
		}
	}

	private void updateTitleSplash() {
		// Leaves the title screen (state 3) the same way updateSplash leaves the splash, using
		// scene 5 and hiding layer 7.
		if (this.splashEnd < this.frameTime) {
			this.state = 1;
			this.renderer.setScene(5);
			this.renderer.hide(7);
			this.renderer.show(5);
			this.renderer.show(6);
			this.renderer.show(10);
			this.renderer.show(9);
			loadLanguage();
			if (this.language != -1) {
				this.cursor = this.language;
				loadStrings();
				setMenu(0);
				this.state = 5;
			} else {
				this.returnState = 3;
				setMenu(3);
				this.state = 22;
			}
		}
	}

	private void handleMenuKeys() {
		// Key loop for confirmation, pre-race and result screens. Only back and select keys act,
		// and eventType 1 entries are skipped as in processInput.
		while (this.input.hasNext) {
			char keyChar = this.input.nextChar();	
			
			if (this.input.eventType == 1) continue; 
			switch (keyChar) {
			case '\001':
				// Back from exit confirmation returns to the screen recorded in returnState; any
				// other returnState leaves the state unchanged.
				if (this.state == 13) {
					if (this.returnState == 5) {
						this.state = 5;
						this.headerText = this.strings[10];
						this.footerText = null;
					} else if (this.returnState == 23) {
						this.state = 23;
						this.headerText = this.strings[10];
						this.footerText = null;
					}
				} else if (this.state == 14) {
					setMenu(0);
					this.state = 5;
				} else if (this.state == 27) {
					setMenu(2);
					this.state = 11;
				}
				break;
			case '\0':
			case '\002':
			case '5':
				if (this.state == 13) {
					if (this.returnState == 5) {
						// Confirming exit from the main menu stops both this loop and the
						// MIDlet's. From the state 23 menu it abandons the race for the main menu.
						this.runFlag = false;
						this.midlet.running = false;
					} else if (this.returnState == 23) {
						this.renderer.clearMessages();
						setMenu(0);
						this.returnState = 13;
						this.state = 5;
					}
				} else if (this.state == 14) {
					setMenu(0);
					this.state = 5;
				} else if (this.state == 20) {
					// Pre-race screen: select begins racing and starts the session timer.
					this.state = 4;
					this.headerText = null;
					this.footerText = this.strings[1];
					this.session.start();
				} else if (this.state == 19) {
					this.state = 21;
					this.headerText = this.strings[10];
					this.footerText = null;
				} else if (this.state == 21) {
					this.state = 1;
					this.renderer.setScene(2);
					this.renderer.show(9);
					this.renderer.show(19);
					this.state = 15;
					this.headerText = this.strings[10];
					this.footerText = null;
				} else if (this.state == 15) {
					this.renderer.show(34);
					// The ranking table shows 5 of its 10 rows, so the cursor has 10 - 5 + 1 = 6
					// scroll positions.
					this.visibleRows = 5;	
					this.itemCount = (this.ranking.length - this.visibleRows + 1);
					this.cursor = 0;	
					this.state = 25;
					this.headerText = this.strings[10];
					this.footerText = null;
				}
				else if (this.state == 18) {
					// Leaving the ending sets maxSelectable to 1, then clears unlockedLevels and
					// selectedTruck and saves, so the next loadProgress reports no saved progress.
					if (resetMaxSelectable()) {
						this.state = 1;
						this.renderer.setScene(3);
						this.renderer.show(11);
						this.renderer.show(34);
						this.renderer.show(12);
						this.state = 26;
						this.headerText = this.strings[10];
					} else {
						this.state = 1;
						this.renderer.setScene(1);
						this.renderer.show(10);
						setMenu(0);
						this.renderer.clearMessages();
						this.state = 5;
					}
					this.unlockedLevels = 0;
					this.selectedTruck = 0;
					saveProgress();
				} else if (this.state == 16) {
					// Leaving the item screen returns to the state 11 submenu.
					this.renderer.hide(19);
					setMenu(2);
					this.state = 11;
				} else if (this.state == 26)
				{
					this.state = 1;
					this.renderer.setScene(1);
					this.renderer.show(10);
					setMenu(0);
					this.renderer.clearMessages();
					this.state = 5;
				} else if (this.state == 27) {
					// Confirmed overwrite: starts a fresh mode 1 game like the no-progress path,
					// resetting unlocked levels, items and the completed count.
					this.state = 1;
					this.renderer.setScene(8);
					this.renderer.show(11);
					this.renderer.show(12);
					this.renderer.show(13);
					this.renderer.show(34);
					this.renderer.show(15);
					this.renderer.show(14);
					this.renderer.show(16);
					this.renderer.show(31);
					this.cursor = 0;
					this.introStart = System.currentTimeMillis();
					this.blinkTimes = new long[80];
					this.blinkPositions = new int[80];
					this.state = 24;
					Renderer.animTick = 0;
					this.renderer.hintShown = false;
					for (int i = 0; i < this.blinkPositions.length; i += 2) {
						this.blinkTimes[i] = System.currentTimeMillis();
						this.blinkPositions[i] = (51 - this.random.nextInt() % this.renderer.blinkSprite.getWidth() / 2 + 15);
						this.blinkPositions[(i + 1)] = (46 - this.random.nextInt() % this.renderer.blinkSprite.getHeight() / 4 - 10);
					}
					this.unlockedLevels = 1;
					this.mode = 1;
					this.careerItems = new int[Renderer.itemKinds];
					if (this.bestTimes == null) {
						this.bestTimes = new String[10];
						this.bestScores = new int[10];
					}
					this.levelsCompleted = 0;
				}
			}
		}
	}

	private void addRaceItems() {
		// Needs careerItems and raceItems with Renderer.itemKinds entries. It adds this race's
		// counts to the career totals and counts one more completed level.
		this.levelsCompleted += 1;
		for (int i = 0; i < Renderer.itemKinds; i++)
			this.careerItems[i] += this.raceItems[i];
	}

	private void updateScrollKeys() {
		// holdTicks is the scroll position of the text pages. It goes down by one each frame while
		// up is held, stopping at 0, and up by one each frame while down is held.
		processKeyEvents();
		if ((this.upHeld) && (this.holdTicks > 0)) {
			this.holdTicks -= 1;
		}
		if (this.downHeld) {
			this.holdTicks += 1;
		}
	}

	private void processKeyEvents() {
		while (this.input.hasNext) {
			char keyChar = this.input.nextChar();
			// eventType 0 is handled as a press: back leaves the page and resets the scroll, and
			// up or down start scrolling. Any other event type releases the matching direction.
			if (this.input.eventType == 0) {
				switch (keyChar) {
				case '\001':
					// State 9 goes back to the menu that opened it (6 or 23); state 8 always goes
					// to the main menu.
					if (this.state == 9) {
						this.holdTicks = 0;
						this.headerText = this.strings[10];
						this.footerText = null;
						this.state = this.returnState;
					} else if (this.state == 8) {
						this.holdTicks = 0;
						this.headerText = this.strings[10];
						this.footerText = null;
						this.state = 5;
					} break;
				case '\005':
				case '2':
					this.upHeld = true;
					this.downHeld = false;
					break;
				case '\006':
				case '8':
					this.upHeld = false;
					this.downHeld = true;
					break;
				}
			} else
				switch (keyChar) {
				case '\005':
				case '2':
					this.upHeld = false;
					break;
				case '\006':
				case '8':
					this.downHeld = false;
				}
		}
	}

	private void updateIntro()
	{
	  // The intro lasts 5000 ms from introStart, and afterwards queued keys are discarded. A first
	  // level or a single race goes to truck selection, while a continuing game keeps its saved
	  // truck and moves on through checkLevelTimeout.
	  if (this.frameTime > this.introStart + 5000L)
	  {
	    this.input.reset();
	    if ((this.unlockedLevels == 1) || (this.mode == 2))
	    {
	      this.state = 7;
	      this.headerText = this.strings[10];
	      this.footerText = this.strings[11];
	    }
	    else
	    {
	      checkLevelTimeout();
	      // Skipped when level selection was reached, so the footer set by checkLevelTimeout
	      // stays.
	      if (this.state != 12)
	      {
	        this.headerText = this.strings[10];
	        this.footerText = null;
	      }
	    }
	  }
	  else
	  {
	    for (int i = 0; i < this.blinkPositions.length; i += 2) {
	      // A sparkle older than 500 ms moves when a random remainder mod 3 is zero, so sparkles
	      // jump at irregular times. Here the vertical spread uses half the height rather than the
	      // quarter used at setup.
	      if ((System.currentTimeMillis() - this.blinkTimes[i] > 500L) && (this.random.nextInt() % 128 % 3 == 0))
	      {
	        this.blinkTimes[i] = System.currentTimeMillis();
	        this.blinkPositions[i] = (51 - this.random.nextInt() % this.renderer.blinkSprite.getWidth() / 2 + 15);
	        this.blinkPositions[(i + 1)] = (46 - this.random.nextInt() % this.renderer.blinkSprite.getHeight() / 2 - 10);
	      }
	    }
	    // At 2500 ms the hint is marked shown, once, and its start time is kept in pauseStart.
	    if ((this.frameTime >= 2500L + this.introStart) && (!this.renderer.hintShown))
	    {
	      this.pauseStart = System.currentTimeMillis();
	      this.renderer.hintShown = true;
	    }
	  }
	}

	private void checkLevelTimeout()
	{
		// Acts only once more than 2000 ms have passed since gameStart, and discards queued keys
		// when it does.
		if (System.currentTimeMillis() > this.gameStart + 2000L) {
			this.input.reset();
			if (this.mode == 1) {
				// On the first level of mode 1, the 0-based truck cursor becomes the 1-based
				// selectedTruck; later levels keep the saved truck. Level selection then opens on
				// the highest unlocked level.
				if (this.unlockedLevels == 1)
					this.selectedTruck = (this.cursor + 1);
				this.renderer.show(34);
				this.headerText = this.strings[10];
				this.footerText = this.strings[11];
				this.cursor = this.unlockedLevels;
				this.selectedLevel = ((byte)this.cursor);
				this.state = 12;
				this.levelName = PngUtil.replaceAll(this.strings[39], "$NAME$", this.strings[68]);
				if (Math.abs(this.random.nextInt() % 2) == 0) {
					this.levelName = this.levelName.substring(0, this.levelName.indexOf("/"));
				} else
					this.levelName = this.levelName.substring(this.levelName.indexOf("/") + 1, this.levelName.length());
			} else if (this.mode == 2) {
				// Mode 2 takes the chosen truck and goes straight to the pre-race screen with a
				// fresh timer, score and health.
				this.selectedTruck = (this.cursor + 1);
				this.levelName = PngUtil.replaceAll(this.strings[39], "$NAME$", this.strings[68]);
				if (Math.abs(this.random.nextInt() % 2) == 0)
					this.levelName = this.levelName.substring(0, this.levelName.indexOf("/"));
				else {
					this.levelName = this.levelName.substring(this.levelName.indexOf("/") + 1, this.levelName.length());
				}
				this.state = 1;
				this.renderer.setScene(8);
				this.renderer.hide(10);
				this.renderer.hide(9);
				this.renderer.hide(11);
				this.renderer.hide(12);
				this.renderer.hide(13);
				this.renderer.hide(34);
				this.renderer.resetScene();
				this.state = 20;
				this.session = new Stopwatch();
				this.session.accumulated = 0L;
				this.score = 0;
				this.health = (Car.truckArmour[(this.selectedTruck - 1)] * 100 / 7);
				this.headerText = this.strings[10];
				this.footerText = null;
				Car.maxSpeed = (10240L * Car.truckSpeeds[(this.selectedTruck - 1)] / 5L);
				Car.maxReverseSpeed = (5120L * Car.truckSpeeds[(this.selectedTruck - 1)] / 5L);
			}
		}
	}
	
	private void updateState() {
		// Runs one frame of logic for the current state; states without a case, such as 1, only
		// repaint. Exceptions are printed and swallowed so the loop keeps running.
		try {
			switch (this.state) {
			case 2:
				updateSplash();
				break;
			case 3:
				updateTitleSplash();
				break;
			case 5:
			case 6:
			case 7:
			case 11:
			case 12:
			case 22:
			case 23:
			case 25:
				updateGame();
				break;
			case 4:
				updateRace();
				break;
			case 10:
				checkLevelTimeout();
				break;
			case 8:
			case 9:
				updateScrollKeys();
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 19:
			case 20:
			case 21:
			case 26:
			case 27:
				handleMenuKeys();
				break;
			case 24:
				updateIntro();
				break;
			case 18:
				// The ending keeps animating the truck each frame while it waits for the select
				// key.
				this.car.drawSmoke();
				this.car.moveAll();
				handleMenuKeys();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	public final void paint(Graphics paramGraphics) {
		// Draws the screen for the current state. Most screens draw the header and footer last so
		// they sit on top; the splash, title, state 10 and intro draw without them.
		switch (this.state) {
		case 2:
			this.renderer.drawSplash(paramGraphics);
			break;
		case 3:
			this.renderer.drawTitle(paramGraphics);
			break;
		case 4:
			this.renderer.drawCar(paramGraphics, this.car);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 13:
			this.renderer.drawText(paramGraphics, this.strings[30].toCharArray());
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 14:
			this.renderer.drawText(paramGraphics, this.strings[31].toCharArray());
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 5:
		case 6:
		case 11:
		case 22:
		case 23:
			this.renderer.drawBackground(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 7:
			this.renderer.drawLoading(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 8:
			this.renderer.drawSettings(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 15:
			this.renderer.drawResults(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 16:
			this.renderer.drawOptions(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 19:
			this.renderer.drawCar(paramGraphics, this.car);
			this.renderer.drawHud(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 20:
			this.renderer.drawCar(paramGraphics, this.car);
			this.renderer.drawBest(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 18:
			this.renderer.drawCarOverlay(paramGraphics, this.car);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 21:
			this.renderer.drawCar(paramGraphics, this.car);
			this.renderer.drawLevelInfo(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 9:
			this.renderer.drawSelect(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 10:
			this.renderer.drawIntro(paramGraphics);
			break;
		case 12:
			this.renderer.drawTimer(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 24:
			this.renderer.drawGame(paramGraphics);
			break;
		case 25:
			this.renderer.drawLevelGrid(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 26:
			this.renderer.drawPause(paramGraphics);
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 27:
			this.renderer.drawText(paramGraphics, this.strings[77].toCharArray());
			this.renderer.drawHeaderFooter(paramGraphics, this.headerText, this.footerText);
			break;
		case 1:
			this.renderer.drawTransition(paramGraphics);
		}
	}
	
	private static void sleep(int paramInt) {
		// An interruption is ignored, so the loop just continues early.
		try {
			Thread.sleep(paramInt);
		} catch (InterruptedException localInterruptedException) {
		}
	}

	public final void keyPressed(int paramInt) {
		// Key events only go into the buffer here; they are acted on in the next updateState on
		// the loop thread.
		this.input.press(paramInt);
	}

	public final void keyReleased(int paramInt) {
		this.input.release(paramInt);
	}

	// Main loop; each frame is padded to at least 40 ms.
	public final void run() {
		// The loop ends when runFlag is cleared by confirming exit from the main menu.
		this.runFlag = true;
		long frameEnd;
		while (this.runFlag) {
			this.frameTime = (System.currentTimeMillis() - this.lastTick);
			updateState();
			repaint();
			serviceRepaints();
			// The frame's work time is frameEnd - frameTime. Under 40 ms the loop sleeps the rest,
			// so 12 ms of work sleeps 28 ms; otherwise it still sleeps 5 ms.
			if ((frameEnd = System.currentTimeMillis() - this.lastTick) - this.frameTime < 40L)
				sleep(40 - (int)(frameEnd - this.frameTime));
			else
				sleep(5);
		}
	}

	public final void vibrate() {
		// Vibrates for 800 ms only while the setting is on; failures are printed.
		if (this.vibrateOn) {
			try {
				this.display.vibrate(800);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	public final int randomInRange(int paramInt1, int paramInt2) {
		// Returns a value between paramInt1 and paramInt2, both included. randomInRange(3, 5)
		// takes the remainder by 3 and adds 3, giving 3, 4 or 5.
		int i = Math.abs(this.random.nextInt());
		return i % (paramInt2 - paramInt1 + 1) + paramInt1;
	}

	public static int interpolate(int paramInt1, int paramInt2, long paramLong1, long paramLong2) {
		// Steps linearly from paramInt1 to paramInt2 as paramLong1 goes from 0 to paramLong2,
		// clamped at both ends. The fraction is first cut to whole percent: interpolate(0, 200,
		// 250, 1000) gives 25 percent, then 25 * 200 / 100 = 50.
		if (paramLong1 <= 0L) return paramInt1;
		if (paramLong1 >= paramLong2) return paramInt2;
		return (int)(paramInt1 + paramLong1 * 100L / paramLong2 * (paramInt2 - paramInt1) / 100L);
	}

	public static final int hsvToRgb(int paramInt1, int paramInt2, int paramInt3) {
		// Converts hue in degrees (0-360) with saturation and value in percent to a packed
		// 0xRRGGBB int, and saturation 0 gives grey from value alone. Otherwise i picks the
		// 60-degree sector, f is the position inside it in percent, and p1, p2 and p3 are the low,
		// falling and rising levels. For example, (120, 100, 100) gives sector 2 and 0x00FF00, and
		// (30, 100, 100) gives red 255, green 127, blue 0.
		int[] arrayOfInt = new int[3];
		if (paramInt2 == 0) {
			arrayOfInt[0] = (paramInt3 * 255 / 100);
			arrayOfInt[1] = (paramInt3 * 255 / 100);
			arrayOfInt[2] = (paramInt3 * 255 / 100);
		}
		else {
			if (paramInt1 == 360) paramInt1 = 0;
			int h = paramInt1 * 100 / 60;
			int i = paramInt1 / 60 * 100;
			int f = h - i;
			int p1 = paramInt3 * (100 - paramInt2) / 100;
			int p2 = (100 - paramInt2 * f / 100) * paramInt3 / 100;
			int p3 = (100 - paramInt2 * (100 - f) / 100) * paramInt3 / 100;
			switch (i / 100) {
			case 0:
				arrayOfInt[0] = (paramInt3 * 255 / 100);
				arrayOfInt[1] = (p3 * 255 / 100);
				arrayOfInt[2] = (p1 * 255 / 100);
				break;
			case 1:
				arrayOfInt[0] = (p2 * 255 / 100);
				arrayOfInt[1] = (paramInt3 * 255 / 100);
				arrayOfInt[2] = (p1 * 255 / 100);
				break;
			case 2:
				arrayOfInt[0] = (p1 * 255 / 100);
				arrayOfInt[1] = (paramInt3 * 255 / 100);
				arrayOfInt[2] = (p3 * 255 / 100);
				break;
			case 3:
				arrayOfInt[0] = (p1 * 255 / 100);
				arrayOfInt[1] = (p2 * 255 / 100);
				arrayOfInt[2] = (paramInt3 * 255 / 100);
				break;
			case 4:
				arrayOfInt[0] = (p3 * 255 / 100);
				arrayOfInt[1] = (p1 * 255 / 100);
				arrayOfInt[2] = (paramInt3 * 255 / 100);
				break;
			case 5:
				arrayOfInt[0] = (paramInt3 * 255 / 100);
				arrayOfInt[1] = (p1 * 255 / 100);
				arrayOfInt[2] = (p2 * 255 / 100);
			}
		}
		int j = arrayOfInt[0] << 16 | arrayOfInt[1] << 8 | arrayOfInt[2];
		return j;
	}

	public static final int sqrtApprox(int paramInt) {
		// Integer square root: tries each bit from 128 down to 1 and keeps it if the square still
		// fits. For 50 it keeps 4, 2 and 1 and returns 7. Inputs from 65025 up return 255, and
		// negative inputs return 0.
		int i = 128;
		int j = 0;
		for (int k = 1; k <= 8; k++) {
			if ((j += i) * j > paramInt) j -= i;
			i >>= 1;
		}
		return j;
	}

	public final void initRanking() {
		// Gives each row its index as id and a random total by band: rows 0-3 get 14 to 21, rows
		// 4-6 get 23 to 29, rows 7-9 get 31 to 37. The total is split into three quarters plus a
		// remainder, and column 5 is then recomputed as the sum of columns 1-4.
		for (byte b = 0; b < this.ranking.length; b = (byte)(b + 1)) {
			this.ranking[b][0] = b;
			if (b < 4) {
				this.ranking[b][5] = ((byte)(Math.abs(this.random.nextInt()) % 8 + 14));
				this.ranking[b][1] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][2] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][3] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][4] = ((byte)(this.ranking[b][5] - (this.ranking[b][1] + this.ranking[b][2] + this.ranking[b][3])));
			} else if (b < 7) {
				this.ranking[b][5] = ((byte)(Math.abs(this.random.nextInt()) % 7 + 23));
				this.ranking[b][4] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][3] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][1] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][2] = ((byte)(this.ranking[b][5] - (this.ranking[b][1] + this.ranking[b][3] + this.ranking[b][4])));
			} else {
				this.ranking[b][5] = ((byte)(Math.abs(this.random.nextInt()) % 7 + 31));
				this.ranking[b][4] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][3] = ((byte)(this.ranking[b][5] / 4));
				this.ranking[b][2] = ((byte)(this.ranking[b][5] / 4));
				// For rows 7-9 a total of 35 would leave a remainder of 11. The code instead sets
				// columns 1 and 3 to 10, which keeps every component at 10 or less, and the
				// recomputed total becomes 36. Every other total leaves a remainder of 8 to 10.
				switch (this.ranking[b][5] - (this.ranking[b][4] + this.ranking[b][2] + this.ranking[b][3])) {
				case 11:
					this.ranking[b][3] = 10;
					this.ranking[b][1] = 10;
					break;
				default:
					this.ranking[b][1] = ((byte)(this.ranking[b][5] - (this.ranking[b][4] + this.ranking[b][3] + this.ranking[b][2])));
					break;
				}
			}
			this.ranking[b][5] = ((byte)(this.ranking[b][1] + this.ranking[b][2] + this.ranking[b][3] + this.ranking[b][4]));
		}
	}

	// Insertion sort of the rows by their total (column 5), ascending.
	private void sortRanking() {
		byte[] localObject = null;
		for (byte b1 = 1; b1 < this.ranking.length; b1 = (byte)(b1 + 1)) {
			localObject = this.ranking[b1];
			byte b2;
			// Equal totals are never swapped because the test is strict, so tied rows keep their
			// order. Whole row arrays move, keeping each id with its scores.
			for (b2 = (byte)(b1 - 1); (b2 >= 0) && (this.ranking[b2][5] > localObject[5]); b2 = (byte)(b2 - 1)) {
				this.ranking[(b2 + 1)] = this.ranking[b2];
			}
			this.ranking[(b2 + 1)] = localObject;
		}
	}

	  private void judgePlayer(boolean raceFinished)
	  {
	    // Scores the player from the track data. b1 counts pairs in pointsE and pointsG whose
	    // first value is -1, and b2 does the same for pointsF and pointsI. b3 counts typesA and
	    // typesB values in 20-29 and typesC and typesD values in 40-59.
	    byte b1 = 0;
	    byte b2 = 0;
	    byte b3 = 0;
	    byte b4;
	    for (b4 = 0; b4 < this.car.track.pointsE.length; b4 = (byte)(b4 + 2)) {
	      if (this.car.track.pointsE[b4] == -1) b1 = (byte)(b1 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.pointsG.length; b4 = (byte)(b4 + 2)) {
	      if (this.car.track.pointsG[b4] == -1) b1 = (byte)(b1 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.pointsF.length; b4 = (byte)(b4 + 2)) {
	      if (this.car.track.pointsF[b4] == -1) b2 = (byte)(b2 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.pointsI.length; b4 = (byte)(b4 + 2)) {
	      if (this.car.track.pointsI[b4] == -1) b2 = (byte)(b2 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.typesA.length; b4++) {
	      if (this.car.track.typesA[b4] / 10 == 2) b3 = (byte)(b3 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.typesB.length; b4++) {
	      if (this.car.track.typesB[b4] / 10 == 2) b3 = (byte)(b3 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.typesC.length; b4++) {
	      if (this.car.track.typesC[b4] / 20 == 2) b3 = (byte)(b3 + 1);
	    }
	    for (b4 = 0; b4 < this.car.track.typesD.length; b4++) {
	      if (this.car.track.typesD[b4] / 20 == 2) b3 = (byte)(b3 + 1);
	    }
	    byte b5;
	    if (this.car.track.typesA.length + this.car.track.typesB.length + this.car.track.typesC.length + this.car.track.typesD.length > 0)
	    {
	      b5 = (byte)(20 + 10 * b1 / ((this.car.track.pointsE.length + this.car.track.pointsG.length) / 2) + 10 * b3 / (this.car.track.typesA.length + this.car.track.typesB.length + this.car.track.typesC.length + this.car.track.typesD.length) - 6 * b2 / (this.car.track.pointsF.length + this.car.track.pointsI.length));
	    }
	    else
	    {
	      b5 = (byte)(20 + 20 * b1 / ((this.car.track.pointsE.length + this.car.track.pointsG.length) / 2) - 12 * b2 / (this.car.track.pointsF.length + this.car.track.pointsI.length));
	    }
	    // An unfinished race costs 10 points, and a negative result zeroes the whole row.
	    if (!raceFinished) {
	      b5 = (byte)(b5 - 10);
	    }
	    if (b5 < 0)
	    {
	      this.ranking[9][1] = 0;
	      this.ranking[9][2] = 0;
	      this.ranking[9][3] = 0;
	      this.ranking[9][4] = 0;
	      this.ranking[9][5] = 0;
	    }
	    else
	    {
	      this.ranking[9][1] = ((byte)(b5 / 4));
	      this.ranking[9][3] = ((byte)(b5 / 4));
	      this.ranking[9][4] = ((byte)(b5 / 4));
	      // Splits the total as initRanking does: three quarters plus a remainder in column 2,
	      // with remainders of 11 or 12 spread as 10s. For example, 39 gives columns 2-4 of 10 and
	      // keeps the total at 39, while 35 becomes 8, 10, 10, 8 with a total of 36.
	      switch (b5 - 3 * (b5 / 4))
	      {
	      default:
	        this.ranking[9][2] = ((byte)(b5 - 3 * (b5 / 4)));
	        break;
	      case 12:
	        this.ranking[9][2] = 10;
	        this.ranking[9][3] = 10;
	        this.ranking[9][4] = 10;
	        break;
	      case 11:
	        this.ranking[9][2] = 10;
	        this.ranking[9][3] = 10;
	      }
	      this.ranking[9][5] = ((byte)(this.ranking[9][1] + this.ranking[9][2] + this.ranking[9][3] + this.ranking[9][4]));
	    }
	  }
	  
	  private boolean resetMaxSelectable() {
		  // Sets maxSelectable back to 1, so a later single race starts at level 1.
		  this.maxSelectable = 1;
		  return false;
	  }
	
	public final void hideNotify() {
		// Called by the platform when the canvas leaves the screen; it pauses the MIDlet.
		this.midlet.pauseApp();
	}

}
