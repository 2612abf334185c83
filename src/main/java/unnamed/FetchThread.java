package unnamed;

/**
 * Reports a request whose answer is already cached (a channel page in the record store) as
 * finished, on its own thread.
 */
public final class FetchThread extends Thread {

    private final EventSink sink;
    private final RequestMap request;

    public FetchThread(EventSink sink, RequestMap request) {
	this.sink = sink;
	this.request = request;
    }

    public final void run() {
	sink.onCallback(5, request, null);
    }
}
