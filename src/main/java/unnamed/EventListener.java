package unnamed;

/**
 * The stream service reports its events here.
 */
public interface EventListener {

    public void onEvent(int eventId, Object request);

}
