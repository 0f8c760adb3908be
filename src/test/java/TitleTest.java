/*
 * Drives the title screens with the soft keys, checking that music stays off throughout and where
 * the menu cursor starts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The music question, then the continue prompt, then the main menu on 新的游戏. */
public class TitleTest {
	@Test
	public void leftSoftSaysNoThenRightSoftOpensTheMenu() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_LEFT);
		// Answering no with the left soft key leaves nothing playing.
		assertTrue(Phone.playing().isEmpty());
		assertTrue(Phone.screen().text().contains("按右软键继续"));
		// A second left soft press keeps the continue prompt on screen; only the right soft key
		// moves on.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.screen().text().contains("按右软键继续"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone menu = Phone.screen();
		// the row under the cursor is drawn a second time, in white
		assertEquals(0xffffff, menu.colors.get(menu.strings.lastIndexOf("新的游戏")).intValue());
		// The menu's 关 shows that the music answer was kept.
		assertTrue(menu.strings.contains("关"));
		assertTrue(Phone.playing().isEmpty());
	}
}
