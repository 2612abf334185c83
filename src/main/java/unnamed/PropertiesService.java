/*
 * Reads attributes through the MIDlet passed in. get and getVersion are aliases of getProperty and
 * getAppVersion.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The app properties (JAD/manifest attributes) and the platform name.
 */
public final class PropertiesService {

    private final MIDlet midlet;

    public PropertiesService(MIDlet midlet) {
	this.midlet = midlet;
    }

    public final String getProperty(String key) {
	// Returns null when neither the JAD nor the manifest has an attribute of that name.
	return midlet.getAppProperty(key);
    }

    public final String get(String key) {
	return getProperty(key);
    }

    public final String getAppVersion() {
	return getProperty("MIDlet-Version");
    }

    public final String getVersion() {
	return getAppVersion();
    }

    public final String getPlatform() {
	return System.getProperty("microedition.platform");
    }
}
