package unnamed;

/**
 * Runs the record store clean-ups of the exit path: thumbnail stores of home and promo entries no
 * longer listed.
 */
final class BackgroundLoader implements Runnable
{
  private final AppMain app;

  BackgroundLoader(AppMain app)
  {
    this.app = app;
  }

  public final void run()
  {
    this.app.getStreamController().cleanVideoStores();
    this.app.getStreamController().cleanPromoStores();
  }
}
