/*
 * Checks that after Phone.start the splash gives way to the music question.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashHandsOverToTheTitle() throws Exception {
		Phone.start();
		assertTrue(Phone.screen().text().contains("是否打开音乐"));
	}
}
