package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message through WMA to a phone number. send() returns when the message has gone,
 * so a caller reports success after it and catches the exception of a failed send.
 */
public final class SmsSender {
	private final String number;
	private final String text;

	/**
	 * @param type the kind of message; 0, a text message, is the only kind sent
	 */
	public SmsSender(byte type, String number, String text) {
		this.number = number;
		this.text = text;
	}

	public final void send() throws Exception {
		MessageConnection conn = (MessageConnection) Connector.open("sms://" + number);
		try {
			TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(text);
			conn.send(msg);
		} finally {
			conn.close();
		}
	}
}
