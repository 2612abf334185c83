package unnamed;

/**
 * Run-wide state: pendingRestart makes a stopped stream relaunch its last clip (StreamController
 * state 2).
 */
final class AppState
{
  static boolean pendingRestart;
}
