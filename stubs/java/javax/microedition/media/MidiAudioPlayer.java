/*
 * Plays a MIDI stream through a sequencer wired to one shared synthesizer, stepping through the
 * MIDP player states and looping or pausing on the end-of-track event.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's MIDI player, built from stubs/ into the test classes, which come ahead
 * of MicroEmulator on the class path of the tests and of the start command; MicroEmulator's
 * Manager.createPlayer makes it for "audio/midi". MicroEmulator 2.0.4's own player closes itself at
 * the end of the media, so a track that has ended once never starts again. On the phone (MIDP 2.0)
 * a player stays prefetched at the end of the media, and a listener may start it again from the
 * beginning: this one keeps that rule, playing through javax.sound.midi.
 */
class MidiAudioPlayer implements Player, MetaEventListener, VolumeControl {
	private static final int END_OF_TRACK = 0x2F;

	/** One synthesizer for every player: the game plays one track at a time. */
	private static Synthesizer synthesizer;

	private Sequencer sequencer;
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int loopsLeft = 1;
	private int level = 100;
	private boolean muted;
	private final Vector listeners = new Vector();

	public boolean open(InputStream stream, String type) {
		try {
			if (synthesizer == null) {
				synthesizer = MidiSystem.getSynthesizer();
				synthesizer.open();
			}
			sequencer = MidiSystem.getSequencer(false);
			sequencer.open();
			sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
			sequencer.setSequence(MidiSystem.getSequence(stream));
			sequencer.addMetaEventListener(this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	/**
	 * Unlike MIDP, this stub sends listeners no STARTED event, and stop and close send no STOPPED
	 * or CLOSED event either.
	 */
	public void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			loopsLeft = loopCount;
			applyVolume();
			sequencer.start();
			state = STARTED;
		}
	}

	public void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			sequencer.stop();
			state = PREFETCHED;
		}
	}

	/**
	 * Here a closed player is ignored, whereas MIDP throws IllegalStateException.
	 */
	public void deallocate() {
		if (state == STARTED) {
			sequencer.stop();
		}
		if (state == STARTED || state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			sequencer.close();
			state = CLOSED;
			MIDletBridge.removeMediaPlayer(this);
		}
	}

	/** At the end of the track: loop while the loop count asks, else stay prefetched and tell. */
	public void meta(MetaMessage message) {
		if (message.getType() != END_OF_TRACK || state != STARTED) {
			return;
		}
		sequencer.setTickPosition(0);
		if (loopCount == -1 || --loopsLeft > 0) {
			sequencer.start();
			return;
		}
		state = PREFETCHED;
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
		}
	}

	public long setMediaTime(long now) throws MediaException {
		checkOpen();
		sequencer.setMicrosecondPosition(now);
		return sequencer.getMicrosecondPosition();
	}

	public long getMediaTime() {
		return state == CLOSED ? TIME_UNKNOWN : sequencer.getMicrosecondPosition();
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return state == CLOSED ? TIME_UNKNOWN : sequencer.getMicrosecondLength();
	}

	public String getContentType() {
		return "audio/midi";
	}

	/**
	 * Here any count is accepted, whereas MIDP throws IllegalArgumentException for 0 and
	 * IllegalStateException while the player is started.
	 */
	public void setLoopCount(int count) {
		loopCount = count;
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String name) {
		return name.endsWith("VolumeControl") ? this : null;
	}

	public int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		applyVolume();
		return level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(boolean mute) {
		muted = mute;
		applyVolume();
	}

	public boolean isMuted() {
		return muted;
	}

	/** The level as the synthesizer's channel volume (controller 7). */
	private void applyVolume() {
		MidiChannel[] channels = synthesizer.getChannels();
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null) {
				channels[i].controlChange(7, muted ? 0 : level * 127 / 100);
			}
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("player closed");
		}
	}
}
