package unnamed;

/**
 * Plays a clip again on its own thread. Without a clip it relaunches the last one from the
 * statics VideoLauncher left in StreamController.
 */
final class StreamSession extends Thread
{
  /**
   * Set when a stopped stream is relaunched.
   */
  static boolean resumed;

  private final VideoEntry clip;

  StreamSession(VideoEntry clip)
  {
    this.clip = clip;
  }

  public final void run()
  {
    VideoEntry entry = (this.clip != null) ? this.clip : StreamController.lastClip;
    if (entry == null) return;
    new VideoLauncher(entry, StreamController.lastDuration, AppMain.getInstance(), StreamController.lastClipList, StreamController.lastMode);
  }
}
