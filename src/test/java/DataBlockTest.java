/*
 * Drives the block reader directly: each test builds bytes with Script, makes them the game's data
 * stream and reads one block, then inspects the fields that block fills. The fields are read
 * through Phone.get. The whole class shares one game started once before the tests, so flags,
 * lists and marks left by one test are still there in the next, and each test sets or clears what
 * its checks depend on.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data blocks that a chapter is read from: routes, choice groups, and the -1 block. */
public class DataBlockTest {
	@BeforeClass
	public static void startAGame() throws Exception {
		Phone.newGame();
	}

	/**
	 * Only the first choiceCount entries are compared, so entries left past the count by an
	 * earlier, longer list never reach the string.
	 */
	static String choices() throws Exception {
		int count = (Integer) Phone.get(Phone.game, "choiceCount");
		return Arrays.toString(Arrays.copyOf((int[]) Phone.get(Phone.game, "choices"), count));
	}

	static Script groups() throws Exception {
		// The first test reads this same block three times; which list it leaves depends only on
		// event flags 44 and 45, as that test's assertions show.
		return new Script().route(0).bytes(4, 1, 3, 0, 2, 1, 3, 44, 3, 1, 3, 9, 45, 1, 6, -1);
	}

	@Test
	public void flaggedGroupsReplaceTheListOnlyWhenTheirFlagIsSet() throws Exception {
		// This is the game's own array, so writing an entry here changes what the next read sees,
		// and the flags set below stay set for later tests in this class.
		boolean[] flags = (boolean[]) Phone.get(Phone.game, "eventFlags");
		groups().read();
		assertEquals("[1, 3]", choices());
		flags[44] = true;
		groups().read();
		assertEquals("[1, 3, 9]", choices());
		flags[45] = true;
		groups().read();
		assertEquals("[6]", choices());
	}

	@Test
	public void otherRoutesKeepTheirLinesAndTheMainRouteIsMarked() throws Exception {
		// Marks left by earlier reads are cleared so that the check at the end sees only what this
		// read marks.
		Arrays.fill((boolean[]) Phone.get(Phone.game, "routeMarks"), false);
		new Script().route(2).lines(0, "H0000[H09]").lines(2, "C0100a主").bytes(3, 0)
				.text("C0300a三").bytes(-1).read();
		String[][] rows = (String[][]) Phone.get(Phone.game, "branchScripts");
		// chapter-start lines follow the intro line at index 0
		assertEquals("[H0000[H09], E]", Arrays.toString(Arrays.copyOfRange(rows[0], 1, 3)));
		// Route 3's row has five slots; the slots past the lines this block supplies stay null.
		assertEquals("[C0300a三, E, null, null, null]", Arrays.toString(rows[3]));
		assertEquals("[C0100a主, E]", Arrays.toString(Arrays.copyOf((String[]) Phone.get(Phone.game, "script"), 2)));
		assertFalse((Boolean) Phone.get(Phone.game, "battleMode"));
		assertEquals("[false, true, false, false, false]", Arrays.toString((boolean[]) Phone.get(Phone.game, "routeMarks")));
	}

	@Test
	public void minusOneRestoresTheDefaultLinesBattleAndList() throws Exception {
		groups().read();
		new Script().route(-1).read();
		// The block is read after groups() has replaced the list, so this checks that -1
		// overwrites a list a group had set, and does not only leave an untouched default.
		assertEquals(Arrays.toString(GameConfig.ADJACENCY_TABLE[0]), choices());
		assertTrue((Boolean) Phone.get(Phone.game, "battleMode"));
		assertEquals("H0000[H02]", ((String[][]) Phone.get(Phone.game, "branchScripts"))[0][0]);
	}
}
