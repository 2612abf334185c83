/*
 * Stand-in for the phone's SMS centre: the WMA connection MicroEmulator's Connector opens for an
 * "sms://<number>" url (it looks up org.microemu.cldc.<scheme>.Connection). Nothing leaves the
 * machine: each text message sent is kept as a line "<number>\t<text>", appended to the file named
 * by the system property sms.outbox (default target/sms-outbox.txt) and added to OUTBOX.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/** Every message sent in this JVM, in order, as "<number>\t<text>". */
	public static final List<String> OUTBOX = Collections.synchronizedList(new ArrayList<String>());

	private String address;
	private boolean closed;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		Connection c = new Connection();
		c.address = name;
		return c;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("unsupported message type " + type);
		}
		return new Text(address);
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("not a text message");
		}
		String text = ((TextMessage) msg).getPayloadText();
		String line = number(msg.getAddress()) + "\t" + (text == null ? "" : text);
		File file = new File(System.getProperty("sms.outbox", "target/sms-outbox.txt"));
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		synchronized (OUTBOX) {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
				w.write(line + "\n");
			}
			OUTBOX.add(line);
		}
	}

	public void close() {
		closed = true;
	}

	/** "sms://+123:5000" gives "+123". */
	static String number(String url) {
		String n = url.startsWith("sms://") ? url.substring(6) : url;
		int port = n.indexOf(':');
		return port < 0 ? n : n.substring(0, port);
	}

	private static final class Text implements TextMessage {
		private final String address;
		private String payload;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setPayloadText(String data) {
			payload = data;
		}

		public String getPayloadText() {
			return payload;
		}
	}
}
