package unnamed;

/**
 * Holds the one MediaCache (the per-type url lists of cached media).
 */
public final class Cache {

    private static MediaCache storage;

    private Cache() {
    }

    public static synchronized void init() {
	if (storage == null)
	    storage = new MediaCache();
    }

    public static MediaCache getStorage() {
	return storage;
    }
}
