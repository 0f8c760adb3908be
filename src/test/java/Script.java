/*
 * Builds data blocks in memory with a DataOutputStream and hands them to the running game by
 * replacing its data stream field and calling its private block reader. Calls chain: route, lines,
 * text and bytes append in order, and read must come last. talk also puts the game on the phone
 * menu with the cursor on the first tab and presses select, so route 1's lines start to play.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

/**
 * Test helper: writes data blocks in the format GameCanvas reads and hands them to the running
 * game as its open data stream.
 */
class Script {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(bytes);

	Script route(int route) throws Exception {
		// writeByte keeps the low 8 bits, so route(-1) writes 0xFF.
		out.writeByte(route);
		return this;
	}

	/** A command followed by its count and lines. */
	Script lines(int command, String... lines) throws Exception {
		out.writeByte(command);
		return text(lines);
	}

	/** A count and that many lines. */
	Script text(String... lines) throws Exception {
		// The count is one byte, so more than 255 lines would wrap.
		out.writeByte(lines.length);
		for (String line : lines) {
			out.writeUTF(line);
		}
		return this;
	}

	Script bytes(int... values) throws Exception {
		for (int value : values) {
			out.writeByte(value);
		}
		return this;
	}

	/** Makes these blocks the game's open data stream and reads the first one. */
	void read() throws Exception {
		// Replaces the field directly, so any stream the game had open is dropped rather than read
		// to its end.
		Phone.set(Phone.game, "dataStream", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		call("readScriptRecords");
	}

	/** Route 1 as the main route with these lines, entered from the phone menu. */
	static void talk(String... lines) throws Exception {
		new Script().route(1).lines(1, lines).bytes(-1, 0, -1).read();
		// The position is reset and the screen, cursor and key set by hand, so the lines play from
		// their first one whatever screen the game was on.
		Phone.set(Phone.game, "scriptPos", 0);
		Phone.set(Phone.game, "screen", 3);
		Phone.set(Phone.game, "cursor", 0);
		Phone.press(Phone.SELECT);
	}

	static void call(String name) throws Exception {
		// Reflection reaches the private no-arg method; an exception it throws comes back wrapped
		// in InvocationTargetException.
		Method m = GameCanvas.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(Phone.game);
	}
}
