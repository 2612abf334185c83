package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The clip screen and playing: the gates, the queue, the player and the stream reports. */
public class PlayTest extends PhoneTest {

	/** Home, then the clip screen of the clip titled title. */
	static void openClip(String title) {
		goHome();
		choose(title);
		waitFor("the clip screen of " + title, () -> screen() instanceof SearchScreen && texts().contains(title));
	}

	/** The clip screen shows the clip; Play runs it to its end, and its stream_end report reaches the ping. */
	@Test
	public void playedClipReportsItsEnd() throws Throwable {
		run(PlayToEnd.class, home());
		serverGets("the stream_end report", server::getPingLog, "/stream_end/\\d+/stream_clipid/c102/");
	}

	public static class PlayToEnd implements Runnable {
		public void run() {
			openClip("Comedy Minute");
			assertTrue(shown(), texts().contains("A quick laugh to start the day.") && texts().contains("Duration: "));
			game(Canvas.FIRE);
			waitFor("the clip playing", () -> ContentService.getStreamInfo() != null);
		}
	}

	/** More Apps (Channels, then Right) lists the app previews; one opens the clip screen and Play plays it. */
	@Test
	public void promoEntryPlays() throws Throwable {
		run(Promo.class, home());
		serverGets("the stream report", server::getPingLog, "/stream_clipid/p601/");
	}

	public static class Promo implements Runnable {
		public void run() {
			BrowseTest.startHome();
			game(Canvas.RIGHT);
			waitTitle("Channels");
			game(Canvas.RIGHT);
			waitTitle("More Apps");
			choose("Puzzle Quest");
			waitFor("the clip screen", () -> screen() instanceof SearchScreen && texts().contains("Slide the pieces, clear the board."));
			game(Canvas.FIRE);
			waitFor("the clip playing", () -> ContentService.getStreamInfo() != null);
		}
	}

	/** A clip blocked in the phone's region shows Unavailable and mails the content request. */
	@Test
	public void blockedClipIsUnavailableAndRequested() throws Throwable {
		run(Blocked.class, home());
		serverGets("the content request", server::getOutbox, "Regional Cup Final");
	}

	public static class Blocked implements Runnable {
		public void run() {
			openClip("Regional Cup Final");
			game(Canvas.FIRE);
			waitTitle("Unavailable");
			assertTrue(ContentService.getStreamInfo() == null);
		}
	}

	/** An 18+ clip asks first; No returns to the clip screen, Yes plays it. */
	@Test
	public void adultClipPlaysOnlyAfterYes() throws Throwable {
		run(Adult.class, home());
	}

	public static class Adult implements Runnable {
		public void run() {
			openClip("Late Night Show");
			game(Canvas.FIRE);
			waitTitle("Confirm 18+");
			rightSoft();
			waitFor("the clip screen", () -> screen() instanceof SearchScreen);
			assertTrue(ContentService.getStreamInfo() == null);
			game(Canvas.FIRE);
			waitTitle("Confirm 18+");
			leftSoft();
			waitFor("the clip playing", () -> ContentService.getStreamInfo() != null
					&& "Late Night Show".equals(((VideoEntry) ContentService.getStreamInfo().get("clip")).get("title")));
		}
	}
}
