package unnamed;

/**
 * A cache or record store failure; "storage full" when the device has no room left.
 */
public final class StorageException extends Exception {

    public StorageException(String message) {
	super(message);
    }
}
