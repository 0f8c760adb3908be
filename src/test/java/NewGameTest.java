/*
 * Steps from the title through the intro into Monday evening at the first place, checking the
 * time, the place, the first place's theme and the opening lines. It ends on the phone menu with
 * the cursor on the first route tab.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** 新的游戏 shows the intro, then Monday 6:30 at 特兹路城 with its theme and opening lines. */
public class NewGameTest {
	@Test
	public void introThenMondayEveningAtTheFirstPlace() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SELECT);
		assertEquals("游戏介绍", Phone.screen().strings.get(0));
		Phone.press(Phone.SELECT);
		Phone s = Phone.screen();
		assertTrue(s.strings.contains("星期一 晚 6:30"));
		assertTrue(s.strings.contains("特兹路城"));
		assertTrue(s.strings.contains("你来到了特兹路城"));
		assertEquals("[" + GameConfig.EPISODE_MUSIC[0] + "]", Phone.playing().toString());
		// '5' moves the dialogue on like select.
		Phone.press('5');
		assertTrue(Phone.screen().strings.contains("霜叶行人上线了"));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("你，来了?"));
		Phone.press(Phone.SELECT);
		// the phone menu: the cursor over the first route tab
		assertEquals(1, Phone.screen().count("85,56@24,136") );
	}
}
