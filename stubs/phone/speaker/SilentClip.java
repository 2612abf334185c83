/*
 * Stand-in for the phone's speaker (see SilentMixerProvider): a Clip that plays nothing but runs
 * for the length of its audio. Started, its position moves at the format's frame rate; at the end
 * (after any loops) it stops by itself and reports STOP, as a real clip does, which is how
 * MicroEmulator's SampledAudioPlayer learns that a sound has played to its end.
 */
package phone.speaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

final class SilentClip extends SilentDataLine implements Clip {
	private long frameLength;
	private long loopStart;
	private long loopEnd = -1;
	/** Loops still to play; LOOP_CONTINUOUSLY plays until stopped. */
	private int loopsLeft;
	/** The thread that ends the clip; a new one per start. */
	private Thread timer;

	SilentClip(DataLine.Info info) {
		super(info, new AudioFormat(44100f, 16, 2, true, false));
	}

	/** Frames to the end of the data, or to the loop end while loops remain. */
	protected double playable() {
		long end = loopsLeft != 0 && loopEnd >= 0 ? loopEnd + 1 : frameLength;
		return Math.max(0, end - played);
	}

	public void open() throws LineUnavailableException {
		throw new IllegalArgumentException("a clip opens with its audio: open(AudioInputStream) or open(format, data, offset, length)");
	}

	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
		synchronized (this) {
			if (open) {
				throw new IllegalStateException("clip already open");
			}
			this.format = format;
			this.bufferSize = bufferSize;
			frameLength = bufferSize / frameSize();
			played = 0;
			loopStart = 0;
			loopEnd = -1;
		}
		opened();
	}

	public void open(AudioInputStream stream) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = stream.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		open(stream.getFormat(), data.toByteArray(), 0, data.size());
	}

	public int getFrameLength() {
		return (int) frameLength;
	}

	public long getMicrosecondLength() {
		return (long) (frameLength * 1e6 / frameRate());
	}

	public synchronized void setFramePosition(int frames) {
		advance();
		played = Math.max(0, Math.min(frames, frameLength));
		notifyAll();
	}

	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * frameRate() / 1e6));
	}

	public synchronized void setLoopPoints(int start, int end) {
		if (start < 0 || start >= frameLength || (end != -1 && (end < start || end >= frameLength))) {
			throw new IllegalArgumentException("loop points " + start + ".." + end + " outside 0.." + frameLength);
		}
		loopStart = start;
		loopEnd = end;
	}

	public void loop(int count) {
		synchronized (this) {
			loopsLeft = count;
			if (loopEnd < 0) {
				loopEnd = frameLength - 1;
			}
		}
		start();
	}

	public void start() {
		synchronized (this) {
			if (running || !open) {
				return;
			}
			timer = new Thread(new Runnable() {
				public void run() {
					playToEnd(Thread.currentThread());
				}
			}, "silent-clip");
			timer.setDaemon(true);
		}
		super.start();
		synchronized (this) {
			if (running) {
				timer.start();
			}
		}
	}

	/** Waits out the audio, loops as asked, then stops the clip and reports STOP. */
	private void playToEnd(Thread me) {
		synchronized (this) {
			while (running && timer == me) {
				advance();
				double left = playable();
				if (left > 0) {
					try {
						wait(millis(left));
					} catch (InterruptedException e) {
						return;
					}
				} else if (loopsLeft != 0) {
					if (loopsLeft > 0) {
						loopsLeft--;
					}
					played = loopStart;
				} else {
					break;
				}
			}
			if (!running || timer != me) {
				return; // stopped or closed meanwhile: stop() reported it
			}
			running = false;
			notifyAll();
		}
		fire(LineEvent.Type.STOP, getLongFramePosition());
	}

	public void stop() {
		synchronized (this) {
			loopsLeft = 0;
		}
		super.stop();
	}

	/** A clip plays from its own data: the silent device holds nothing queued ahead of it. */
	public void flush() {
		// nothing to discard
	}

	public void drain() {
		synchronized (this) {
			while (running && open) {
				try {
					wait(millis(Math.max(1, playable())));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public int available() {
		return 0;
	}
}
