/*
 * Works the main menu from the title screen. It checks that the cursor wraps at both ends, that
 * the music row switches track 0 off and on, and that the help page scrolls only between its first
 * and last lines. 退出游戏 ends the MIDlet and stops the music.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Cursor wrap-around, the music row, the help page's scroll bounds and 退出游戏. */
public class MainMenuTest {
	@Test
	public void menuRowsWrapToggleMusicScrollHelpAndExit() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.press(Phone.UP);
		assertEquals("退出游戏", Phone.last());
		Phone.press(Phone.DOWN);
		assertEquals("新的游戏", Phone.last());
		// '8' moves down like DOWN, two rows below 新的游戏.
		Phone.press('8', '8');
		// The row's label ends in a space; its 开 or 关 state is drawn as a separate string.
		assertEquals("音乐 ", Phone.last());
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("关"));
		assertTrue(Phone.playing().isEmpty());
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("开"));
		assertEquals("[0]", Phone.playing().toString());

		// UP on the help page's first line does not scroll, so the first text line is still on row
		// 1.
		Phone.press(Phone.DOWN, Phone.SELECT, Phone.UP);
		Phone page = Phone.screen();
		assertEquals("游戏帮助", page.strings.get(0));
		assertEquals(GameConfig.HELP_TEXT_LINES[0], page.strings.get(1));
		// Five presses more than there are lines, so a scroll without a lower bound would run past
		// the end.
		for (int i = 0; i < GameConfig.HELP_TEXT_LINES.length + 5; i++) {
			Phone.press(Phone.DOWN);
		}
		page = Phone.screen();
		int last = GameConfig.HELP_TEXT_LINES.length - 1;
		// six rows: the last line of the text is on the sixth
		assertEquals(GameConfig.HELP_TEXT_LINES[last], page.strings.get(6));
		// String 0 is the title and strings 1 to 6 are the six visible rows, so row 1 holds the
		// line five before the last.
		assertEquals(GameConfig.HELP_TEXT_LINES[last - 5], page.strings.get(1));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("游戏帮助", Phone.last());

		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertNull(GMIDlet.instance);
		assertTrue(Phone.playing().isEmpty());
	}
}
