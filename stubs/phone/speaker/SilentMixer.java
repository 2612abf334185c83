/*
 * Stand-in for the phone's speaker (see SilentMixerProvider): the one mixer of the silent
 * speaker. It gives SourceDataLines (MicroEmulator's tones) and Clips (its sampled audio player)
 * for any PCM format, as many as asked.
 */
package phone.speaker;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * getLine hands out a new silent SourceDataLine or Clip for each request whose line class and PCM
 * format match, with no limit on count, and getSourceLines lists those currently open, tracked by
 * a listener on each line's OPEN and CLOSE events. The mixer has no target lines and no controls,
 * and it refuses every synchronization.
 */
final class SilentMixer extends SilentLine implements Mixer {
	static final Mixer.Info INFO = new Mixer.Info("Silent Speaker", "stubs",
			"Stand-in speaker: takes audio at real-time pace and plays nothing", "1.0") {
	};

	private static final AudioFormat[] PCM = {
			format(AudioFormat.Encoding.PCM_SIGNED, false), format(AudioFormat.Encoding.PCM_SIGNED, true),
			format(AudioFormat.Encoding.PCM_UNSIGNED, false), format(AudioFormat.Encoding.PCM_UNSIGNED, true) };

	private static final DataLine.Info[] SOURCES = {
			new DataLine.Info(SourceDataLine.class, PCM, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED),
			new DataLine.Info(Clip.class, PCM, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED) };

	/** Open lines, for getSourceLines. */
	private final List<Line> lines = new ArrayList<Line>();

	SilentMixer() {
		super(new Line.Info(Mixer.class));
	}

	private static AudioFormat format(AudioFormat.Encoding encoding, boolean bigEndian) {
		int any = AudioSystem.NOT_SPECIFIED;
		return new AudioFormat(encoding, any, any, any, any, any, bigEndian);
	}

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return SOURCES.clone();
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		List<Line.Info> found = new ArrayList<Line.Info>();
		for (DataLine.Info source : SOURCES) {
			if (info.matches(source)) {
				found.add(source);
			}
		}
		return found.toArray(new Line.Info[0]);
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	public boolean isLineSupported(Line.Info info) {
		return getSourceLineInfo(info).length > 0;
	}

	public Line getLine(Line.Info info) {
		final Line line;
		if (info.getLineClass().isAssignableFrom(SilentSourceLine.class) && isLineSupported(info)) {
			line = new SilentSourceLine(SOURCES[0]);
		} else if (info.getLineClass().isAssignableFrom(SilentClip.class) && isLineSupported(info)) {
			line = new SilentClip(SOURCES[1]);
		} else {
			throw new IllegalArgumentException("line not supported: " + info);
		}
		line.addLineListener(new LineListener() {
			public void update(LineEvent event) {
				synchronized (lines) {
					if (event.getType() == LineEvent.Type.OPEN) {
						lines.add(line);
					} else if (event.getType() == LineEvent.Type.CLOSE) {
						lines.remove(line);
					}
				}
			}
		});
		return line;
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	public Line[] getSourceLines() {
		synchronized (lines) {
			return lines.toArray(new Line[0]);
		}
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void open() {
		opened();
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}
}
