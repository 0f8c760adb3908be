/*
 * Checks the phone menu from a new game. Only route 1's tab carries the new-lines mark; the tabs
 * wrap under the arrow keys and 4 and 6; 3 opens and closes the affection screen. Right soft
 * pauses and resumes, and left soft opens the settings. The cursor's tab is found by where its one
 * sheet region is drawn.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The four route tabs, their marks, the affection screen, pause and settings keys. */
public class PhoneMenuTest {
	static boolean cursorOn(int tab) {
		// The tabs are 32 pixels apart from x 24, so tab 0 is at 24 and tab 3 at 120.
		return Phone.screen().count("85,56@" + (24 + tab * 32) + ",136") == 1;
	}

	@Test
	public void tabsWrapMarkNewLinesAndOpenAffection() throws Exception {
		Phone.newGame();
		// s11 gives route 1 new lines: its tab carries the mark, the others none
		Phone s = Phone.screen();
		assertTrue(s.regions.contains("0,26@4,133"));
		// Exactly one mark is drawn among the four sheet spots, so no other tab carries one.
		assertEquals(1, s.count("0,26") + s.count("24,26") + s.count("48,26") + s.count("72,26"));
		Phone.press(Phone.LEFT);
		assertTrue(cursorOn(3));
		Phone.press(Phone.RIGHT);
		assertTrue(cursorOn(0));
		// '6' moves right like RIGHT, '4' left like LEFT.
		Phone.press('6', '6');
		assertTrue(cursorOn(2));
		Phone.press('4');
		assertTrue(cursorOn(1));

		Phone.press('3');
		Phone a = Phone.screen();
		for (int i = 1; i <= 4; i++) {
			assertTrue(a.strings.contains(GameConfig.COMPANION_NAMES[i]));
		}
		// A new game draws region 56,7 twenty times and 56,0 never; SaveLoadTest shows five 56,0
		// after 霜叶行人's affection reaches 12.
		assertEquals(20, a.count("56,7"));
		assertEquals(0, a.count("56,0"));
		Phone.press(Phone.SELECT);
		assertTrue(cursorOn(1));
		// '3' opens and closes the screen again, and left soft closes it too; none of these move
		// the cursor off tab 1.
		Phone.press('3', '3');
		assertTrue(cursorOn(1));
		Phone.press('3', Phone.SOFT_LEFT);
		assertTrue(cursorOn(1));

		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.screen().strings.contains("游戏暂停中"));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
		assertTrue(Phone.screen().strings.contains("返回到游戏中"));
	}
}
