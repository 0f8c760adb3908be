/*
 * Works each settings row from play. Return is checked, music toggles off and on with the place's
 * theme, the help and about pages open, and the log-off row asks 下线吗?. The keys after each page
 * lead back to the settings list, and its first row returns to the phone menu on the first tab.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Left soft in play opens the settings; each row does its job. */
public class SettingsTest {
	@Test
	public void settingsRowsReturnToggleMusicShowPagesAndAskToLogOff() throws Exception {
		Phone.newGame();
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("返回到游戏中", Phone.last());
		Phone.press(Phone.DOWN);
		assertEquals("音乐开关", Phone.last());
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("关"));
		assertTrue(Phone.playing().isEmpty());
		Phone.press(Phone.SELECT);
		// Turning music back on restarts the place's theme, not the title track.
		assertEquals("[" + GameConfig.EPISODE_MUSIC[0] + "]", Phone.playing().toString());
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("游戏帮助", Phone.screen().strings.get(0));
		// Select leaves the help page for the settings list, where down and select open the about
		// page.
		Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertEquals("关于我们", Phone.screen().strings.get(0));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("厂商信息", Phone.last());
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertTrue(Phone.screen().text().contains("下线吗?"));
		// Left soft answers the question, and the settings list shows 返回主菜单 as its selected row.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("返回主菜单", Phone.last());
		// The row below it returns to play, with the phone menu's cursor on the first tab.
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(1, Phone.screen().count("85,56@24,136"));
	}
}
