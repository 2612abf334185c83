package unnamed;

import java.util.Hashtable;

/**
 * Singleton registry of the platform services, by key ("PropertiesIntf", "PersistHashIntf", ...).
 */
public final class ServiceLocator {

    private static ServiceLocator instance;

    private final Hashtable services = new Hashtable();

    private ServiceLocator() {
    }

    public static synchronized ServiceLocator getInstance() {
	if (instance == null)
	    instance = new ServiceLocator();
	return instance;
    }

    /**
     * A later registration under the same key replaces the earlier one. props is not kept: no
     * caller reads it back.
     */
    public final synchronized void register(String key, Object service, Object props) {
	services.put(key, service);
    }

    /**
     * Returns null when nothing is registered under key.
     */
    public final synchronized Object lookup(String key) {
	return services.get(key);
    }
}
