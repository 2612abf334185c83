package unnamed;

/**
 * Sends a request again after a second, when the first send threw; a second failure is reported to
 * the transport as failed (code 7).
 */
public final class RetryThread extends Thread {

    private final CommandProcessor transport;
    private final RequestMap request;

    public RetryThread(CommandProcessor transport, RequestMap request) {
	this.transport = transport;
	this.request = request;
    }

    public final void run() {
	try {
	    Thread.sleep(1000);
	    transport.send(request);
	} catch (Exception e) {
	    transport.onCallback(7, request, e);
	}
    }
}
