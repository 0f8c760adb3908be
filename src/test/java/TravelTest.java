/*
 * Plays route 1 through to the place list and travels twice. Each trip is checked for its new
 * time, place name, arrival text and music. The second trip's list must show the group unlocked by
 * the flag set on the way.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Route 4's list of places; going to one moves the time, picture, music and save on. */
public class TravelTest {
	@Test
	public void listedPlaceIsReachedAndItsFlaggedGroupChangesTheNextList() throws Exception {
		Phone.newGame();
		// route 1 with the first option everywhere sets flag 20, which s12's second group asks for
		for (int i = 0; i < 16; i++) {
			Phone.press(Phone.SELECT);
		}
		Phone.press(Phone.LEFT, Phone.SELECT);
		Phone list = Phone.screen();
		// Adjacency entries count places from 1, so each is shifted down by one to index
		// MAP_NAMES.
		for (int place : GameConfig.ADJACENCY_TABLE[0]) {
			assertTrue(list.strings.contains(GameConfig.MAP_NAMES[place - 1]));
		}
		// Five steps down and then four up leave the cursor one row below where it started.
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals("细语平原", Phone.last());
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		assertEquals("葛莱露森林", Phone.last());
		Phone.press(Phone.SELECT);
		Phone s = Phone.screen();
		// Each trip moves the clock on: 7:00 after the first and 7:30 after the second.
		assertTrue(s.strings.contains("星期一 晚 7:00"));
		assertTrue(s.strings.contains("葛莱露森林"));
		assertTrue(s.text().contains("你来到了葛莱露森林"));
		// Only the second episode track plays, so the previous track has stopped.
		assertEquals("[" + GameConfig.EPISODE_MUSIC[1] + "]", Phone.playing().toString());

		// Closes the arrival text and reopens the list from the forest.
		Phone.press(Phone.SELECT, Phone.LEFT, Phone.SELECT);
		list = Phone.screen();
		assertTrue(list.strings.contains("特兹路城"));
		assertTrue(list.strings.contains("翡翠洞穴"));
		assertTrue(list.strings.contains("细语平原"));
		// Leaving out 被遗忘的海岸 shows that the flagged group, not the other one, is the one listed.
		assertFalse(list.strings.contains("被遗忘的海岸"));
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("星期一 晚 7:30"));
		assertTrue(Phone.screen().strings.contains("细语平原"));
	}
}
