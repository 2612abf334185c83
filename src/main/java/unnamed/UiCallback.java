package unnamed;

/**
 * Marker for the UI agent registered as "UiIntf.class.getName()".
 */
public interface UiCallback {
}
