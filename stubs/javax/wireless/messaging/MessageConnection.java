/*
 * Stand-in for the phone's WMA API (JSR 120, javax.wireless.messaging), which MicroEmulator does
 * not ship: only the members the MIDlet's SmsSender and the SMS-centre stand-in use.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A client connection opened with Connector.open("sms://<number>"). */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	/** A new message of the given type, addressed to this connection's number. */
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
