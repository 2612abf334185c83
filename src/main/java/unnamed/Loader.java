package unnamed;

import java.util.Vector;

/**
 * Queues submitted requests and hands each, on its own thread, to the callback's dispatch. A
 * dispatch that throws is reported to the callback as a failure (code 7) when it is an EventSink.
 */
public final class Loader implements Runnable {

    private CommandSink callback;
    private String module = "loader";
    private final Vector queue = new Vector();
    private Thread worker;

    public final void setCallback(CommandSink callback) {
	this.callback = callback;
    }

    /**
     * Names the loader's thread.
     */
    public final void setModule(String module) {
	this.module = module;
    }

    public final synchronized void submit(RequestMap request) {
	queue.addElement(request);
    }

    public final synchronized void start() {
	if (worker == null && !queue.isEmpty()) {
	    worker = new Thread(this, module);
	    worker.start();
	}
    }

    /**
     * Checks the loader keys: a cmd, and for every cmd but "stop" the remote path and a local url
     * starting with mem:// or rms://.
     */
    public final void prepare(RequestMap request) {
	if (!(request.get("cmd") instanceof String))
	    throw new IllegalArgumentException("no cmd");
	if ("stop".equals(request.get("cmd")))
	    return;
	if (!(request.get("FdloadIntf.path") instanceof String))
	    throw new IllegalArgumentException("no FdloadIntf.path");
	Object local = request.get("FdloadIntf.localfileurl");
	if (!(local instanceof String)
		|| !(((String) local).startsWith("mem://") || ((String) local).startsWith("rms://")))
	    throw new IllegalArgumentException("bad FdloadIntf.localfileurl: " + local);
    }

    private synchronized RequestMap next() {
	if (queue.isEmpty()) {
	    worker = null;
	    return null;
	}
	RequestMap request = (RequestMap) queue.elementAt(0);
	queue.removeElementAt(0);
	return request;
    }

    public final void run() {
	RequestMap request;
	while ((request = next()) != null) {
	    try {
		callback.dispatch(request);
	    } catch (Exception e) {
		if (callback instanceof EventSink)
		    ((EventSink) callback).onCallback(7, request, e);
	    }
	}
    }
}
