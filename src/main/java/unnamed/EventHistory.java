package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The recorded events (id -> event path such as "event/stream/stream_start/..."), kept in RMS
 * ("jighistory") until a ping answer names their ids. With valid events set, only events whose
 * "event" value is listed are kept.
 */
public final class EventHistory {

    private final SettingsStore store = new SettingsStore();
    private Vector validEvents;

    public EventHistory() {
	try {
	    store.open("jighistory");
	} catch (Exception e) {
	    // events then live in memory for this run
	}
    }

    /**
     * Space-separated event names, e.g. "stream pfail app_error".
     */
    public final synchronized void setValidEvents(String names) {
	validEvents = new Vector();
	ParamUtil.split(names, " ", validEvents);
    }

    /**
     * Records event under id, replacing an event recorded before under the same id.
     */
    public final synchronized void putValue(String id, String event) {
	if (validEvents != null) {
	    Vector parts = new Vector();
	    ParamUtil.split(event, "/", parts);
	    if (!validEvents.contains(ParamUtil.get("event", parts)))
		return;
	}
	try {
	    store.write(id, event);
	} catch (Exception e) {
	}
    }

    public final synchronized void removeEvent(String id) throws StorageException {
	store.write(id, null);
    }

    public final synchronized int count() {
	return store.size();
    }

    public final synchronized void reset() throws StorageException {
	store.clear();
    }

    /**
     * One line per event, "id event", or null when nothing is recorded.
     */
    public final synchronized String getPayload() {
	if (store.size() == 0)
	    return null;
	StringBuffer payload = new StringBuffer();
	Enumeration ids = store.keys();
	while (ids.hasMoreElements()) {
	    String id = (String) ids.nextElement();
	    payload.append(id).append(' ').append(store.read(id)).append('\n');
	}
	return payload.toString();
    }
}
