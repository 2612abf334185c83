package unnamed;

/**
 * Runs the controller's record store check and clean-up off the thread that reported the sync.
 */
final class StreamWorker implements Runnable
{
  private final StreamController controller;

  StreamWorker(StreamController controller)
  {
    this.controller = controller;
  }

  public final void run()
  {
    this.controller.checkRecordStores();
  }
}
