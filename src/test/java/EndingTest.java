/*
 * Plays both endings from a hand-written save. saveFriday puts a record in the memory store, the
 * menu resumes it, and Friday's script checks the saved affection. watch then paints frames from
 * the test thread while the game's thread runs the credits, and assertCredits checks that every
 * page's name, portrait and picture appeared. The same store record is overwritten for the second,
 * failed run.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Friday's affection check gives the good or the failed ending, then the credits. */
public class EndingTest {
	/** Saves Friday 6:30 at 特兹路城 with this affection for 霜叶行人 and flag 77. */
	static void saveFriday(int affection) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Seven ints, then 100 flags, make 28 + 100 = 128 bytes, the record size SaveLoadTest
		// expects. In the records that test and RestTest read back, the first int is the day, with
		// Monday as 0, so 4 is Friday; the fourth int is the affection that decides the ending
		// here.
		int[] values = {4, 0, 1, affection, 0, 0, 0};
		for (int value : values) {
			out.writeInt(value);
		}
		for (int i = 0; i < 100; i++) {
			out.writeBoolean(i == 77);
		}
		RecordStore store = RecordStore.openRecordStore("save", true);
		// Phone.start uses a memory record store, so the first call in a run finds no record and
		// addRecord creates record 1; the second call overwrites that record, which is the one
		// Phone.saved and the game read.
		if (store.getNumRecords() == 0) {
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		} else {
			store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		}
		store.closeRecordStore();
	}

	/**
	 * Paints the ending until the frame stops, collecting every string drawn on the way, and the
	 * portrait and background picture of each credit page.
	 */
	static Set<String> watch(int lastFrame) throws Exception {
		Set<String> seen = new HashSet<String>();
		Object ui = Phone.get(Phone.game, "renderer");
		// The loop ends when the game's frame counter reaches lastFrame, or after 3000 rounds of 5
		// ms, about 15 seconds, if it never does.
		for (int i = 0; i < 3000 && (Integer) Phone.get(Phone.game, "frame") < lastFrame; i++) {
			try {
				Phone s = Phone.screen();
				seen.addAll(s.strings);
				seen.add("portrait " + ((CharacterSprite) Phone.get(ui, "sidePanel")).getType());
				// Keying on the identity hash gives one entry per distinct Image object, so
				// assertCredits can count how many different pictures the pages used.
				seen.add("picture " + System.identityHashCode(Phone.get(ui, "pageImage")));
			} catch (NullPointerException e) {
				// painted while the game's thread was loading the page's portrait: paint again
			}
			Thread.sleep(5);
		}
		return seen;
	}

	static void assertCredits(Set<String> seen) {
		for (int page = 0; page < 10; page++) {
			// Each credit name is drawn as two strings, its first two characters and the rest, so
			// both halves are checked separately.
			assertTrue(seen.contains(GameConfig.CREDIT_NAMES[page].substring(0, 2)));
			assertTrue(seen.contains(GameConfig.CREDIT_NAMES[page].substring(2)));
		}
		// the last page's portrait is 0, the phone: its line stands in the player's box
		assertTrue(seen.contains(GameConfig.CREDIT_NAMES[10]));
		int pictures = 0;
		for (String s : seen) {
			pictures += s.startsWith("picture ") ? 1 : 0;
		}
		// Eleven distinct picture objects: one for each of the ten name pages and one for the last
		// page.
		assertTrue(pictures >= 11);
		for (int portrait : GameConfig.CREDIT_PORTRAITS) {
			assertTrue(seen.contains("portrait " + portrait));
		}
	}

	@Test
	public void fullAffectionGivesTheGoodEndingAndLessTheFailedOne() throws Exception {
		Phone.start();
		saveFriday(12);
		// With a record present, these keys resume it, where on an empty store NewGameTest shows
		// they begin a new game; the status line confirms the saved Friday 6:30.
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("星期五 晚 6:30"));
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("我喜欢你"));
		assertEquals(1, Phone.get(Phone.game, "sceneMode"));
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertEquals(15, Phone.get(Phone.game, "screen"));
		assertCredits(watch(3470));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("新的游戏"));

		// 11 is one short of the 12 the affection check asks for, the same boundary
		// ScriptRulesTest checks with Q0401U and Q0401Q.
		saveFriday(11);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertTrue(Phone.screen().text().contains("…… ……"));
		Phone.press(Phone.SELECT);
		Set<String> seen = watch(3270);
		// Dialogue is drawn in rows of five characters, so only the first row of this line arrives
		// as one drawn string.
		assertTrue(seen.contains("下次我一定会成功的！".substring(0, 5)));
		assertFalse(seen.contains("我喜欢你"));
		assertCredits(seen);
		// The failed ending's credits are left with left soft, where the good ending's were left
		// with select.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.screen().strings.contains("新的游戏"));
	}
}
