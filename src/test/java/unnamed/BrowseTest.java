package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Browsing: Home and its thumbnails, Channels, the channel lists, the promo screen and the pop-up menu. */
public class BrowseTest extends PhoneTest {

	/** Passes the terms to Home and waits for the rest of the start: the default and promo channels. */
	static void startHome() {
		goHome();
		waitFor("the promo channel", () -> AppMain.getInstance().getPromoChannel() != null);
	}

	/** The colour of a thumbnail's top band: the downloaded one is filled with a colour of its own. */
	static int band(Image img) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, img.getWidth() / 2, 8, 1, 1);
		return rgb[0];
	}

	/** The downloaded thumbnail of Home's entry i, read from the record store. */
	static Image downloaded(int i) {
		Hashtable entry = (Hashtable) AppMain.getInstance().getHomeChannel().getItems().elementAt(i);
		return UrlUtils.loadImage(UrlUtils.buildRmsUrl((String) entry.get("thumb"), 1), 1);
	}

	/**
	 * Home, built from the server's home channel on a fresh phone, first shows the loading image
	 * for thumbnails it has not got; the queue downloads them and each is swapped in.
	 */
	@Test
	public void homeSwapsDownloadedThumbnailsIn() throws Throwable {
		run(HomeThumbnails.class, home());
	}

	public static class HomeThumbnails implements Runnable {
		public void run() {
			goHome();
			ItemList home = (ItemList) screen();
			ThumbItem last = (ThumbItem) home.getItem(7);
			assertTrue("the last thumbnail is not downloaded yet", downloaded(7) == UrlUtils.getLargeLoadingImage());
			int loading = band(privateField(last, "image"));
			waitFor("every thumbnail swapped in", () -> {
				for (int i = 0; home.getItem(i) != null; i++)
					if (downloaded(i) == UrlUtils.getLargeLoadingImage() || band(privateField(home.getItem(i), "image")) != band(downloaded(i)))
						return false;
				return true;
			});
			assertTrue(loading != band(privateField(last, "image")));
		}
	}

	/**
	 * A folder on Home opens its page, a folder there the next page, and Back returns to the
	 * previous channel, read again from the record store, loading until it comes; Back once more
	 * returns Home.
	 */
	@Test
	public void folderPageBackReturnsToThePreviousChannel() throws Throwable {
		run(FolderPageBack.class, home());
		assertEquals(1, server.getRequests().stream().filter(r -> r.contains("music/page1.xml")).count());
	}

	public static class FolderPageBack implements Runnable {
		public void run() {
			startHome();
			choose("Music");
			waitFor("the Music page", () -> "Music".equals(screen().getTitle()) && texts().contains("More Music"));
			choose("More Music");
			waitFor("the More Music page", () -> "More Music".equals(screen().getTitle()) && texts().contains("Unplugged"));
			ChannelListScreen list = (ChannelListScreen) screen();
			synchronized (list) { // Music's page waits for the list, so its loader stays up
				rightSoft();
				waitFor("the loader", () -> "Loading...".equals(list.getTitle()));
				pause(300);
				assertTrue("selection waits while the loader shows", list.isLoading());
			}
			waitFor("Music again", () -> "Music".equals(screen().getTitle()) && texts().endsWith("City Lights\nDrum Circle\nMore Music\n"));
			rightSoft();
			waitFor("Home", () -> screen() instanceof HomeScreen);
		}
	}

	/** On an empty Channels screen or channel list, selecting the wait message does nothing, and Back still works. */
	@Test
	public void emptyListsIgnoreSelectingTheWaitMessage() throws Throwable {
		run(EmptyLists.class, home());
	}

	public static class EmptyLists implements Runnable {
		public void run() {
			startHome();
			AppMain app = AppMain.getInstance();
			app.setDefaultChannel(new VideoList());
			app.getChannelsScreen().reload();
			app.getChannelsScreen().show();
			waitFor("the empty Channels", () -> screen() instanceof ChannelsScreen && "Please wait...\n".equals(texts()));
			game(Canvas.FIRE);
			rightSoft();
			waitFor("Home", () -> screen() instanceof HomeScreen);
			app.getChannelListScreen().setChannel(new VideoList());
			app.getChannelListScreen().show();
			waitFor("the empty channel list", () -> screen() instanceof ChannelListScreen && "Please wait...\n".equals(texts()));
			game(Canvas.FIRE);
			rightSoft();
			waitFor("Home", () -> screen() instanceof HomeScreen);
		}
	}

	/** The menu's Help entry opens the help list of the eight topics; Back returns to Home, where Help was opened. */
	@Test
	public void menuHelpOpensTheHelpList() throws Throwable {
		run(MenuHelp.class, home());
	}

	public static class MenuHelp implements Runnable {
		public void run() {
			startHome();
			menu("Help");
			waitTitle("Help");
			assertEquals(String.join("\n", AppText.menuItems) + "\n", texts());
			assertEquals("No Audio\nFinding Videos\nNo Video\nNetworking\nPrompts/Alerts\nNavigation & Controls\nContact Us\nAbout\n", texts());
			rightSoft();
			waitFor("Home", () -> screen() instanceof HomeScreen);
		}
	}

	/** Cancel (right soft key) closes the menu, and the list's soft keys read Menu and Back again. */
	@Test
	public void menuCancelClosesItUnderTheListsLabels() throws Throwable {
		run(MenuCancel.class, home());
	}

	public static class MenuCancel implements Runnable {
		public void run() {
			startHome();
			game(Canvas.RIGHT);
			ItemList channels = (ItemList) waitTitle("Channels");
			leftSoft();
			assertTrue(channels.isInSubMenu());
			assertEquals("Cancel", channels.getRightLabel());
			rightSoft();
			assertFalse(channels.isInSubMenu());
			assertEquals("Menu|Back", channels.getLeftLabel() + "|" + channels.getRightLabel());
			assertTrue(screen() == channels);
		}
	}

	/**
	 * Without thumbsizes in the config, Home is built with the default sizes: the phone stores its
	 * thumbnails at 162x56 (176x220). Its own record stores, as other phones share the server.
	 */
	@Test
	public void homeWithoutThumbSizesUsesTheDefaults() throws Throwable {
		String sizes = server.getConfig("thumbsizes");
		server.setConfig("thumbsizes", null);
		try {
			run(DefaultSizes.class, home());
		} finally {
			server.setConfig("thumbsizes", sizes);
		}
	}

	public static class DefaultSizes implements Runnable {
		public void run() {
			goHome();
			waitFor("Music's thumbnail stored at 162x56", () -> UrlUtils.loadImage("rms://music_162x56", 1) != UrlUtils.getLargeLoadingImage());
		}
	}
}
