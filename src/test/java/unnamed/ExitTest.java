package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit: the question, feedback once, the goodbye layout, the clean-ups and the end of the MIDlet. */
public class ExitTest extends PhoneTest {

	/** Exit on Home and the menu's Exit both ask with the logo and Yes/No; No returns to Home, also once the promo icons are in. */
	@Test
	public void exitAsksAndNoReturnsHome() throws Throwable {
		run(AskNo.class, home());
	}

	public static class AskNo implements Runnable {
		public void run() {
			goHome();
			waitFor("the promo icons stored", () -> stores("taepmppr").size() == 6);
			rightSoft();
			askedAndNo();
			menu("Exit");
			askedAndNo();
		}
	}

	static void askedAndNo() {
		waitFor("the exit question", () -> screen() instanceof ConfirmExitScreen);
		assertTrue(texts(), texts().contains(AppText.exitConfirmMessage + "\nnull\nnull\nnull\nYes\nNo\n"));
		assertNotNull(privateField(((ItemList) screen()).getItem(3), "image"));
		choose("No");
		waitFor("Home", () -> screen() instanceof HomeScreen);
	}

	/** Yes and Skip show the goodbye, clean a stale thumbnail store away (the listed ones stay) and end. */
	@Test
	public void yesSkipCleansUpAndEnds() throws Throwable {
		run(YesSkip.class, home());
	}

	public static class YesSkip implements Runnable {
		public void run() {
			goHome();
			String stale = "rms://stale_" + UrlUtils.getSizeFolder((byte) 1);
			try {
				RecordWriter.write(stale, new byte[] {1});
			} catch (StorageException e) {
				throw new AssertionError(e);
			}
			String staleStore = RecordWriter.buildStoreName(stale + ".0", "theommpe");
			assertTrue(stores("theommpe").contains(staleStore));
			waitFor("a listed thumbnail stored", () -> stores("theommpe").size() > 2);
			rightSoft();
			waitFor("the exit question", () -> screen() instanceof ConfirmExitScreen);
			choose("Yes");
			waitTitle("Give Feedback");
			assertEquals("Skip", screen().getRightLabel());
			rightSoft();
			waitFor("goodbye", () -> texts().contains("Come Again!"));
			assertEquals("null\nCome Again!\nnull\nnull\nnull\nExiting...\n Please Wait.\n", texts());
			assertNotNull(privateField(((ItemList) screen()).getItem(3), "image"));
			waitFor("the MIDlet ended", () -> !running());
			List<String> left = stores("theommpe");
			assertFalse(left.contains(staleStore));
			assertFalse(left.isEmpty());
		}
	}

	/** The record stores whose names start with prefix: "theommpe" home thumbnails, "taepmppr" promo icons. */
	static List<String> stores(String prefix) {
		String[] all = RecordStore.listRecordStores();
		List<String> stores = new ArrayList<String>();
		for (String name : all == null ? new String[0] : all)
			if (name.startsWith(prefix))
				stores.add(name);
		return stores;
	}

	/** Yes and Submit send the feedback to the server, then the goodbye, and the MIDlet ends. */
	@Test
	public void yesSubmitSendsFeedbackAndEnds() throws Throwable {
		run(YesSubmit.class, home());
		assertTrue(server.getOutbox().toString(), server.getOutbox().toString().contains(" : Great app"));
	}

	public static class YesSubmit implements Runnable {
		public void run() {
			goHome();
			rightSoft();
			waitFor("the exit question", () -> screen() instanceof ConfirmExitScreen);
			choose("Yes");
			waitTitle("Give Feedback");
			giveFeedback("Great app");
			waitFor("goodbye", () -> texts().contains("Come Again!"));
			waitFor("the MIDlet ended", () -> !running());
		}
	}

	static void giveFeedback(String text) {
		choose("Your feedback:");
		Phone.type(text);
		choose("Submit");
	}

	/** Feedback given from Help in this run: Yes on exit goes straight to the goodbye and the end. */
	@Test
	public void feedbackIsAskedOncePerRun() throws Throwable {
		run(FeedbackFirst.class, home());
	}

	public static class FeedbackFirst implements Runnable {
		public void run() {
			goHome();
			menu("Help");
			waitTitle("Help");
			choose(AppText.menuItems[6]);
			waitTitle("Give Feedback");
			giveFeedback("Nice");
			waitTitle("Information");
			rightSoft();
			waitTitle("Give Feedback");
			rightSoft();
			waitTitle("Help");
			rightSoft();
			waitFor("Home", () -> screen() instanceof HomeScreen);
			rightSoft();
			waitFor("the exit question", () -> screen() instanceof ConfirmExitScreen);
			choose("Yes");
			waitFor("goodbye", () -> texts().contains("Come Again!"));
			waitFor("the MIDlet ended", () -> !running());
		}
	}
}
