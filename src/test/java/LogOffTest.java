/*
 * Walks route 3 to 10:30 on Monday and works the 下线吗? question: the yes mark under 4, 6 and the
 * arrow keys, no returning to the phone menu, and route 4 asking again. It also checks that the
 * question survives the game being hidden by another displayable. Answering yes last checks the
 * menu and the saved day and half-hour slot.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** At 10:30 routes 3 and 4 ask 下线吗?; yes counts the half hour and returns to the menu. */
public class LogOffTest {
	/**
	 * The yes mark is a fixed sheet region at a fixed screen spot, so its presence in the recorded
	 * regions tells which answer is marked.
	 */
	static boolean yesMarked() {
		return Phone.screen().regions.contains("17,0@65,75");
	}

	@Test
	public void atHalfPastTenTheRoutesAskToLogOff() throws Exception {
		Phone.newGame();
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		// Each round is route 3's rest, which passes half an hour as RestTest shows, so eight
		// rounds take 6:30 to 10:30.
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
		}
		assertTrue(Phone.screen().strings.contains("星期一 晚 10:30"));
		Phone.press(Phone.SELECT);
		Phone ask = Phone.screen();
		assertTrue(ask.text().contains("下线吗?"));
		assertFalse(yesMarked());
		Phone.press('4');
		assertTrue(yesMarked());
		Phone.press('6');
		assertFalse(yesMarked());
		Phone.press(Phone.LEFT);
		assertTrue(yesMarked());
		Phone.press(Phone.RIGHT, Phone.SELECT);
		// No returns to the phone menu with the cursor on the third tab, at x 88 = 24 + 2 × 32.
		assertEquals(1, Phone.screen().count("85,56@88,136"));
		Phone.press(Phone.RIGHT, Phone.SELECT);
		assertTrue(Phone.screen().text().contains("下线吗?"));
		// hidden on the question (a call): resuming asks again, and cancelling still returns to play
		Phone.display().setCurrent(new Form("call"));
		Phone.press(Phone.SELECT);
		Phone.display().setCurrent(Phone.game);
		Phone.press(Phone.SELECT, Phone.SOFT_RIGHT);
		assertTrue(Phone.screen().text().contains("下线吗?"));
		Phone.press(Phone.LEFT, Phone.SOFT_LEFT);
		assertEquals(1, Phone.screen().count("85,56@120,136"));

		Phone.press(Phone.SELECT, '4', '5');
		assertEquals("上线喽", Phone.last());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.saved()));
		// 6:30 is slot 0 and 7:00 slot 1, so 10:30 is slot 8. The half hour that yes counts rolls
		// over into day 1, slot 0, which the record stores as 1 then 0.
		assertEquals(1, in.readInt());
		assertEquals(0, in.readInt());
		assertEquals(1, in.readInt());
	}
}
