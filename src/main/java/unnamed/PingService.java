package unnamed;

/**
 * Records events and posts them to the server (registered as "PingIntf").
 */
public interface PingService {

    public void recordEvent(String eventId, String event);

    public void pingIfDue();

}
