package unnamed;

import java.util.Vector;

/**
 * Caches, ids, the uuid, list splitting, mime types, network status, sweetspots and device facts.
 */
public final class UtilsService {

    private String uuid;
    private long lastEventId;
    private final Vector sweetspots = new Vector();
    private final MimeTypes mimeTypes = new MimeTypes();

    /**
     * Starts with the uuid persisted by an earlier run, if any.
     */
    public UtilsService(PersistService persist) {
	uuid = persist.getValue("uuid");
    }

    /**
     * A new CacheStorage; the url prefix (mem:// or rms://) selects memory or record stores.
     */
    public final CacheStorage getCacheStorage() {
	return new CacheStorage();
    }

    public final CacheStorage getRmsCache() {
	return getCacheStorage();
    }

    public final CacheStorage getMemCache() {
	return getCacheStorage();
    }

    /**
     * Unique, increasing ids (the current time in ms, moved on by one when it repeats).
     */
    public final synchronized String nextEventId() {
	long id = System.currentTimeMillis();
	if (id <= lastEventId)
	    id = lastEventId + 1;
	lastEventId = id;
	return Long.toString(id);
    }

    public final String newEventId() {
	return nextEventId();
    }

    public final void split(String text, String separator, Vector parts) {
	ParamUtil.split(text, separator, parts);
    }

    public final void parseList(String text, String separator, Vector parts) {
	split(text, separator, parts);
    }

    public final String getUuid() {
	return uuid;
    }

    public final void setUuid(String id) {
	uuid = id;
    }

    public final String getId() {
	return getUuid();
    }

    public final long freeMemory() {
	return Runtime.getRuntime().freeMemory();
    }

    public final MimeTypes getMimeTypes() {
	return mimeTypes;
    }

    public final NetworkStatus getNetworkStatus() {
	return new NetworkStatus(System.getProperty("com.nokia.network.access"));
    }

    /**
     * The sweetspot elements of the config.
     */
    public final Vector getSweetspots() {
	return sweetspots;
    }

    private static String platform() {
	String platform = System.getProperty("microedition.platform");
	return platform == null ? "" : platform;
    }

    public final boolean isS60() {
	return platform().indexOf("S60") != -1 || platform().indexOf("Symbian") != -1;
    }

    /**
     * A Nokia Series 40 phone with at least 2 MB of heap.
     */
    public final boolean isS40HighEnd() {
	return platform().startsWith("Nokia") && !isS60()
		&& Runtime.getRuntime().totalMemory() >= 2 * 1024 * 1024;
    }

    /**
     * The file connection API (JSR-75) is present.
     */
    public final boolean hasFileConnectionApi() {
	return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    /**
     * The device names a private file folder for this app.
     */
    public final boolean hasPrivateFileDir() {
	return System.getProperty("fileconn.dir.private") != null;
    }
}
