package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Connect and authorize: upgrades, connection errors and event pings, against the content server. */
public class ConnectTest extends PhoneTest {

	/** Keeps, in the System property "asked", the url the app asked the host to open (platformRequest). */
	static void watchPlatformRequests() {
		System.clearProperty("asked");
		Message.addListener((level, title, text, e) -> {
			String prefix = "MIDlet requests that the device handle the following URL: ";
			if (text != null && text.startsWith(prefix))
				System.setProperty("asked", text.substring(prefix.length()));
		});
	}

	/** A version in the blocked list gets the mandatory dialog (Exit on the right); Upgrade, then Ok, opens customer.wap.url and ends the MIDlet. */
	@Test
	public void blockedVersionMustUpgrade() throws Throwable {
		server.setConfig("blockedvers", "1.0.0 2.0.1");
		try {
			run(Blocked.class, home());
		} finally {
			server.setConfig("blockedvers", "1.0.0 1.5.2");
		}
	}

	public static class Blocked implements Runnable {
		public void run() {
			watchPlatformRequests();
			start();
			passTerms();
			waitTitle("Upgrade app");
			assertTrue(texts().contains("Critical update available!"));
			assertEquals("Exit", screen().getRightLabel());
			leftSoft();
			waitTitle("Information");
			leftSoft();
			waitFor("the MIDlet ended", () -> !running());
			assertEquals("http://127.0.0.1:" + PORT + "/wap/", System.getProperty("asked"));
		}
	}

	/** With the server down, the error dialog comes after the retries, and More opens the tips url. */
	@Test
	public void serverDownShowsErrorAndMoreOpensTips() throws Throwable {
		server.stop();
		try {
			run(Down.class, home());
		} finally {
			server = Phone.server();
		}
	}

	public static class Down implements Runnable {
		public void run() {
			watchPlatformRequests();
			start();
			passTerms();
			long asked = System.currentTimeMillis();
			// the sync's retries back off 0, 0.5, 1, 1.5 and 2 s before the error shows
			while (screen() == null || !"Error!".equals(screen().getTitle())) {
				assertTrue("no error dialog after 30 s: " + shown(), System.currentTimeMillis() - asked < 30000);
				pause(50);
			}
			assertTrue(System.currentTimeMillis() - asked >= 4500);
			assertTrue(texts().contains("Please verify that the 'Internet Settings'"));
			assertTrue(texts().contains("Select 'More' to read instructions."));
			leftSoft();
			waitFor("the tips url asked for", () -> System.getProperty("asked") != null);
			assertEquals("http://www.vendor.example/wap/tips.xhtml", System.getProperty("asked"));
		}
	}

	/** A recorded event reaches the server's ping and leaves the history once the ping answered it. */
	@Test
	public void recordedEventIsPingedAndRemoved() throws Throwable {
		run(Ping.class, home());
		assertTrue(server.getPingLog().stream().anyMatch(l -> l.contains("event/app_error/mark/x42/")));
	}

	public static class Ping implements Runnable {
		public void run() {
			goHome();
			EventHistory history = (EventHistory) ServiceLocator.getInstance().lookup("event-history");
			AppMain.sendAppEvent("/app_error/mark/x42/", false);
			waitFor("the event removed after the ping", () -> String.valueOf(history.getPayload()).indexOf("x42") < 0);
		}
	}
}
