/*
 * Test double for the phone and its screen. The static half starts GMIDlet in MicroEmulator's
 * headless emulator, sends key codes through the emulator's display access and waits until the
 * game has handled them; it also reads and writes the game's private fields by reflection. The
 * instance half is a Graphics that records strings, colours, translations and image regions
 * instead of drawing, so a test can call screen() and inspect one paint of the current canvas.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the phone. Starts GMIDlet in MicroEmulator's headless emulator, presses the
 * phone's own key codes and records what the current screen draws.
 */
class Phone extends Graphics {
	static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, SELECT = -20;
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

	static GameCanvas game;
	static GMIDlet midlet;

	/** Every string drawn, in order. */
	final List<String> strings = new ArrayList<String>();
	/** Every image drawn, as "sheet x,y@screen x,y" of the clipped region. */
	final List<String> regions = new ArrayList<String>();
	/**
	 * Each translate offset as "x,y", in call order; RestTest reads the x values to tell whether
	 * the text shook.
	 */
	final List<String> shifts = new ArrayList<String>();
	/** The colour each string was drawn in. */
	final List<Integer> colors = new ArrayList<Integer>();
	/**
	 * Only the clip's origin is kept; the image methods turn it into sheet coordinates, and the
	 * width and height are ignored.
	 */
	private int clipX, clipY, color;

	static GameCanvas start() throws Exception {
		// The memory record store means each run starts with no save unless a test writes one.
		Headless.main(new String[] {"--rms", "memory", "--device", "phone/device.xml",
				"--appclassloader", "system", "GMIDlet"});
		// Polls 400 times every 50 ms, about 20 seconds, for the splash to hand the display over
		// to the game canvas.
		for (int i = 0; i < 400; i++) {
			if (display().getCurrent() instanceof GameCanvas) {
				midlet = GMIDlet.instance;
				return game = (GameCanvas) display().getCurrent();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the splash never handed over to GameCanvas");
	}

	/** Starts with music on, begins a new game and steps its opening lines to the phone menu. */
	static void newGame() throws Exception {
		start();
		press(SOFT_RIGHT, SOFT_RIGHT, SELECT, SELECT, SELECT, SELECT, SELECT);
	}

	static Display display() {
		return Display.getDisplay(midlet != null ? midlet : GMIDlet.instance);
	}

	/** Presses and releases each key, waiting until the game has handled it. */
	static void press(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
			// The lock is taken before callSerially, so the runnable cannot notify until wait has
			// released it and its notify cannot be missed. callSerially runs after the key events
			// already queued, so a wake-up means the game has handled this key. If it never runs,
			// wait gives up after 5 seconds without failing.
			final Object done = new Object();
			synchronized (done) {
				display().callSerially(new Runnable() {
					public void run() {
						synchronized (done) {
							done.notify();
						}
					}
				});
				done.wait(5000);
			}
		}
	}

	/** Paints the game's current screen into a fresh recorder. */
	static Phone screen() {
		Phone g = new Phone();
		// The paint runs on the test thread while the game's own thread keeps running, which is
		// why EndingTest repaints when a paint throws.
		game.paint(g);
		return g;
	}

	static Object get(Object owner, String name) throws Exception {
		// A Class owner reads a static field; any other object reads its own field.
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		// Only instance fields: the field is looked up on the owner's class, with no Class case.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** The tracks whose players are started. */
	static List<Integer> playing() throws Exception {
		List<Integer> on = new ArrayList<Integer>();
		Player[] players = (Player[]) get(SoundManager.class, "players");
		// A null players array gives an empty list, the same as no player started.
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i] != null && players[i].getState() == Player.STARTED) {
				on.add(i);
			}
		}
		return on;
	}

	/** The last string the current screen draws: a menu's selected row or its description. */
	static String last() {
		Phone s = screen();
		// Throws when the screen draws no string at all.
		return s.strings.get(s.strings.size() - 1);
	}

	/** The game's save record. */
	static byte[] saved() throws Exception {
		// With create set to false this throws if the game has never saved, since the store must
		// already exist.
		RecordStore store = RecordStore.openRecordStore("save", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	String text() {
		StringBuilder b = new StringBuilder();
		for (String s : strings) {
			b.append(s).append('\n');
		}
		return b.toString();
	}

	/** How many times the sheet region at x,y (or at x,y@screen x,y) was drawn. */
	int count(String sheetXY) {
		int n = 0;
		for (String r : regions) {
			// The "@" keeps "56,7" from also matching a region recorded as "56,70@...".
			if (r.equals(sheetXY) || r.startsWith(sheetXY + "@")) {
				n++;
			}
		}
		return n;
	}

	/** The colour of the first string drawn that contains the text. */
	int colorOf(String text) {
		for (int i = 0; i < strings.size(); i++) {
			if (strings.get(i).contains(text)) {
				return colors.get(i);
			}
		}
		throw new AssertionError(text + " not drawn in " + strings);
	}

	public void drawString(String s, int x, int y, int anchor) {
		strings.add(s);
		colors.add(color);
	}

	public void setColor(int rgb) {
		color = rgb;
	}

	public int getColor() {
		return color;
	}

	public void translate(int x, int y) {
		super.translate(x, y);
		shifts.add(x + "," + y);
	}

	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// The sheet coordinate is the clip origin minus the draw position: an image drawn at 10,20
		// and clipped at 74,20 is recorded as "64,0@74,20".
		regions.add((clipX - x) + "," + (clipY - y) + "@" + clipX + "," + clipY);
	}

	public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
		// drawRegion adds the region's own source offset, so a region starting at sheet 21,0 drawn
		// with its clip at its draw position records "21,0@...".
		regions.add((clipX - x + sx) + "," + (clipY - y + sy) + "@" + clipX + "," + clipY);
	}
}
