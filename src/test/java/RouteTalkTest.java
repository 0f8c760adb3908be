/*
 * Steps route 1's whole script from the phone menu and checks what each line leaves behind:
 * speaker name, text colour, portrait overlay, the heart count for affection, the track playing,
 * the choice list, a repeated line and flag 77. It then opens route 2, whose lines end back on the
 * phone menu with the cursor on that tab.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Route 1's script in s11 from its first line to its end, then route 2's own lines. */
public class RouteTalkTest {
	static int hearts() {
		// Each heart is region 85,69 of its sheet, so the count is the number of hearts drawn.
		return Phone.screen().count("85,69");
	}

	@Test
	public void mainRouteRunsItsScriptAndOtherRoutesTheirLines() throws Exception {
		Phone.newGame();
		Phone.press(Phone.SELECT);
		Phone s = Phone.screen();
		assertTrue(s.strings.contains("霜叶行人"));
		// Lines are drawn in rows of five characters, so colorOf looks for a first row; this one
		// is white.
		assertEquals(0xffffff, s.colorOf("晚上好，你"));
		// the speaker's portrait with expression 1, the top overlay of /img/C1.png
		assertEquals(1, s.count("64,0"));
		assertEquals(0, hearts());
		Phone.press(Phone.SELECT);
		assertEquals(0xff0000, Phone.screen().colorOf("我是你"));
		Phone.press(Phone.SELECT);
		assertEquals(0xff00ff, Phone.screen().colorOf("一起去葛莱"));
		// Hearts go from 0 to 4 on this line, then down to 3 after the battle and up to 8 with the
		// next line.
		assertEquals(4, hearts());
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().text().contains("前方出现3只绿鳞雏龙"));
		assertEquals("[4]", Phone.playing().toString());
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertTrue(Phone.screen().text().contains("绿鳞雏龙已\n经死亡"));
		assertEquals(3, hearts());
		assertEquals("[5]", Phone.playing().toString());
		Phone.press(Phone.SELECT);
		assertEquals("[1]", Phone.playing().toString());
		assertEquals(8, hearts());

		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("去海岸"));
		// Two downs put the cursor on the 去海岸 row; two ups bring it back to the first choice,
		// which is taken.
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals("去海岸", Phone.last());
		Phone.press(Phone.UP, Phone.UP, Phone.SELECT);
		assertEquals(0xff00ff, Phone.screen().colorOf("好呀"));
		assertEquals(11, hearts());
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("再说一遍?"));
		Phone.press(Phone.SELECT);
		// Select on 再说一遍? shows it again rather than moving on; the third press goes on to the
		// next line.
		assertTrue(Phone.screen().strings.contains("再说一遍?"));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("周五见公主"));
		Phone.press(Phone.SELECT);
		assertEquals(12, hearts());
		// By the end of the route affection has reached 12 hearts and flag 77 is set, the flag
		// EndingTest writes into its save.
		assertTrue(((boolean[]) Phone.get(Phone.game, "eventFlags"))[77]);
		Phone.press(Phone.SELECT);
		assertEquals(1, Phone.screen().count("85,56@24,136"));
		Phone.press(Phone.SELECT);
		// Entering route 1 again after its script has ended shows the no-more-lines message.
		assertTrue(Phone.screen().strings.contains("目前没有必"));

		Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
		Phone r2 = Phone.screen();
		assertTrue(r2.strings.contains("断线的紫鸢"));
		assertTrue(r2.strings.contains("你，还有其"));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().text().contains("…… ……"));
		Phone.press(Phone.SELECT);
		assertEquals(1, Phone.screen().count("85,56@56,136"));
	}
}
