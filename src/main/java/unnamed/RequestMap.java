package unnamed;

import java.util.Hashtable;

/**
 * One request: its keys (cmd, remoteurl, localurl, httpmethod, content, httpheaderN, ...) and the
 * values the transport adds (http.date, http.amzreqid, exception, ...).
 */
public final class RequestMap extends Hashtable {

    public RequestMap() {
	super(16);
    }
}
