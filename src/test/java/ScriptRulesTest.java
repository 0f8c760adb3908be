/*
 * Checks single script commands through Script.talk, which gives route 1 exactly the lines under
 * test and starts them. All tests share one game started before the class, so each sets the flags,
 * affection and scene mode it depends on and resets scene mode after changing it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The script commands that route talk rests on: T, A, U, M, Q, S and affection changes. */
public class ScriptRulesTest {
	@BeforeClass
	public static void startAGame() throws Exception {
		Phone.newGame();
	}

	static boolean[] flags() throws Exception {
		return (boolean[]) Phone.get(Phone.game, "eventFlags");
	}

	static int[] affection() throws Exception {
		return (int[]) Phone.get(Phone.game, "affection");
	}

	static boolean shows(String text) {
		return Phone.screen().strings.contains(text);
	}

	@Test
	public void conditionsSkipTheirLinesAndFlagsSetAndClear() throws Exception {
		flags()[20] = false;
		flags()[22] = true;
		// With flag 20 clear and 22 set, the first line shown is 三; A2100 leaves flag 21 set and
		// A2201 clears flag 22.
		Script.talk("T2002", "C0100a一", "C0100a二", "T2100", "A2100", "A2201", "C0100a三");
		assertTrue(shows("三"));
		assertTrue(flags()[21]);
		assertFalse(flags()[22]);
		flags()[20] = true;
		// With flags 20 and 21 both set now, neither check passes over anything and 一 shows first.
		Script.talk("T2001", "T2101", "C0100a一", "C0100a二");
		assertTrue(shows("一"));
	}

	@Test
	public void jumpGoesBackItsNumberOfLines() throws Exception {
		// talk shows 一, select shows 二, and the next select reaches U0002, which goes back two
		// lines to 一.
		Script.talk("C0100a一", "C0100a二", "U0002", "C0100a三");
		Phone.press(Phone.SELECT);
		assertTrue(shows("二"));
		Phone.press(Phone.SELECT);
		assertTrue(shows("一"));
	}

	@Test
	public void musicLinePlaysTheNumberedTrack() throws Exception {
		Script.talk("M0003M", "C0100a听");
		// The number is one-based: M0003M plays MUSIC_TRACKS[2].
		assertEquals("[" + GameConfig.MUSIC_TRACKS[2] + "]", Phone.playing().toString());
		assertTrue(shows("听"));
	}

	@Test
	public void affectionRisesToTwelveAtMostAndFallsWithoutFloor() throws Exception {
		affection()[1] = 0;
		// From 0: +9 gives 9, +9 would give 18 but stops at 12, −5 gives 7, then −9 twice gives −2
		// and −11, drawn as no hearts.
		Script.talk("C0200a#9一", "C0200a#9二", "C0200a$5三", "C0200a$9四", "C0200a$9五");
		Phone.press(Phone.SELECT);
		assertEquals(12, affection()[1]);
		assertEquals(12, Phone.screen().count("85,69"));
		Phone.press(Phone.SELECT);
		assertEquals(7, affection()[1]);
		Phone.press(Phone.SELECT, Phone.SELECT);
		assertEquals(-11, affection()[1]);
		assertEquals(0, Phone.screen().count("85,69"));
	}

	@Test
	public void expressionTagsPickTheOverlay() throws Exception {
		Script.talk("C0300a#1@2看");
		// /img/C3.png: the second overlay sits at 49,31
		assertEquals(1, Phone.screen().count("49,31"));
		assertTrue(shows("看"));
	}

	@Test
	public void affectionChecksChooseTheEnding() throws Exception {
		affection()[3] = 11;
		// At affection 11 the U check takes effect: 差 shows and scene mode becomes 5. The Q check
		// then passes over 好 to 没 and leaves scene mode at 0.
		Script.talk("Q0401U", "C0400a差", "C0400a满");
		assertTrue(shows("差"));
		assertEquals(5, Phone.get(Phone.game, "sceneMode"));
		// Scene mode is reset because the next check and later tests share this game.
		Phone.set(Phone.game, "sceneMode", 0);
		Script.talk("Q0401Q", "C0400a好", "C0400a没");
		assertTrue(shows("没"));
		assertEquals(0, Phone.get(Phone.game, "sceneMode"));
		affection()[3] = 12;
		Script.talk("Q0401U", "C0400a差", "Q0401Q", "C0400a好");
		assertTrue(shows("好"));
		assertEquals(4, Phone.get(Phone.game, "sceneMode"));
		Phone.set(Phone.game, "sceneMode", 0);
	}

	@Test
	public void optionSetsTheFlagOfTheChosenLineAndPassesThemAll() throws Exception {
		// The three S lines offer one choice each; only the chosen line's flag, 43, is set, and
		// play goes on past all three to 完.
		Script.talk("S41003甲", "S42003乙", "S43003丙", "C0100a完");
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertTrue(flags()[43]);
		assertFalse(flags()[41] || flags()[42]);
		assertTrue(shows("完"));
	}
}
