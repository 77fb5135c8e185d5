/*
 * Draws every screen of the game and owns the images, fonts, sprites and sound players those
 * screens need. GameCanvas calls show and hide with numeric ids to load or drop each asset on
 * demand. A painter skips any image whose id was never shown. setScene releases the race assets on
 * the way back to the menus, and resetScene reloads them and builds the track and truck for the
 * next event. The painters read GameCanvas state such as strings, cursor, scores and ranking, and
 * the static current instance lets Car.paint reach the race background through drawBackground.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Renderer {
	// intro frame counter, reset by GameCanvas when the intro starts
	public static int animTick = 0;

	// item kinds counted in GameCanvas.raceItems and careerItems
	public static final int itemKinds = 9;
	public static final int kindMine = 0;
	public static final int kindWrench = 1;
	public static final int kindFuelCan = 2;
	public static final int kindStar = 3;
	public static final int kindTyres = 4;
	public static final int kindCar = 5;
	public static final int kindVan = 6;
	public static final int kindPickupTruck = 7;
	public static final int kindBus = 8;
	/**
	 * Score change per item kind, indexed by the kind constants above: mine and tyres give -50 and
	 * a bus gives 500. Its length must stay equal to itemKinds.
	 */
	public static final int[] scoreValues = { -50, 100, 100, 200, -50, 250, 200, 300, 500 };

	public ResourceIndex resources;
	public boolean hintShown = false;
	/**
	 * Set by show(11) and cleared by hide(11), so it is non-null only while the crowd image is
	 * loaded.
	 */
	public Image blinkSprite = null;
	/**
	 * sparks, vehicleSprites, busSprites, pickupSprite and spriteLayer are loaded together with
	 * tileSheet and bgSheet in resetScene and are cleared together in setScene.
	 */
	public AnimatedSprite sparks = null;
	public AnimatedSprite vehicleSprites = null;
	public AnimatedSprite busSprites = null;
	public AnimatedSprite pickupSprite = null;
	public AnimatedSprite spriteLayer = null;

	// Car.paint draws the background through the class
	private static Renderer current;

	private GameCanvas game;
	private BitmapFont font = null;
	private BitmapFont smallFont = null;
	private AnimatedSprite truckSprite = null;
	private AnimatedSprite wheelSprite = null;
	private Image tileSheet = null;
	private Image bgSheet = null;

	// images by show() id; null where the id is not an image
	private static final String[] imageNames = new String[35];
	/**
	 * Filled by show and nulled by hide, using the same ids as imageNames from 0 to 34.
	 */
	private Image[] images = new Image[35];

	// sound ids 9, 10 and 19 play on channels 0, 1 and 2
	private static final int[] soundIds = { 9, 10, 19 };
	private static final String[] soundNames = { "music.wav", "crowd.wav", "fanfare.wav" };
	/**
	 * One player per entry of soundIds. A slot is null when its sound is not loaded or its load
	 * failed.
	 */
	private Player[] channels = new Player[3];

	// font frame 1: palette index 0 turned yellow for the selected line
	private static final int[][] highlight = { { 0x00FFD800 } };

	static {
		// Only these ids name images. For any other id that reaches the default branch of show, no
		// image is loaded and its slot stays null.
		imageNames[0] = "splash.png";
		imageNames[5] = "menu.png";
		imageNames[6] = "logo.png";
		imageNames[7] = "title.png";
		imageNames[11] = "crowd.png";
		imageNames[12] = "arena.png";
		imageNames[13] = "panel.png";
		imageNames[14] = "event.png";
		imageNames[15] = "trophy.png";
		imageNames[19] = "icons.png";
		imageNames[34] = "arrows.png";
	}

	/**
	 * Registers itself as current, so the most recently built Renderer is the one drawBackground
	 * paints with. One must exist before Car.paint calls drawBackground.
	 */
	public Renderer(GameCanvas game) {
		this.game = game;
		current = this;
		resources = new ResourceIndex();
	}

	/**
	 * Loads the asset for id unless it is already held, so repeated calls cost nothing. Ids 8 and
	 * 32 are the fonts, 9 and 10 are sounds, 16 and 31 are the truck body and wheel sprites, and
	 * any other id is an image slot. Any failure, including an id past the array, is printed and
	 * swallowed, which leaves the slot null.
	 */
	public final void show(int id) {
		try {
			switch (id) {
			case 8:
				if (font == null) font = new BitmapFont(resources.openResource("font.bin"), highlight);
				break;
			case 32:
				if (smallFont == null) smallFont = new BitmapFont(resources.openResource("small.bin"), highlight);
				break;
			case 9:
			case 10:
				loadSound(channelOf(id));
				break;
			case 16:
				if (truckSprite == null) truckSprite = new AnimatedSprite(resources.openResource("truck.bin"));
				break;
			case 31:
				if (wheelSprite == null) wheelSprite = new AnimatedSprite(resources.openResource("wheel.bin"));
				break;
			default:
				if (images[id] == null && imageNames[id] != null) images[id] = resources.loadImage(imageNames[id]);
				// The crowd image is also published through the public blinkSprite field.
				if (id == 11) blinkSprite = images[11];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the asset so its memory can be reclaimed, and stops and closes a sound. The font ids 8
	 * and 32 fall to the default branch, which only nulls their image slot, so the fonts stay
	 * loaded.
	 */
	public final void hide(int id) {
		switch (id) {
		case 9:
		case 10:
			clearChannel(channelOf(id));
			break;
		case 16:
			truckSprite = null;
			break;
		case 31:
			wheelSprite = null;
			break;
		default:
			images[id] = null;
			if (id == 11) blinkSprite = null;
		}
		// Collected right away so the freed memory is available to the next show call.
		System.gc();
	}

	// Scenes 1, 4 and 5 lead back to the menus: the race is released there.
	public final void setScene(int n) {
		if (n == 1 || n == 4 || n == 5) {
			game.car = null;
			sparks = null;
			vehicleSprites = null;
			busSprites = null;
			pickupSprite = null;
			spriteLayer = null;
			tileSheet = null;
			bgSheet = null;
		}
		// Runs on every scene change, not only when race assets were dropped.
		System.gc();
	}

	// Loads the event (selectedLevel in a career, unlockedLevels in a quick race) and puts truck selectedTruck at its start.
	public final void resetScene() {
		try {
			// sparks marks the whole set: every field filled in this block is cleared together in
			// setScene, so one null check is enough.
			if (sparks == null) {
				sparks = new AnimatedSprite(resources.openResource("sparks.bin"));
				vehicleSprites = new AnimatedSprite(resources.openResource("cars.bin"));
				busSprites = new AnimatedSprite(resources.openResource("bigcar.bin"));
				pickupSprite = new AnimatedSprite(resources.openResource("pickup.bin"));
				spriteLayer = new AnimatedSprite(resources.openResource("particles.bin"));
				tileSheet = resources.loadImage("tiles.png");
				bgSheet = resources.loadImage("stadium.png");
			}
			// A new track is built on each call, but it shares the cached sheets, so only the
			// level data is read again.
			LevelRenderer track = new LevelRenderer(this);
			track.tileSheet = tileSheet;
			track.bgSheet = bgSheet;
			int level = game.mode == 2 ? game.unlockedLevels : game.selectedLevel;
			track.loadLevel(level);
			track.loadTiles(level);
			// the wheels stand on the floor 48 px into the track's flat start
			game.car = new Car(game, truckSprite, wheelSprite, FixedMath.toInt(track.posX[0]) + 48, FixedMath.toInt(track.posY[0]) - 1, 0, track);
			// Per-race item counts start at zero while careerItems is kept.
			game.raceItems = new int[itemKinds];
			game.reviewPending = false;
			game.initRanking();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Back to the menus: pending keys and sounds of the last screen are dropped.
	public final void clearMessages() {
		game.input.reset();
		// Every channel is stopped and closed, so the next playSound opens its file again.
		for (int i = 0; i < channels.length; i++) {
			clearChannel(i);
		}
	}

	/**
	 * Maps a sound id to a channel by its position in soundIds. Any unknown id falls to the last
	 * channel: id 19 and id 7 both give channel 2.
	 */
	private static int channelOf(int id) {
		for (int i = 0; i < soundIds.length; i++) {
			if (soundIds[i] == id) return i;
		}
		return soundIds.length - 1;
	}

	private void loadSound(int ch) {
		// An existing player is kept, so repeated plays do not reopen the file.
		if (channels[ch] != null) return;
		try {
			channels[ch] = Manager.createPlayer(resources.openResource(soundNames[ch]), "audio/x-wav");
			channels[ch].prefetch();
		} catch (Exception e) {
			// A player created before prefetch failed is closed and its slot nulled, so a later
			// call starts again from scratch.
			if (channels[ch] != null) channels[ch].close();
			channels[ch] = null;
		}
	}

	/**
	 * Loads the sound on demand, then stops, rewinds and starts it, so a sound already playing
	 * starts over instead of overlapping. Errors are ignored, and the game carries on without the
	 * sound.
	 */
	public final void playSound(int id) {
		int ch = channelOf(id);
		try {
			loadSound(ch);
			if (channels[ch] != null) {
				channels[ch].stop();
				channels[ch].setMediaTime(0L);
				channels[ch].start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The slot is nulled even when stop or close throws, so a failed close still leaves the
	 * channel empty for the next load.
	 */
	public final void clearChannel(int ch) {
		if (channels[ch] != null) {
			try {
				channels[ch].stop();
				channels[ch].close();
			} catch (Exception e) {
			}
			channels[ch] = null;
		}
	}

	// ---------------------------------------------------------------- painters

	private int width() {
		return game.getWidth();
	}

	private int height() {
		return game.getHeight();
	}

	/**
	 * Leaves the clip set to the filled rectangle, which is why painters reset the clip to the
	 * screen before they draw after a fill.
	 */
	private static void fill(Graphics g, int color, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	private void drawImage(Graphics g, int id, int x, int y, int anchor) {
		if (images[id] != null) {
			g.setClip(0, 0, width(), height());
			g.drawImage(images[id], x, y, anchor);
		}
	}

	private void drawString(Graphics g, BitmapFont f, String s, int x, int y, int anchor, boolean selected) {
		// Frame 1 applies the highlight palette. Frame 0 is restored afterwards, so the next user
		// of the shared font gets plain text.
		f.setFrame(selected ? 1 : 0);
		f.drawString(g, s.toCharArray(), x, y, anchor);
		f.setFrame(0);
	}

	private void drawBox(Graphics g, int x, int y, int w, int h) {
		fill(g, 0x000000, x, y, w, h);
		g.setColor(0xFFFFFF);
		// Width and height minus one keep the white border inside the filled area.
		g.drawRect(x, y, w - 1, h - 1);
	}

	private void drawCentered(Graphics g, BitmapFont f, char[] text, int y, int h) {
		g.setClip(0, 0, width(), height());
		// Keeps 4 px margins on both sides and centres the text both ways in the band of height h
		// that starts at y.
		f.drawWrappedText(g, text, 4, y, width() - 8, h, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void drawTransition(Graphics g) {
		fill(g, 0x000000, 0, 0, width(), height());
		// While the strings or the font are not loaded, the screen is just black.
		if (game.strings != null && font != null) {
			drawString(g, font, game.strings[5], width() / 2, height() / 2, Graphics.HCENTER | Graphics.VCENTER, false);
		}
	}

	public final void drawSplash(Graphics g) {
		fill(g, 0x000000, 0, 0, width(), height());
		drawImage(g, 0, width() / 2, height() / 2, Graphics.HCENTER | Graphics.VCENTER);
		drawString(g, font, game.strings[0], width() / 2, height() - 20, Graphics.HCENTER | Graphics.TOP, false);
	}

	public final void drawTitle(Graphics g) {
		fill(g, 0x000000, 0, 0, width(), height());
		drawImage(g, 7, width() / 2, height() / 2, Graphics.HCENTER | Graphics.VCENTER);
		drawString(g, font, game.strings[0], width() / 2, height() - 20, Graphics.HCENTER | Graphics.TOP, false);
	}

	public final void drawIntro(Graphics g) {
		fill(g, 0x000000, 0, 0, width(), height());
		drawImage(g, 12, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawString(g, font, game.strings[0], width() / 2, 4, Graphics.HCENTER | Graphics.TOP, false);
	}

	public final void drawPause(Graphics g) {
		drawMenuBackground(g);
		drawString(g, font, game.strings[66], width() / 2, height() / 2, Graphics.HCENTER | Graphics.VCENTER, false);
	}

	private void drawMenuBackground(Graphics g) {
		drawPlainBackground(g);
		drawImage(g, 6, width() / 2, 2, Graphics.HCENTER | Graphics.TOP);
	}

	// the menu background without the logo, for screens that need the whole height
	private void drawPlainBackground(Graphics g) {
		fill(g, 0x000000, 0, 0, width(), height());
		drawImage(g, 5, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// The menus in states 5, 6, 11, 22 and 23; the race scene behind the truck elsewhere.
	public static void drawBackground(Graphics g) {
		switch (current.game.state) {
		case 5:
		case 6:
		case 11:
		case 22:
		case 23:
			current.drawMenu(g);
			break;
		default:
			// Here current.game.car must be set, which holds from resetScene until setScene
			// releases it.
			current.drawScene(g, current.game.car);
		}
	}

	private void drawMenu(Graphics g) {
		drawMenuBackground(g);
		int rowHeight = font.height + font.leading + 2;
		// Rows are centred in the space under the logo and above the footer, but never start above
		// y 28. For a 128 px screen with rowHeight 12 and 4 visible rows, the first row starts at
		// 30 + (128 - 72 - 48) / 2 = 34.
		int y = Math.max(28, 30 + (height() - 72 - game.visibleRows * rowHeight) / 2);
		// Only the window of visibleRows rows from scrollOffset is drawn, and it is cut short at
		// itemCount.
		for (int i = game.scrollOffset; i < game.scrollOffset + game.visibleRows && i < game.itemCount; i++) {
			if (i == game.cursor) {
				fill(g, 0x802000, 8, y - 1, width() - 16, rowHeight);
			}
			drawString(g, font, game.menuItems[i], width() / 2, y, Graphics.HCENTER | Graphics.TOP, i == game.cursor);
			y += rowHeight;
		}
	}

	private void drawScene(Graphics g, Car car) {
		LevelRenderer track = car.track;
		// The track is shifted so the truck stays at x 64 of the fixed 128 by 116 view, and the
		// backdrop moves at half that offset for depth. With posX 200, offset is -136 and the
		// backdrop is drawn at -68.
		int offset = 64 - FixedMath.toInt(car.posX);
		fill(g, 0x203060, 0, 0, 128, 116);
		track.drawBackdrop(g, offset / 2, 16);
		track.drawLevel(g, offset, 28);
		track.drawGround(g, offset);
		// The clip is set back to the view before the effects and again after them.
		g.setClip(0, 0, 128, 116);
		track.drawEffects(g, car.posX);
		g.setClip(0, 0, 128, 116);
	}

	public final void drawHeaderFooter(Graphics g, String left, String right) {
		// Soft-key labels sit on the bottom pixel row, and a null side is left empty.
		int y = height() - 1;
		g.setClip(0, 0, width(), height());
		if (left != null) {
			drawString(g, font, left, 2, y, Graphics.LEFT | Graphics.BOTTOM, false);
		}
		if (right != null) {
			drawString(g, font, right, width() - 2, y, Graphics.RIGHT | Graphics.BOTTOM, false);
		}
	}

	public final void drawText(Graphics g, char[] text) {
		drawMenuBackground(g);
		drawBox(g, 4, 30, width() - 8, height() - 44);
		drawCentered(g, font, text, 32, height() - 48);
	}

	// A long text scrolled by GameCanvas.holdTicks (three ticks a line).
	private void drawScrolled(Graphics g, String text) {
		drawMenuBackground(g);
		drawBox(g, 2, 28, width() - 4, height() - 42);
		g.setClip(0, 0, width(), height());
		int top = smallFont.drawListWithScrollbar(g, text.toCharArray(), 4, 30, width() - 8, height() - 46,
				Graphics.LEFT | Graphics.TOP, game.holdTicks / 3, 6, 0xFFFFFF);
		if (game.holdTicks / 3 > top) game.holdTicks = top * 3;
	}

	public final void drawSettings(Graphics g) {
		drawScrolled(g, game.strings[25]);
	}

	public final void drawSelect(Graphics g) {
		drawScrolled(g, game.strings[24]);
	}

	// Intro: camera flashes in the stands, then the hint.
	public final void drawGame(Graphics g) {
		animTick++;
		fill(g, 0x000000, 0, 0, width(), height());
		drawImage(g, 12, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawImage(g, 11, 0, 0, Graphics.TOP | Graphics.LEFT);
		long now = System.currentTimeMillis();
		g.setClip(0, 0, width(), height());
		g.setColor(0xFFFFFF);
		// blinkPositions holds x, y pairs, and blinkTimes is read at each pair's even index. A
		// flash shows as a 3 by 3 square around the point for 150 ms after its time.
		for (int i = 0; i < game.blinkPositions.length; i += 2) {
			if (now - game.blinkTimes[i] < 150L) {
				g.fillRect(game.blinkPositions[i] - 1, game.blinkPositions[i + 1] - 1, 3, 3);
			}
		}
		// The title slides in from the left at 4 px per frame and stops centred. On a 128 px
		// screen it starts at -60 on the first frame and settles at 64 from frame 32.
		int x = Math.min(width() / 2, animTick * 4 - 64);
		drawString(g, font, game.strings[0], x, 80, Graphics.HCENTER | Graphics.TOP, false);
		if (hintShown) {
			g.setClip(0, 0, width(), height());
			smallFont.drawWrappedText(g, game.strings[16].toCharArray(), 4, 94, width() - 8, 30, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Draws body frame 0 at (x, y) and two wheels 11 px to either side and 5 px lower, animated by
	 * wall-clock time through sequence 1.
	 */
	private void drawTruck(Graphics g, int x, int y) {
		if (truckSprite != null) truckSprite.drawFrame(g, 0, x, y, 0);
		if (wheelSprite != null) {
			wheelSprite.drawSequence(g, 1, System.currentTimeMillis(), x - 11, y + 5, true, 0);
			wheelSprite.drawSequence(g, 1, System.currentTimeMillis(), x + 11, y + 5, true, 0);
		}
	}

	/**
	 * The arrows image holds the left arrow in its first 8 columns and the right arrow in the next
	 * 8. The right arrow is drawn at width - 18 and clipped from width - 10, which shows columns 8
	 * to 15.
	 */
	private void drawArrows(Graphics g, int y, boolean left, boolean right) {
		if (images[34] == null) return;
		if (left) {
			g.setClip(2, y, 8, 8);
			g.drawImage(images[34], 2, y, Graphics.TOP | Graphics.LEFT);
		}
		if (right) {
			g.setClip(width() - 10, y, 8, 8);
			g.drawImage(images[34], width() - 18, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws eight steps of 8 px on a 64 px grey track, so a value of 5 fills 40 px.
	 */
	private void drawBar(Graphics g, String label, int value, int y) {
		g.setClip(0, 0, width(), height());
		drawString(g, smallFont, label, 6, y, Graphics.LEFT | Graphics.TOP, false);
		fill(g, 0x404040, 60, y, 8 * 8, 6);
		fill(g, 0xFFD800, 60, y, value * 8, 6);
	}

	// Truck choice: the truck under the cursor and its three stats.
	public final void drawLoading(Graphics g) {
		// Here the cursor is a 0-based truck index used directly in the Car stat tables, while
		// drawCar uses selectedTruck - 1.
		int t = game.cursor;
		fill(g, 0x000000, 0, 0, width(), height());
		drawImage(g, 12, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawString(g, font, game.strings[67], width() / 2, 2, Graphics.HCENTER | Graphics.TOP, false);
		drawString(g, font, game.strings[69 + t], width() / 2, 14, Graphics.HCENTER | Graphics.TOP, true);
		drawTruck(g, width() / 2, 44);
		// The left arrow shows only past the first truck, and the right arrow only before the last
		// entry of Car.truckSpeeds.
		drawArrows(g, 40, t > 0, t < Car.truckSpeeds.length - 1);
		drawImage(g, 13, 0, 66, Graphics.TOP | Graphics.LEFT);
		drawBar(g, game.strings[17], Car.truckSpeeds[t], 70);
		drawBar(g, game.strings[18], Car.truckArmour[t], 80);
		drawBar(g, game.strings[19], Car.truckHandling[t], 90);
	}

	/**
	 * Events are numbered from 1. When no time is recorded, strings[28] is shown.
	 */
	private String bestTime(int event) {
		if (game.bestTimes == null || game.bestTimes[event - 1] == null) return game.strings[28];
		return game.bestTimes[event - 1];
	}

	private String bestScore(int event) {
		if (game.bestTimes == null || game.bestTimes[event - 1] == null) return game.strings[28];
		return String.valueOf(game.bestScores[event - 1]);
	}

	// Event choice: event selectedLevel of unlockedLevels, with its records.
	public final void drawTimer(Graphics g) {
		int n = game.selectedLevel;
		drawMenuBackground(g);
		drawString(g, font, game.strings[20] + " " + n + "/" + game.unlockedLevels, width() / 2, 28, Graphics.HCENTER | Graphics.TOP, true);
		// An arrow shows only while a lower event, or a further unlocked event, exists.
		drawArrows(g, 28, n > 1, n < game.unlockedLevels);
		drawImage(g, 14, width() / 2, 40, Graphics.HCENTER | Graphics.TOP);
		drawImage(g, 15, 4, 84, Graphics.TOP | Graphics.LEFT);
		drawRecord(g, game.strings[26], bestTime(n), 84);
		drawRecord(g, game.strings[27], bestScore(n), 98);
	}

	// a label, and its value on the line below at the right
	private void drawRecord(Graphics g, String label, String value, int y) {
		drawString(g, smallFont, label, 18, y, Graphics.LEFT | Graphics.TOP, false);
		drawString(g, smallFont, value, width() - 4, y + 7, Graphics.RIGHT | Graphics.TOP, false);
	}

	// Before the start: event name and its best time over the race scene.
	public final void drawBest(Graphics g) {
		drawBox(g, 2, 30, 124, 54);
		drawString(g, smallFont, game.levelName, 64, 34, Graphics.HCENTER | Graphics.TOP, true);
		// Only mode 1 adds the best time. Other modes show just the event name and the prompt.
		if (game.mode == 1) {
			drawRecord(g, game.strings[26], bestTime(game.selectedLevel), 46);
		}
		drawString(g, smallFont, game.strings[29], 64, 70, Graphics.HCENTER | Graphics.TOP, false);
	}

	// The race: scene and truck (Car.paint), then clock, score and damage bar.
	public final void drawCar(Graphics g, Car car) {
		car.paint(g);
		g.setClip(0, 0, width(), height());
		// The race view is 116 px high, so a taller screen has the strip below it cleared.
		if (height() > 116) fill(g, 0x000000, 0, 116, width(), height() - 116);
		drawString(g, smallFont, game.session.format(3), 2, 2, Graphics.LEFT | Graphics.TOP, false);
		drawString(g, smallFont, String.valueOf(game.score), 126, 2, Graphics.RIGHT | Graphics.TOP, false);
		// Full health is the truck's armour scaled so that the top armour of 7 gives 100. With
		// armour 7, a health of 50 fills 20 of the 40 px, green while health is above a third of
		// max (33) and red below it.
		int max = Car.truckArmour[game.selectedTruck - 1] * 100 / 7;
		fill(g, 0x404040, 44, 3, 40, 4);
		fill(g, game.health > max / 3 ? 0x20C020 : 0xE02020, 44, 3, game.health * 40 / max, 4);
	}

	// Race over: finished or crashed, time and score.
	public final void drawHud(Graphics g) {
		drawBox(g, 8, 30, 112, 50);
		drawString(g, font, game.strings[game.finished ? 34 : 35], 64, 34, Graphics.HCENTER | Graphics.TOP, true);
		drawString(g, smallFont, game.strings[37] + ": " + game.session.format(4), 64, 50, Graphics.HCENTER | Graphics.TOP, false);
		drawString(g, smallFont, game.strings[33] + ": " + game.score, 64, 62, Graphics.HCENTER | Graphics.TOP, false);
	}

	/**
	 * The player's row carries id 9 in column 0. If no row does, row 9 is used, which needs at
	 * least ten rows.
	 */
	private byte[] playerRow() {
		for (int i = 0; i < game.ranking.length; i++) {
			if (game.ranking[i][0] == 9) return game.ranking[i];
		}
		return game.ranking[9];
	}

	// The judges' four marks for the player and their total.
	public final void drawLevelInfo(Graphics g) {
		byte[] row = playerRow();
		drawBox(g, 8, 20, 112, 80);
		drawString(g, font, game.strings[40], 64, 24, Graphics.HCENTER | Graphics.TOP, true);
		for (int i = 1; i <= 4; i++) {
			// Marks from columns 1 to 4 sit at x 30, 52, 74 and 96, and column 5 holds the total.
			drawString(g, font, String.valueOf(row[i]), 8 + i * 22, 44, Graphics.HCENTER | Graphics.TOP, false);
		}
		drawString(g, font, game.strings[41] + ": " + row[5], 64, 70, Graphics.HCENTER | Graphics.TOP, true);
	}

	/**
	 * Draws one row per item kind, 7 px apart from y 18, with an icon, a name from strings 57
	 * onward and a count, then the footer with its value highlighted.
	 */
	private void drawKinds(Graphics g, String title, int[] counts, String footLabel, String footValue) {
		// the cheat's way to the results does not show the icons first
		if (images[19] == null) show(19);
		drawPlainBackground(g);
		drawString(g, font, title, width() / 2, 4, Graphics.HCENTER | Graphics.TOP, true);
		int y = 18;
		for (int k = 0; k < itemKinds; k++) {
			if (images[19] != null) {
				g.setClip(4, y, 6, 6);
				// The 6 px icons sit side by side in one strip. Shifting the strip left by k * 6
				// under a 6 by 6 clip shows icon k, so kind 3 shows columns 18 to 23.
				g.drawImage(images[19], 4 - k * 6, y, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, width(), height());
			drawString(g, smallFont, game.strings[57 + k], 12, y, Graphics.LEFT | Graphics.TOP, false);
			drawString(g, smallFont, String.valueOf(counts[k]), width() - 4, y, Graphics.RIGHT | Graphics.TOP, false);
			y += 7;
		}
		drawString(g, smallFont, footLabel, 4, y + 1, Graphics.LEFT | Graphics.TOP, false);
		drawString(g, smallFont, footValue, width() - 4, y + 1, Graphics.RIGHT | Graphics.TOP, true);
	}

	// This race: items by kind, score and time.
	public final void drawResults(Graphics g) {
		drawKinds(g, game.strings[53], game.raceItems, game.strings[33] + " " + game.session.format(4), String.valueOf(game.score));
	}

	// Career totals by kind and events completed.
	public final void drawOptions(Graphics g) {
		drawKinds(g, game.strings[36], game.careerItems, game.strings[45], String.valueOf(game.levelsCompleted));
	}

	// The ranking: rows sorted ascending, so the best is the last row; five places from the cursor.
	public final void drawLevelGrid(Graphics g) {
		drawPlainBackground(g);
		drawString(g, font, game.strings[42], width() / 2, 4, Graphics.HCENTER | Graphics.TOP, true);
		int y = 22;
		for (int place = game.cursor; place < game.cursor + 5 && place < game.ranking.length; place++) {
			// With ten rows, place 0 reads row 9 and place 4 reads row 5.
			byte[] row = game.ranking[game.ranking.length - 1 - place];
			// Rivals are numbered by their id plus one. Id 9 is the player, who gets the highlight
			// band and palette.
			String name = row[0] == 9 ? game.strings[43] : game.strings[44] + " " + (row[0] + 1);
			if (row[0] == 9) fill(g, 0x802000, 2, y - 1, width() - 4, 11);
			g.setClip(0, 0, width(), height());
			drawString(g, font, (place + 1) + ". " + name, 4, y, Graphics.LEFT | Graphics.TOP, row[0] == 9);
			drawString(g, font, String.valueOf(row[5]), width() - 4, y, Graphics.RIGHT | Graphics.TOP, row[0] == 9);
			y += 12;
		}
		// The arrows follow the cursor against itemCount, not against the ranking length.
		drawArrows(g, 4, game.cursor > 0, game.cursor < game.itemCount - 1);
	}

	// The ending: truck, smoke and fireworks (Car.paint in state 18) and the congratulation.
	public final void drawCarOverlay(Graphics g, Car car) {
		// Car.paint draws the scene and its effects, and the congratulation is wrapped into the
		// top 40 px above it.
		car.paint(g);
		g.setClip(0, 0, width(), height());
		if (height() > 116) fill(g, 0x000000, 0, 116, width(), height() - 116);
		g.setClip(0, 0, width(), height());
		font.drawWrappedText(g, game.strings[46].toCharArray(), 4, 4, width() - 8, 40, Graphics.HCENTER | Graphics.TOP);
	}
}
