import static org.junit.Assert.*;

import org.junit.Test;

/** J10: left soft in play opens the settings; each row does its job. */
public class SettingsTest {
	static String description() {
		Phone s = Phone.screen();
		return s.strings.get(s.strings.size() - 1);
	}

	@Test
	public void settingsRowsReturnToggleMusicShowPagesAndAskToLogOff() throws Exception {
		Phone.newGame();
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("返回到游戏中", description());
		Phone.press(Phone.DOWN);
		assertEquals("音乐开关", description());
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("关"));
		assertTrue(Phone.playing().isEmpty());
		Phone.press(Phone.SELECT);
		assertEquals("[" + GameConfig.LEVEL_TYPES[0] + "]", Phone.playing().toString());
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("游戏帮助", Phone.screen().strings.get(0));
		Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertEquals("关于我们", Phone.screen().strings.get(0));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("厂商信息", description());
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertTrue(Phone.screen().text().contains("下线吗?"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("返回主菜单", description());
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(1, Phone.screen().count("85,56@24,136"));
	}
}
