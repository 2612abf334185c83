package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The first commit's rules the jobs rest on: pure ones called directly, the others inside a
 * running phone talking to the content server.
 */
public class RulesTest extends PhoneTest {

	static String base() {
		return "http://127.0.0.1:" + PORT + "/";
	}

	static Object call(Class<?> type, String name, Object... args) throws Exception {
		for (Method m : type.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	// ---- text rules (AppText loads with the app), then pure rules in the test JVM ----

	/** durs "60,60,10": a minute per three characters, seconds from the last part, 60 rolls over. */
	@Test
	public void formatDurationCountsMinutesAndSecondsOfDurs() throws Throwable {
		run(Durations.class, home());
	}

	public static class Durations implements Runnable {
		public void run() {
			goHome();
			assertEquals("2min 10sec", AppText.formatDuration("60,60,10", true));
			assertEquals("3min", AppText.formatDuration("60,60,60", true));
			String show = String.join("", java.util.Collections.nCopies(65, "60,")) + "10";
			assertEquals("1hr 5min", AppText.formatDuration(show, true));
			assertEquals("1:07", AppText.formatDuration("60,7", false));
			assertEquals("2:10", AppText.formatDuration("60,60,10", false));
			assertEquals("3:00", AppText.formatDuration("60,60,60", false));
			assertNull(AppText.formatDuration(null, false));
		}
	}

	/** The retry count grows per attempt; only quick retries from the 5th to the 40th, and all after, are exhausted. */
	@Test
	public void retryCountAndExhaustion() throws Exception {
		RequestMap first = new RequestMap();
		call(ContentService.class, "incrementRetry", first, null);
		assertEquals(0, first.get("core.retrycnt"));
		RequestMap next = new RequestMap();
		call(ContentService.class, "incrementRetry", next, first);
		assertEquals(1, next.get("core.retrycnt"));
		assertTrue(System.currentTimeMillis() - (Long) next.get("core.start") < 1000);

		assertEquals(false, call(ContentService.class, "isRetryExhausted", retry(4, 0)));
		assertEquals(true, call(ContentService.class, "isRetryExhausted", retry(5, 0)));
		assertEquals(false, call(ContentService.class, "isRetryExhausted", retry(40, 2000)));
		assertEquals(true, call(ContentService.class, "isRetryExhausted", retry(41, 2000)));
	}

	static RequestMap retry(int count, long ago) {
		RequestMap r = new RequestMap();
		r.put("core.retrycnt", count);
		r.put("core.start", System.currentTimeMillis() - ago);
		return r;
	}

	/** A stream report names the clip, its channel folder, session, bit rate and bandwidth; bad data gives "". */
	@Test
	public void streamParamsNameClipAndChannelFolder() throws Exception {
		VideoEntry clip = new VideoEntry();
		clip.put("id", "42");
		clip.put("channelid", "news/page2.xml");
		Hashtable<String, Object> meta = new Hashtable<String, Object>();
		meta.put("clip", clip);
		meta.put("clipsessid", "s1");
		meta.put("brate", "128");
		meta.put("netbw", "300");
		assertEquals("stream_clipid/42/stream_chanid/news/stream_clipsessid/s1/brate/128/netbw/300/",
				call(StreamController.class, "buildStreamParams", meta));
		assertEquals("", call(StreamController.class, "buildStreamParams", new Hashtable<String, Object>()));
	}

	/** Lists are equal by id, with the same hash code; two lists without ids are equal; a plain table compares as a table. */
	@Test
	public void videoListsAreEqualById() {
		VideoList a = new VideoList(), b = new VideoList();
		assertTrue(a.equals(b));
		a.put("id", "music/page1.xml");
		assertFalse(a.equals(b));
		b.put("id", "music/page1.xml");
		b.put("title", "Other");
		assertTrue(a.equals(b));
		assertEquals(a.hashCode(), b.hashCode());
		Hashtable<String, String> plain = new Hashtable<String, String>();
		plain.put("id", "music/page1.xml");
		assertTrue(a.equals(plain));
	}

	/** Channels (type 3) are counted once each; res:// entries are never kept. */
	@Test
	public void mediaCacheCountsEachChannelOnce() {
		MediaCache cache = new MediaCache();
		cache.add("rms://chan-music", 3);
		cache.add("rms://chan-music", 3);
		cache.add("res://logo.png", 3);
		cache.add("rms://chan-news", 3);
		assertEquals(2, cache.count());
	}

	/** Rounds half up. */
	@Test
	public void roundToLongRoundsHalfUp() {
		assertEquals(3, VideoLauncher.roundToLong(2.5));
		assertEquals(-2, VideoLauncher.roundToLong(-2.5));
	}

	// ---- rules inside the running phone ----

	static PersistService persist() {
		return (PersistService) ServiceLocator.getInstance().lookup("PersistHashIntf");
	}

	/** The appauth config: avp pairs persisted, "~x" resolved, wdogtimeout stored in decimal. */
	@Test
	public void configPairsArePersistedAndResolved() throws Throwable {
		server.setConfig("wdogtimeout", "007");
		server.setConfig("rules.tilde", "~no.such.key");
		try {
			run(Config.class, home());
		} finally {
			server.setConfig("wdogtimeout", "30");
			server.setConfig("rules.tilde", null);
		}
	}

	public static class Config implements Runnable {
		public void run() {
			goHome();
			assertEquals("minezo-local", persist().getValue("appid"));
			assertEquals(base() + "wap/", persist().getValue("customer_wap_url"));
			assertEquals("no.such.key", persist().getValue("rules.tilde"));
			assertEquals("7", persist().getValue("watchdogtimeout"));
		}
	}

	/** Channel pages: nested lists and playable clips (geo flag, mime from ext). */
	@Test
	public void channelPagesGiveListsAndClips() throws Throwable {
		run(Channels.class, home());
	}

	public static class Channels implements Runnable {
		public void run() {
			goHome();
			AppMain app = AppMain.getInstance();
			Vector items = app.getHomeChannel().getItems();
			VideoList music = (VideoList) items.elementAt(0);
			assertEquals("music/page1.xml", music.get("id"));
			assertEquals("default", music.get("cpkey"));
			assertEquals(base() + "api/file/music/100x80.jpg", music.get("thumb"));
			VideoEntry news = (VideoEntry) items.elementAt(3);
			assertEquals("c101", news.get("id"));
			assertEquals("audio/x-wav", news.get("mime"));
			assertEquals("false", news.get("georestrictionenabled"));
			assertEquals(base(), news.get("server"));
			VideoEntry cup = (VideoEntry) items.elementAt(6);
			assertEquals("IN", cup.get("geoblock"));
			assertEquals("true", cup.get("georestrictionenabled"));

			// region IN: geoallow decides alone when present, over the region's geoblock
			cup.put("geoallow", "us,in");
			assertTrue(ClipPresenter.isAllowedInRegion(cup));
			cup.put("geoallow", "US");
			cup.remove("geoblock");
			assertFalse(ClipPresenter.isAllowedInRegion(cup));
		}
	}

	/** A newer three-part latestver offers the upgrade (Later); a blocked version that only ends alike does not block. */
	@Test
	public void versionCodesOfferOrBlockTheUpgrade() throws Throwable {
		server.setConfig("latestver", "2.0.10");
		try {
			run(Upgrade.class, home());
		} finally {
			server.setConfig("latestver", "2.0.1");
		}
		server.setConfig("blockedvers", "12.0.1");
		try {
			run(StartTest.AcceptNo.class, home());
		} finally {
			server.setConfig("blockedvers", "1.0.0 1.5.2");
		}
	}

	public static class Upgrade implements Runnable {
		public void run() {
			start();
			passTerms();
			waitTitle("Upgrade app");
			assertEquals("Later", screen().getRightLabel());
		}
	}

	/** recordEvent keeps one key per requested channel; reportError records the error path; both reach the ping. */
	@Test
	public void eventsReachThePingUnderTheirKeys() throws Throwable {
		run(Events.class, home());
		serverGets("the error report", server::getPingLog, "app_error");
		String log = server.getPingLog().toString();
		assertTrue(log, log.contains("rules-1 event/creq/chanid/rules/n/2"));
		assertFalse(log, log.contains("rules-2 "));
		assertTrue(log, log.contains("rules-3 event/creq/chanid/rules2"));
		assertTrue(log, log.contains("event/app_error/error_type/io/code/5"));
	}

	public static class Events implements Runnable {
		public void run() {
			goHome();
			CommandProcessor ping = (CommandProcessor) ServiceLocator.getInstance().lookup("PingIntf");
			ping.recordEvent("rules-1", "event/creq/chanid/rules/n/1");
			ping.recordEvent("rules-2", "event/creq/chanid/rules/n/2");
			ping.recordEvent("rules-3", "event/creq/chanid/rules2");
			Hashtable<String, String> props = new Hashtable<String, String>();
			props.put("code", "5");
			ContentService.reportError("io", props);
			ping.forcePing();
		}
	}

	/** Thumb urls, CDN selection and the edition tag, from the persisted config. */
	@Test
	public void thumbUrlsCdnAndEditionTag() throws Throwable {
		run(Urls.class, home());
	}

	public static class Urls implements Runnable {
		public void run() {
			goHome();
			ContentService cs = AppMain.getInstance().getContentService();
			Hashtable<String, String> ch = new Hashtable<String, String>();
			ch.put("id", "music/page1.xml");
			assertEquals(base() + "api/file/music/s.jpg", cs.getThumbUrl(ch, "s"));
			ch.put("thumb", "http://x/a/t.jpg");
			assertEquals("http://x/a/s.jpg", cs.getThumbUrl(ch, "s"));
			ch.put("thumb", "res://p.png");
			assertEquals("res://p.png", cs.getThumbUrl(ch, "s"));

			assertTrue(ContentService.selectCdn("local", "rules"));
			assertEquals(base() + "api/file/", persist().getValue("cdn_channels_rules"));
			assertEquals(base() + "api/clip/", persist().getValue("cdn_clips_rules"));
			assertFalse(ContentService.selectCdn("nowhere", "rules"));
			assertEquals("local", persist().getValue("cdn.active.rules"));

			persist().putValue("family", "S40 6th");
			persist().putValue("edition", "FP1");
			assertEquals(base() + "wap/S40_6th.FP1.local", ContentService.getEditionTag());
		}
	}

	/** Screen size class, rms urls of images, number images and truncated text. */
	@Test
	public void imageUrlsNumberImagesAndTruncation() throws Throwable {
		run(Images.class, home());
	}

	public static class Images implements Runnable {
		public void run() {
			goHome();
			assertEquals("176x220", UrlUtils.detectScreenSize());
			String url = "http://h/api/file/c101/100x80.jpg";
			assertEquals("rms://c101_162x56", UrlUtils.buildRmsUrl(url, 1));
			assertEquals("rms://c101_apppr-55x40", UrlUtils.buildRmsUrl(url, 2));
			assertEquals("rms://c101_55x40", UrlUtils.buildRmsUrl(url, 0));
			assertEquals("res://x.png", UrlUtils.buildRmsUrl("res://x.png", 1));

			// "1:00" and "2:10": glyphs 1 : 0 0 and 2 : 1 0, one glyph wide each
			Image one = UrlUtils.buildNumberImage("60,0", 4), two = UrlUtils.buildNumberImage("60,60,10", 4);
			int gw = one.getWidth() / 4, gh = one.getHeight();
			assertEquals(4 * gw, two.getWidth());
			assertTrue(Arrays.equals(cell(one, 1, gw, gh), cell(two, 1, gw, gh)));
			assertTrue(Arrays.equals(cell(one, 0, gw, gh), cell(two, 2, gw, gh)));
			assertTrue(Arrays.equals(cell(one, 3, gw, gh), cell(two, 3, gw, gh)));
			assertFalse(Arrays.equals(cell(one, 0, gw, gh), cell(two, 0, gw, gh)));
			assertNull(UrlUtils.buildNumberImage("", 4));

			Font font = Font.getDefaultFont();
			assertEquals("Home", AppText.truncateToWidth("Home", font, 200));
			String text = "Live Concert (Full Show)";
			int max = font.stringWidth(text) / 2;
			String cut = AppText.truncateToWidth(text, font, max);
			String prefix = cut.substring(0, cut.length() - 2);
			assertTrue(cut, cut.endsWith("..") && text.startsWith(prefix));
			int reserve = 4 * font.charWidth('.');
			assertTrue(font.stringWidth(prefix) + reserve <= max);
			assertTrue(font.stringWidth(text.substring(0, prefix.length() + 1)) + reserve > max);
			assertEquals("..", AppText.truncateToWidth(null, font, 100));
		}

		static int[] cell(Image img, int i, int gw, int gh) {
			int[] rgb = new int[gw * gh];
			img.getRGB(rgb, 0, gw, i * gw, 0, gw, gh);
			return rgb;
		}
	}

	/** The list wraps at both ends, also from no selection (a tap between items); removing items keeps the selection on its item or clears it. */
	@Test
	public void listSelectionWrapsAndFollowsRemovals() throws Throwable {
		run(ListRules.class, home());
	}

	public static class ListRules implements Runnable {
		public void run() {
			goHome();
			ItemList list = (ItemList) screen();
			int last = texts().split("\n").length - 1;
			int[] tops = privateField(list, "itemTops");
			tap(list.getContentWidth() / 2, tops[1] - 1 - (Integer) privateField(list, "scrollOffset"));
			assertEquals(-1, (int) (Integer) privateField(list, "selectedIndex"));
			game(Canvas.UP);
			assertEquals(last, list.getSelectedIndex());
			list.selectIndex(0);
			game(Canvas.UP);
			assertEquals(last, list.getSelectedIndex());
			game(Canvas.DOWN);
			assertEquals(0, list.getSelectedIndex());

			list.selectIndex(3);
			ListItem selected = list.getSelectedItem();
			list.removeItem(list.getItem(1));
			assertEquals(2, list.getSelectedIndex());
			assertTrue(selected == list.getSelectedItem());
			list.removeItem(list.getItem(4));
			assertEquals(2, list.getSelectedIndex());
			list.removeItem(selected);
			assertEquals(0, list.getSelectedIndex());
			assertNotEquals(selected, list.getSelectedItem());
		}
	}

	/** The pop-up menu wraps: up from Home reaches Exit, down from Exit reaches Home again; a tap on an entry's top row opens it. */
	@Test
	public void menuWrapsAtBothEnds() throws Throwable {
		run(MenuWrap.class, home());
	}

	public static class MenuWrap implements Runnable {
		public void run() {
			goHome();
			leftSoft();
			game(Canvas.UP);
			game(Canvas.DOWN);
			game(Canvas.DOWN);
			game(Canvas.FIRE);
			waitFor("the channels screen", () -> screen() instanceof ChannelsScreen);
			leftSoft();
			Object menu = privateField(screen(), "subMenu");
			int row = privateField(menu, "itemHeight");
			tap((Integer) privateField(menu, "originX") + 10, (Integer) privateField(menu, "originY") + (Integer) privateField(menu, "scrollY") + 2 * row);
			waitTitle("Help");
		}
	}

	/** Channel history is a stack of cached requests with one-shot keys; a quick retry backs off; a page id needs no folder. */
	@Test
	public void channelHistoryAndRetryBackoff() throws Throwable {
		run(History.class, home());
	}

	public static class History implements Runnable {
		public void run() {
			goHome();
			StreamController sc = AppMain.getInstance().getStreamController();
			String a = "music/page1.xml", b = "music/unplugged/page1.xml";
			try {
				sc.clearHistory();
				sc.requestChannel(a, null, false, "music");
				sc.requestChannel(b, null, false, "k2");
				sc.requestChannel(a, null, false, "music");
				assertNull(sc.popPreviousChannel());
				sc.requestChannel(a, null, false, "music");
				sc.requestChannel(b, null, false, "k2");
				assertEquals(a, sc.popPreviousChannel());
				assertEquals("default", sc.takeCpKey(b));
				assertEquals("music", sc.takeCpKey(a));
				assertEquals("default", sc.takeCpKey(a));

				ContentService cs = AppMain.getInstance().getContentService();
				RequestMap prev = retry(2, 0);
				prev.put("event-id", "rules-e");
				long t0 = System.currentTimeMillis();
				RequestMap next = (RequestMap) cs.buildChannelRequest("news", prev, true, null);
				assertTrue(System.currentTimeMillis() - t0 >= 1000);
				assertEquals("rules-e", next.get("event-id"));
				assertEquals(3, next.get("core.retrycnt"));
				t0 = System.currentTimeMillis();
				prev = retry(2, 2000);
				prev.put("event-id", "rules-f");
				cs.buildChannelRequest("news", prev, true, null);
				assertTrue(System.currentTimeMillis() - t0 < 500);
				assertEquals(base() + "api/file/top.xml", ((RequestMap) cs.buildChannelRequest("top.xml", null, true, null)).get("remoteurl"));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** An error without a message gets the service-problem dialog. */
	@Test
	public void errorWithoutMessageShowsTheServiceProblem() throws Throwable {
		run(ErrorDialog.class, home());
	}

	public static class ErrorDialog implements Runnable {
		public void run() {
			goHome();
			try {
				Method showError = StreamController.class.getDeclaredMethod("showError", boolean.class, Exception.class);
				showError.setAccessible(true);
				showError.invoke(AppMain.getInstance().getStreamController(), false, new java.io.IOException());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			waitTitle("Error!");
			assertTrue(shown(), texts().contains("This service is experiencing a problem."));
		}
	}
}
