package unnamed;

/**
 * Receives the stream states that EventRouter translates.
 */
public interface EventTarget {

    public void handleEvent(Object request, int state);

}
