/*
 * Stand-in for the phone's speaker (see SilentMixerProvider): what every line of the silent mixer
 * shares - open state, line listeners, and no controls.
 */
package phone.speaker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class SilentLine implements Line {
	/** Frame position of events that have none. */
	static final long NO_POSITION = AudioSystem.NOT_SPECIFIED;

	private final Line.Info info;
	private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
	protected volatile boolean open;

	SilentLine(Line.Info info) {
		this.info = info;
	}

	public Line.Info getLineInfo() {
		return info;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		boolean was;
		synchronized (this) {
			was = open;
			open = false;
			notifyAll();
		}
		if (was) {
			fire(LineEvent.Type.CLOSE, NO_POSITION);
		}
	}

	/** Marks the line open and reports OPEN, once. */
	protected final void opened() {
		boolean was;
		synchronized (this) {
			was = open;
			open = true;
		}
		if (!was) {
			fire(LineEvent.Type.OPEN, NO_POSITION);
		}
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("unsupported control type: " + control);
	}

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners; called with no lock held, as a listener may close the line. */
	protected final void fire(LineEvent.Type type, long framePosition) {
		LineEvent event = new LineEvent(this, type, framePosition);
		for (LineListener l : listeners) {
			l.update(event);
		}
	}

}
