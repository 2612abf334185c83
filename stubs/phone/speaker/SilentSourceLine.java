/*
 * Stand-in for the phone's speaker (see SilentMixerProvider): a SourceDataLine that plays nothing
 * but takes the audio written to it at real-time pace. write blocks while its buffer is full, and
 * the buffer empties at the format's frame rate while the line runs, so drain returns when the
 * audio would have finished playing (MicroEmulator's tones play through such a line).
 */
package phone.speaker;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

final class SilentSourceLine extends SilentDataLine implements SourceDataLine {
	/** Frames written since the line opened. */
	private long written;
	/** Counts flush/stop/close calls, so a blocked write can tell it must return. */
	private int breaks;

	SilentSourceLine(DataLine.Info info) {
		super(info, new AudioFormat(44100f, 16, 2, true, false));
	}

	protected double playable() {
		return written - played;
	}

	public void open() {
		open(format);
	}

	public void open(AudioFormat format) {
		open(format, (int) (format.getSampleRate() > 0 ? format.getSampleRate() : 44100) / 2
				* Math.max(1, format.getFrameSize()));
	}

	public void open(AudioFormat format, int bufferSize) {
		synchronized (this) {
			if (open) {
				return;
			}
			this.format = format;
			int frame = frameSize();
			this.bufferSize = Math.max(frame, bufferSize / frame * frame);
			written = 0;
			played = 0;
		}
		opened();
	}

	public synchronized int write(byte[] b, int off, int len) {
		int frame = frameSize();
		if (len % frame != 0) {
			throw new IllegalArgumentException("length " + len + " is not a whole number of frames of " + frame + " bytes");
		}
		int bufferFrames = bufferSize / frame;
		long left = len / frame;
		int breaksAtStart = breaks;
		while (left > 0 && open && breaks == breaksAtStart) {
			advance();
			long space = bufferFrames - (long) Math.ceil(playable());
			if (space > 0) {
				long n = Math.min(space, left);
				written += n;
				left -= n;
				continue;
			}
			try {
				// full: wait until the rest (or a buffer's worth) has played; while stopped, until start
				if (running) {
					wait(millis(Math.min(left, bufferFrames)));
				} else {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return len - (int) left * frame;
	}

	public int available() {
		synchronized (this) {
			advance();
			return bufferSize - (int) Math.ceil(playable()) * frameSize();
		}
	}

	public synchronized void drain() {
		advance();
		while (open && playable() > 0) {
			try {
				if (running) {
					wait(millis(playable()));
				} else {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			advance();
		}
	}

	public synchronized void flush() {
		advance();
		written = (long) Math.ceil(played);
		played = written;
		breaks++;
		notifyAll();
	}

	public void stop() {
		synchronized (this) {
			breaks++;
		}
		super.stop();
	}
}
