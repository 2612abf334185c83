package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Recommend to a friend (Share in the pop-up menu) by e-mail or SMS. */
public class RecommendTest extends PhoneTest {

	static final String FORM = "Recommend to friend";

	/** Opens Share from the pop-up menu of the screen shown. */
	static void share() {
		menu("Share");
		waitTitle(FORM);
	}

	/** The items of the form, one a '|'; a radio reads (*) when selected, ( ) when not. */
	static String layout() {
		ItemList list = (ItemList) screen();
		StringBuilder all = new StringBuilder();
		for (int i = 0; list.getItem(i) != null; i++) {
			ListItem item = list.getItem(i);
			all.append(i == 0 ? "" : "|").append(item instanceof RadioItem ? ((RadioItem) item).isSelected() ? "(*)" : "( )" : text(item));
		}
		return all.toString();
	}

	/** Moves the selection to the item at index and presses FIRE. */
	static void fire(int index) {
		ItemList list = (ItemList) screen();
		for (int i = 0; i < 20 && list.getSelectedIndex() != index; i++)
			game(Canvas.DOWN);
		assertEquals(index, list.getSelectedIndex());
		game(Canvas.FIRE);
	}

	/** Types text into the field at index in the host's TextBox and confirms it with OK. */
	static void type(int index, String text) {
		fire(index);
		Phone.type(text);
		assertEquals(text, field(index));
	}

	static String field(int index) {
		return ((TextField) ((ItemList) screen()).getItem(index)).getText();
	}

	/** Presses Send (the last item), waits for the dialog titled title showing message. */
	static void send(int index, String title, String message) {
		fire(index);
		waitTitle(title);
		assertTrue(shown(), texts().contains(message));
	}

	/** Leaves a dialog with Ok and waits for the form. */
	static void ok() {
		rightSoft();
		waitTitle(FORM);
	}

	/**
	 * The e-mail form: an empty name and a bad address get their dialogs and the fields keep their
	 * text; a good address goes to the server's outbox with the name and the customer's WAP link, the
	 * success dialog's Ok rebuilds an empty form, and Back returns to Home.
	 */
	@Test
	public void emailInvitationReachesTheServersOutbox() throws Throwable {
		run(Email.class, home());
		serverGets("the invitation", server::getOutbox, "friend@mail\\.example");
		String mail = server.getOutbox().toString();
		assertTrue(mail, mail.startsWith("[friend@mail.example\nAnn"));
		assertTrue(mail, mail.contains("http://127.0.0.1:" + PORT + "/wap/"));
	}

	public static class Email implements Runnable {
		public void run() {
			goHome();
			share();
			assertEquals("Select type:|(*)|( )|Enter your name:|Enter your friend's e-mail Id:|Send", layout());
			send(5, "Error!", "Please provide your input");
			ok();
			type(3, "Ann");
			type(4, "friend-at-mail");
			send(5, "Error!", "Invalid email address.");
			ok();
			assertEquals("Ann", field(3));
			type(4, "friend@mail.example");
			send(5, "Success!", "Email sent to friend@mail.example, successfully!");
			ok();
			assertEquals("", field(3) + field(4));
			rightSoft();
			waitFor("Home", () -> screen() instanceof HomeScreen);
		}
	}

	/**
	 * The SMS form, opened from Channels: the number field takes the e-mail field's place just above
	 * Send, and back again, and choosing the selected option again keeps it; when the SMS centre
	 * fails, its dialog shows and the form keeps the input; the invitation reaches the SMS centre at
	 * the number, "SMS sent to ..." shows, and Back returns to Channels.
	 */
	@Test
	public void smsInvitationReachesTheSmsCentre() throws Throwable {
		run(Sms.class, home());
	}

	public static class Sms implements Runnable {
		public void run() {
			goHome();
			menu("Channels");
			waitFor("Channels", () -> screen() instanceof ChannelsScreen);
			share();
			fire(2);
			assertEquals("Select type:|( )|(*)|Enter your name:|Enter your friend's number:|Send", layout());
			fire(1);
			assertEquals("Select type:|(*)|( )|Enter your name:|Enter your friend's e-mail Id:|Send", layout());
			fire(2);
			fire(2); // choosing the selected option again keeps it and its field
			assertEquals("Select type:|( )|(*)|Enter your name:|Enter your friend's number:|Send", layout());
			type(3, "Ann");
			type(4, "9876543210");
			System.setProperty("sms.outbox", System.getProperty("java.io.tmpdir")); // a folder: the centre can't keep it
			try {
				send(5, "Error!", "SMS could not be sent.");
			} finally {
				System.clearProperty("sms.outbox");
			}
			ok();
			assertEquals("Ann|9876543210", field(3) + "|" + field(4));
			send(5, "Success!", "SMS sent to 9876543210, successfully!");
			String sms = org.microemu.cldc.sms.Connection.OUTBOX.toString();
			assertTrue(sms, sms.startsWith("[9876543210\tAnn"));
			assertTrue(sms, sms.contains("http://127.0.0.1:" + PORT + "/wap/"));
			ok();
			rightSoft();
			waitFor("Channels", () -> screen() instanceof ChannelsScreen);
		}
	}

	/** A 9-digit number is refused: its dialog shows and nothing is sent. */
	@Test
	public void nineDigitNumberIsRefused() throws Throwable {
		run(NineDigits.class, home());
	}

	public static class NineDigits implements Runnable {
		public void run() {
			goHome();
			share();
			fire(2);
			type(3, "Ann");
			type(4, "987654321");
			send(5, "Error!", "Invalid mobile number.");
			assertTrue(org.microemu.cldc.sms.Connection.OUTBOX.isEmpty());
		}
	}
}
