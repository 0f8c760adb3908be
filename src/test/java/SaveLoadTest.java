/*
 * Plays route 1 to its end, rests on route 3 to save, and reads the record field by field. It then
 * starts a new game and logs off, and resumes through 上线喽 to find the saved time, place, affection
 * and flag 77 back in play. logOffFromSettings is the key path used for both log-offs.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** A half-hour advance saves the game to "save"; 上线喽 resumes it. */
public class SaveLoadTest {
	static void logOffFromSettings() throws Exception {
		// Settings, up from the first row wraps to the log-off row, select asks, left marks yes
		// and select confirms.
		Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.SELECT, Phone.LEFT, Phone.SELECT);
	}

	@Test
	public void restSavesTheRecordAndOnlineResumesIt() throws Exception {
		Phone.newGame();
		// route 1 to its end: affection 12 for 霜叶行人 and flags 20, 77 set
		for (int i = 0; i < 16; i++) {
			Phone.press(Phone.SELECT);
		}
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		byte[] record = Phone.saved();
		// 128 bytes = 7 ints × 4 + 100 flags × 1.
		assertEquals(128, record.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		int[] expected = {0, 1, 1, 12, 0, 0, 0};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], in.readInt());
		}
		for (int i = 0; i < 100; i++) {
			assertEquals("flag " + i, i == 20 || i == 77, in.readBoolean());
		}

		// a new game clears play in memory; 上线喽 brings the saved one back
		logOffFromSettings();
		// Up and select start 新的游戏, and the second select passes its intro, giving Monday 6:30
		// again.
		Phone.press(Phone.UP, Phone.SELECT, Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("星期一 晚 6:30"));
		logOffFromSettings();
		assertEquals("上线喽", Phone.last());
		Phone.press(Phone.SELECT);
		Phone s = Phone.screen();
		assertTrue(s.strings.contains("星期一 晚 7:00"));
		assertTrue(s.strings.contains("特兹路城"));
		Phone.press(Phone.SELECT, '3');
		// The resumed affection screen draws five 56,0 regions, where PhoneMenuTest shows none
		// after a new game.
		assertEquals(5, Phone.screen().count("56,0"));
		assertTrue(((boolean[]) Phone.get(Phone.game, "eventFlags"))[77]);
	}
}
