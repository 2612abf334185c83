package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;

import org.junit.Test;

/** Start, Terms of Service and the way to Home, on a phone with a fresh record store. */
public class StartTest extends PhoneTest {

	/** Accepting the terms and answering No leads to Home, built from the server's home channel. */
	@Test
	public void acceptedTermsLeadHomeFromTheServersChannel() throws Throwable {
		run(AcceptNo.class, home());
	}

	public static class AcceptNo implements Runnable {
		public void run() {
			start();
			waitTitle("Terms of Service");
			assertTrue(texts().contains("127.0.0.1"));
			passTerms();
			waitFor("Home", () -> screen() instanceof HomeScreen && texts().contains("Morning Headlines"));
		}
	}

	/** A second start on the same record store skips the terms and counts one more use. */
	@Test
	public void restartSkipsTermsAndCountsTheStart() throws Throwable {
		File home = home();
		run(AcceptNoCounted.class, home);
		run(Restart.class, home);
	}

	public static class AcceptNoCounted extends AcceptNo {
		public void run() {
			super.run();
			System.setProperty("usage.before", String.valueOf(usage()));
		}
	}

	static int usage() {
		try {
			SettingsStore store = new SettingsStore();
			store.open("appusage");
			return Integer.parseInt(store.read("UsageCount"));
		} catch (StorageException e) {
			throw new AssertionError(e);
		}
	}

	public static class Restart implements Runnable {
		public void run() {
			start();
			waitFor("Home", () -> screen() instanceof HomeScreen);
			assertEquals(Integer.getInteger("usage.before").intValue() + 1, usage());
		}
	}

	/** Declining and confirming ends the MIDlet. */
	@Test
	public void declineThenYesEndsTheMidlet() throws Throwable {
		run(DeclineYes.class, home());
	}

	public static class DeclineYes implements Runnable {
		public void run() {
			start();
			waitTitle("Terms of Service");
			rightSoft();
			waitTitle("Confirm?");
			leftSoft();
			waitFor("the MIDlet ended", () -> !running());
		}
	}

	/** Declining and answering No shows the terms again. */
	@Test
	public void declineThenNoShowsTheTermsAgain() throws Throwable {
		run(DeclineNo.class, home());
	}

	public static class DeclineNo implements Runnable {
		public void run() {
			start();
			waitTitle("Terms of Service");
			rightSoft();
			waitTitle("Confirm?");
			rightSoft();
			waitTitle("Terms of Service");
		}
	}
}
