/*
 * Steps route 1's battle lines and freezes each line's effect at a chosen tick to check which
 * lines shake and which draw the hit images. It then finishes the route and rests on route 3 from
 * the phone menu, which passes half an hour and saves. tick waits on the game's running flag
 * before setting effectTicks, so the game's timer cannot overwrite the chosen tick before the
 * paint.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Battle text shakes and hits; route 3 in battle mode rests half an hour and saves. */
public class RestTest {
	/** Waits for the effect timer to end, then paints the given tick of the effect. */
	static Phone tick(int effectTick) throws Exception {
		// Waits at most 500 × 10 ms, 5 seconds, for the effect timer to stop.
		for (int i = 0; i < 500 && (Boolean) Phone.get(Phone.game, "running"); i++) {
			Thread.sleep(10);
		}
		Phone.set(Phone.game, "effectTicks", effectTick);
		return Phone.screen();
	}

	static boolean shaken(Phone s) {
		for (String shift : s.shifts) {
			// A shake shows as a translate whose x is 4 to 6 pixels either way; other offsets do
			// not count.
			int x = Math.abs(Integer.parseInt(shift.split(",")[0]));
			if (x >= 4 && x <= 6) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void battleLinesShakeAndHitThenRestPassesHalfAnHour() throws Exception {
		Phone.newGame();
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		// [B01] at hit position 3: the hit effect, frame 1 with its second image, no shake
		Phone s = tick(3);
		assertTrue(s.strings.contains("[战斗信息]"));
		assertTrue(s.regions.contains("0,0@60,58"));
		assertTrue(s.regions.contains("21,0@53,82"));
		assertFalse(shaken(s));
		Phone.press(Phone.SELECT);
		// [B02] at hit position 5: shake and hit
		s = tick(2);
		assertTrue(shaken(s));
		assertTrue(s.regions.contains("0,0@55,62"));
		Phone.press(Phone.SELECT);
		// [B06] at hit position 7: shake only
		s = tick(2);
		assertTrue(shaken(s));
		assertFalse(s.regions.contains("0,0@55,60"));
		// At tick 0 nothing translates at all, so the shake is over.
		assertTrue(tick(0).shifts.isEmpty());

		// the rest of route 1, to the phone menu
		for (int i = 0; i < 9; i++) {
			Phone.press(Phone.SELECT);
		}
		// Two rights put the cursor on the third tab, route 3, whose line in battle mode is the
		// rest prompt.
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		assertTrue(Phone.screen().strings.contains("休息一下吧"));
		Phone.press(Phone.SELECT);
		s = Phone.screen();
		assertTrue(s.strings.contains("星期一 晚 7:00"));
		assertTrue(s.text().contains("时间经过了半小时"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.saved()));
		// Day 0 and slot 1: Monday, half an hour after 6:30.
		assertEquals(0, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
	}
}
