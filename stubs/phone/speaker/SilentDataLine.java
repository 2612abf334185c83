/*
 * Stand-in for the phone's speaker (see SilentMixerProvider): what the silent source line and clip
 * share - the audio format, the running state with its START/STOP events, and a play position that
 * moves at the format's frame rate while the line runs.
 */
package phone.speaker;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;

abstract class SilentDataLine extends SilentLine implements DataLine {
	protected AudioFormat format;
	protected int bufferSize = AudioSystem.NOT_SPECIFIED;
	protected boolean running;
	/** Frames played up to lastUpdate. */
	protected double played;
	private long lastUpdate;

	SilentDataLine(DataLine.Info info, AudioFormat defaultFormat) {
		super(info);
		format = defaultFormat;
	}

	/** Frames not yet played that the line may play now: to the end of its data. */
	protected abstract double playable();

	/** Moves the play position on by the time passed since the last call while running. */
	protected final synchronized void advance() {
		long now = System.nanoTime();
		if (running) {
			double frames = (now - lastUpdate) * frameRate() / 1e9;
			played += Math.min(frames, playable());
		}
		lastUpdate = now;
	}

	protected final float frameRate() {
		float rate = format.getFrameRate();
		return rate > 0 ? rate : format.getSampleRate();
	}

	protected final int frameSize() {
		int size = format.getFrameSize();
		return size > 0 ? size : Math.max(1, (format.getSampleSizeInBits() + 7) / 8 * format.getChannels());
	}

	/** Milliseconds the given number of frames takes to play, at least 1. */
	protected final long millis(double frames) {
		return Math.max(1, (long) Math.ceil(frames * 1000 / frameRate()));
	}

	public void start() {
		synchronized (this) {
			if (running || !open) {
				return;
			}
			advance();
			running = true;
			notifyAll();
		}
		fire(LineEvent.Type.START, getLongFramePosition());
	}

	public void stop() {
		synchronized (this) {
			if (!running) {
				return;
			}
			advance();
			running = false;
			notifyAll();
		}
		fire(LineEvent.Type.STOP, getLongFramePosition());
	}

	public void close() {
		stop();
		super.close();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		advance();
		return running && playable() > 0;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		advance();
		return (long) played;
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / frameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}
}
