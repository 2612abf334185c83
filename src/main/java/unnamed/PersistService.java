package unnamed;

/**
 * Key/values kept in RMS ("jigseehash", which the store wipe of a new version keeps): config
 * pairs, uuid, active server, CDN selection.
 */
public final class PersistService {

    private final SettingsStore store = new SettingsStore();

    public PersistService() {
	try {
	    store.open("jigseehash");
	} catch (Exception e) {
	    // values then live in memory for this run
	}
    }

    public final String getValue(String key) {
	return store.read(key);
    }

    public final String get(String key) {
	return getValue(key);
    }

    /**
     * A null value removes the key.
     */
    public final void putValue(String key, String value) {
	try {
	    store.write(key, value);
	} catch (Exception e) {
	}
    }

    public final void put(String key, String value) {
	putValue(key, value);
    }

    public final void saveValue(String key, String value) {
	putValue(key, value);
    }

    /**
     * The stored value of key, or key itself when nothing is stored under it.
     */
    public final String resolveValue(String key) {
	String value = getValue(key);
	return value != null ? value : key;
    }
}
