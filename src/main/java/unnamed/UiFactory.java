package unnamed;

/**
 * Marker for the object that supplies the UI the platform shows (the StreamController).
 */
public interface UiFactory {
}
