package unnamed;

/**
 * The bearer the device reports: "wlan" is wifi; a device that reports none counts as packet
 * data ("pd").
 */
public final class NetworkStatus {

    private final String bearer;

    public NetworkStatus(String bearer) {
	this.bearer = bearer == null ? "pd" : bearer;
    }

    public final boolean isWifi() {
	return "wlan".equals(bearer);
    }

    public final boolean isConnected() {
	return !"na".equals(bearer);
    }
}
