package unnamed;

import java.io.IOException;

/**
 * A failed HTTP transfer: no connection, or an error status ("HTTP 400").
 */
public final class NetworkException extends IOException {

    public NetworkException(String message) {
	super(message);
    }
}
