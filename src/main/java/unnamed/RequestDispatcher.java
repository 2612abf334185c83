package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Does the HTTP transfers, one at a time on its worker thread: FdloadIntf.path is fetched with
 * httpmethod (GET when unset), the httpheaderN request headers ("Name:Value", nhttpheaders of
 * them) and the content bytes; the answer is stored in the CacheStorage under
 * FdloadIntf.localfileurl, with the Date and x-amz-request-id response headers kept as http.date
 * and http.amzreqid. Each listener then gets onCallback(5, request, null), or (7, request,
 * exception) on failure (NetworkException for a refused connection or a status outside 2xx).
 */
public final class RequestDispatcher implements Runnable {

    public static final String SERVICE_KEY = "HttpIntf.class.getName()";

    private final Vector queue = new Vector();
    private final Vector listeners = new Vector();
    private Thread worker;
    private RequestMap current;
    private HttpConnection connection;

    public final RequestDispatcher getDispatcher() {
	return this;
    }

    public final synchronized void addListener(EventSink listener) {
	if (!listeners.contains(listener))
	    listeners.addElement(listener);
    }

    public final synchronized void enqueue(RequestMap request) {
	queue.addElement(request);
	if (worker == null) {
	    worker = new Thread(this, "dispatcher");
	    worker.start();
	}
    }

    /**
     * Only "stop" acts (a finished request has already left the queue): it flags every queued and
     * running request invalid (so its outcome reaches no handler), drops the queue and closes the
     * running connection.
     */
    public final void submit(RequestMap request) {
	if (!"stop".equals(request.get("cmd")))
	    return;
	HttpConnection running = null;
	synchronized (this) {
	    for (int i = 0; i < queue.size(); i++)
		((RequestMap) queue.elementAt(i)).put("invalid", "true");
	    queue.removeAllElements();
	    if (current != null) {
		current.put("invalid", "true");
		running = connection;
	    }
	}
	try {
	    if (running != null)
		running.close();
	} catch (Exception e) {
	}
    }

    private synchronized RequestMap next() {
	current = null;
	connection = null;
	if (queue.isEmpty()) {
	    worker = null;
	    return null;
	}
	current = (RequestMap) queue.elementAt(0);
	queue.removeElementAt(0);
	return current;
    }

    public final void run() {
	RequestMap request;
	while ((request = next()) != null) {
	    Exception failure = null;
	    try {
		transfer(request);
	    } catch (Exception e) {
		failure = e;
	    }
	    recordEvent(request, failure == null);
	    Vector sinks;
	    synchronized (this) {
		sinks = new Vector(listeners.size());
		for (int i = 0; i < listeners.size(); i++)
		    sinks.addElement(listeners.elementAt(i));
	    }
	    for (int i = 0; i < sinks.size(); i++) {
		try {
		    if (failure == null)
			((EventSink) sinks.elementAt(i)).onCallback(5, request, null);
		    else
			((EventSink) sinks.elementAt(i)).onCallback(7, request, failure);
		} catch (Exception e) {
		    // a failing listener does not stop the others
		}
	    }
	}
    }

    private void transfer(RequestMap request) throws IOException, StorageException {
	HttpConnection c = null;
	InputStream in = null;
	try {
	    c = (HttpConnection) Connector.open((String) request.get("FdloadIntf.path"));
	    synchronized (this) {
		connection = c;
	    }
	    String method = (String) request.get("httpmethod");
	    c.setRequestMethod(method == null ? HttpConnection.GET : method);
	    int headers = 0;
	    try {
		headers = Integer.parseInt((String) request.get("nhttpheaders"));
	    } catch (Exception e) {
		// no request headers
	    }
	    for (int i = 1; i <= headers; i++) {
		String header = (String) request.get("httpheader" + i);
		int colon = header.indexOf(':');
		c.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
	    }
	    if ("true".equals(request.get("getdevattrs"))) {
		UtilsService utils = (UtilsService) ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()");
		if (utils.getId() != null)
		    c.setRequestProperty("x-iid", utils.getId());
	    }
	    byte[] content = (byte[]) request.get("content");
	    if (content != null) {
		OutputStream out = c.openOutputStream();
		out.write(content);
		out.close();
	    }
	    int status = c.getResponseCode();
	    if (status / 100 != 2)
		throw new NetworkException("HTTP " + status + " " + c.getResponseMessage());
	    if (c.getHeaderField("Date") != null)
		request.put("http.date", c.getHeaderField("Date"));
	    if (c.getHeaderField("x-amz-request-id") != null)
		request.put("http.amzreqid", c.getHeaderField("x-amz-request-id"));
	    in = c.openInputStream();
	    ByteArrayOutputStream body = new ByteArrayOutputStream();
	    byte[] buffer = new byte[Buffers.bufferSize];
	    int n;
	    while ((n = in.read(buffer)) != -1)
		body.write(buffer, 0, n);
	    new CacheStorage().write((String) request.get("FdloadIntf.localfileurl"), body.toByteArray());
	} catch (NetworkException e) {
	    throw e;
	} catch (IOException e) {
	    throw new NetworkException(e.toString());
	} finally {
	    try {
		if (in != null)
		    in.close();
		if (c != null)
		    c.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * A request carrying event data is reported under its event-id (all retries share it), e.g.
     * "event/creq/chanid/c1/result/ok/" or "event/appauth/newclient/true/result/fail/".
     */
    private static void recordEvent(RequestMap request, boolean ok) {
	String key = (String) request.get("event-data-1-key");
	String value = (String) request.get("event-data-1-val");
	if (key == null) {
	    // the plain event-data-1 is named as the -key form names it: chanid (creq), newclient
	    // (appauth); a binreq carries its url
	    key = "creq".equals(request.get("cmd")) ? "chanid" : "appauth".equals(request.get("cmd")) ? "newclient" : "url";
	    value = (String) request.get("event-data-1");
	}
	String eventId = (String) request.get("event-id");
	if (value == null || eventId == null)
	    return;
	try {
	    PingService ping = (PingService) ServiceLocator.getInstance().lookup("PingIntf");
	    ping.recordEvent(eventId, "event/" + request.get("cmd") + "/" + key + "/" + ParamUtil.encode(value)
		    + "/result/" + (ok ? "ok" : "fail") + "/");
	} catch (Exception e) {
	    // no ping service: the event is not recorded
	}
    }
}
