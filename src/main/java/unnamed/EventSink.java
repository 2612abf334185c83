package unnamed;

/**
 * Receives the outcome of a request: code 5 when it finished (obj null), code 7 when it failed
 * (obj is the Exception).
 */
public interface EventSink {

    public void onCallback(int code, RequestMap request, Object obj);

}
