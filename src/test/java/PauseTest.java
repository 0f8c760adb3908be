/*
 * Checks that right soft pauses play and stops the music, and that keys while paused leave it
 * paused. Right soft resumes with the cursor where it was and the theme playing again. Hiding the
 * canvas behind another displayable also leaves it paused and silent when it is shown again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Right soft or the game being hidden pauses it and stops the music; right soft resumes. */
public class PauseTest {
	@Test
	public void pauseStopsTheMusicAndResumeGoesOnWherePlayWas() throws Exception {
		Phone.newGame();
		// The cursor is moved to tab 1 first, so the checks after resuming find it at x 56 rather
		// than at the starting tab.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.screen().strings.contains("游戏暂停中"));
		assertTrue(Phone.playing().isEmpty());
		// Select and left soft while paused leave the pause screen up.
		Phone.press(Phone.SELECT, Phone.SOFT_LEFT);
		assertTrue(Phone.screen().strings.contains("游戏暂停中"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, Phone.screen().count("85,56@56,136"));
		assertEquals("[" + GameConfig.EPISODE_MUSIC[0] + "]", Phone.playing().toString());

		Phone.display().setCurrent(new Form("call"));
		Phone.press(Phone.SELECT);
		Phone.display().setCurrent(Phone.game);
		// The key pressed while the Form was current is handled by nothing; this press on the
		// shown canvas still finds the pause screen.
		Phone.press(Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("游戏暂停中"));
		assertTrue(Phone.playing().isEmpty());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, Phone.screen().count("85,56@56,136"));
	}
}
