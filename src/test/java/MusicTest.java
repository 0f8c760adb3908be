/*
 * Follows the music from the title screen into play. It checks the title track, the place's theme,
 * the battle track and a scripted track, and how each repeats on a real clock. With music off, a
 * line asking for the place's theme starts nothing, and that theme starts once music is turned
 * back on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The title track, the place's theme, the scripted tracks, repeats, and silence when off. */
public class MusicTest {
	@Test
	public void eachTrackPlaysInItsPlaceRepeatsAsAskedAndNothingPlaysWhenOff() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("[0]", Phone.playing().toString());
		// the title track of two seconds, asked to repeat once, plays again after its end, then stops
		Thread.sleep(3000);
		assertEquals("[0]", Phone.playing().toString());
		Thread.sleep(2000);
		assertTrue(Phone.playing().isEmpty());
		// From the title to the menu, then new game, its intro and the opening lines into play at
		// the first place.
		Phone.press(Phone.SOFT_RIGHT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertEquals("[" + GameConfig.EPISODE_MUSIC[0] + "]", Phone.playing().toString());
		// Four lines on, the battle text starts track 4, as in RouteTalkTest.
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertEquals("[4]", Phone.playing().toString());
		// a track of two seconds, asked to repeat without end, is playing again after its end
		Thread.sleep(3000);
		assertEquals("[4]", Phone.playing().toString());
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertEquals("[" + GameConfig.MUSIC_TRACKS[0] + "]", Phone.playing().toString());

		// Settings: down to 音乐开关, select to switch music off, up to 返回到游戏中, select to go back to
		// play.
		Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SELECT, Phone.UP, Phone.SELECT);
		assertTrue(Phone.playing().isEmpty());
		// music off: the next M line asks for the place's theme and nothing starts
		Phone.press(Phone.SELECT);
		assertTrue(Phone.playing().isEmpty());
		// Turning music on again starts the theme that the M line asked for while music was off.
		Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SELECT);
		assertEquals("[" + GameConfig.EPISODE_MUSIC[0] + "]", Phone.playing().toString());
	}
}
