/*
 * Calls GameUi.expandMarkup on the game's renderer with short inputs and compares the exact
 * results. The inputs cover table references, the %...{X} move, nested references inside braced
 * arguments, and the leading #, $ and @ tags that expansion removes.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text markup: tags dropped, %...{X} moved, [Xnn] references looked up. */
public class MarkupTest {
	static GameUi ui;

	@BeforeClass
	public static void startThePhone() throws Exception {
		Phone.start();
		ui = (GameUi) Phone.get(Phone.game, "renderer");
	}

	@Test
	public void referencesIndexTheirTables() {
		assertEquals("你霜叶行人", ui.expandMarkup("[C00][C01]"));
		assertEquals("特兹路城象牙塔塔顶", ui.expandMarkup("[P01][P15]"));
		// For M, I, S and E the number is one-based: [M01] takes index 0 and [E04] index 3.
		assertEquals(GameConfig.ROUTE_MESSAGES[0] + GameConfig.ITEM_NAMES[1] + GameConfig.SKILL_TITLES[2]
				+ GameConfig.ENEMY_NAMES[3], ui.expandMarkup("[M01][I02][S03][E04]"));
	}

	@Test
	public void percentTakesTheBracedTextAndNestedReferencesExpand() {
		// The braced text goes where the % stood and the braces are dropped, so "a%bc{XY}d"
		// becomes "aXYbcd".
		assertEquals("aXYbcd", ui.expandMarkup("a%bc{XY}d"));
		// A reference followed by braced arguments has each argument expanded first and then put
		// into the referenced line.
		assertEquals("你来到了葛莱露森林", ui.expandMarkup("[H04]{[P02]}"));
		assertEquals("你的挑衅重创目标", ui.expandMarkup("[B02]{[C00]}{[S01]}"));
	}

	@Test
	public void leadingAffectionAndExpressionTagsAreDropped() {
		assertEquals("好", ui.expandMarkup("#3@1好"));
		assertEquals("坏", ui.expandMarkup("$2坏"));
		assertEquals("看", ui.expandMarkup("@2看"));
	}
}
