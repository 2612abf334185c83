package unnamed;

/**
 * Sends the recorded events now, through the ping service.
 */
final class Tracker
{
  private static Tracker instance;

  static synchronized Tracker getInstance()
  {
    if (instance == null) instance = new Tracker();
    return instance;
  }

  /**
   * A missing ping service or a failed send is ignored; the events stay recorded for the next ping.
   */
  final void track()
  {
    try {
      ((CommandProcessor)ServiceLocator.getInstance().lookup("PingIntf")).forcePing();
    } catch (Exception ex) {
    }
  }
}
