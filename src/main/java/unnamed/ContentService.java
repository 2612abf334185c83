/*
 * Builds network requests and wraps stream, storage and device services, which it reaches through
 * ServiceLocator lookups. init must run once first: it registers a CommandProcessor as the
 * transport under "PingIntf", creates the EventRouter and reads the CDN setting. Each request
 * builder fills a RequestMap with cmd, localurl, remoteurl and event-id and sends it through the
 * transport. When given the previous request, a builder reuses its event id. If that request was
 * sent less than 900 ms ago, it waits retry count × 500 ms first, then stores the count plus one.
 * isRequestReady and isRetryExhausted read these same retry fields back.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class ContentService {

    /**
     * Created on first call to the synchronized getInstance.
     */
    private static ContentService instance = null;
    /**
     * Once true, init returns at once, so a second init with other listeners changes nothing.
     */
    private boolean initialized = false;
    /**
     * Null until init; every method that sends or reads serverUrl needs init to have run.
     */
    private CommandProcessor transport = null;
    private boolean useCdn = false;
    /**
     * Set by init and attached as the stream service's listener before each stream start or
     * request.
     */
    private EventRouter eventRouter;

    public static synchronized ContentService getInstance() {
	if (instance == null)
	    instance = new ContentService();

	return instance;
    }

    private ContentService() {
    }

    /**
     * PlatformInit starts before any service is registered or looked up. The transport is
     * registered under "PingIntf", the key that AppMain.sendAppEvent and reportError look up as a
     * PingService.
     */
    public final void init(CommandResultListener cmdListener, EventTarget eventTarget,
	    ResponseListener ctxListener, UiFactory uiFactory, MIDlet midlet) {
	if (initialized)
	    return;
	PlatformInit platformInit = new PlatformInit();
	platformInit.start(midlet);

	ServiceLocator serviceLocator = ServiceLocator.getInstance();

	UiCallback uiAgent = new EmptyUiCallback(uiFactory);
	serviceLocator.register("UiIntf.class.getName()", uiAgent, null);

	transport = new CommandProcessor(cmdListener, ctxListener);
	serviceLocator.register("PingIntf", transport, null);

	eventRouter = new EventRouter(eventTarget);

	PropertiesService pref =
		(PropertiesService) serviceLocator
		.lookup("PropertiesIntf");

	// Only the exact string "true" turns CDN use on; a missing value or "TRUE" leaves it off.
	useCdn = "true".equals(pref.get("Use-Cdn"));

	initialized = true;
    }

    /**
     * Any failure, including a missing service, is swallowed.
     */
    public static void startStream() {
	try {
	    ServiceLocator serviceLocator = ServiceLocator.getInstance();
	    StreamAppService streamAgent =
		    (StreamAppService) serviceLocator
		    .lookup("StreamAppIntf");

	    streamAgent.start();
	} catch (Exception exception) {
	}
    }

    /**
     * Nothing is caught here, so a failed lookup throws to the caller.
     */
    private static String getProperty(String key) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	PropertiesService pref =
		(PropertiesService) serviceLocator.lookup("PropertiesIntf");
	return pref.get(key);
    }

    /**
     * When "Minezo-Chocolate" is "true", remoteurl is BootAvp-Url + package id + "/" +
     * BootAvp-File; for example "a/" + "p" + "/" + "f" gives "a/p/f". Otherwise it is Uuid-Url +
     * "?format=xml".
     */
    public final Object buildAppSyncRequest(Object request0) {

	boolean minezoBm = "true".equals(getProperty("Minezo-Chocolate"));

	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	UtilsService utilsAgent =
		(UtilsService) serviceLocator.
		lookup("UtilsIntf.class.getName()");
	PropertiesService pref =
		(PropertiesService) serviceLocator.lookup("PropertiesIntf");

	RequestMap request = new RequestMap();

	request.put("cmd", "appsync");
	request.put("localurl", "mem:///appsync");
	request.put("no-range", "true");

	if (minezoBm) {
	    StringBuffer avpUrl =
		    new StringBuffer().append(
		    pref.get("BootAvp-Url"));

	    avpUrl.append(pref.get("Minezo-Package-Id"));
	    avpUrl.append("/");
	    avpUrl.append(pref.get("BootAvp-File"));

	    request.put("remoteurl", avpUrl.toString());
	} else {
	    request.put("remoteurl", pref.get("Uuid-Url") + "?format=xml");
	}

	RequestMap prevRequest = (RequestMap) request0;

	String eventId = null;
	// A first attempt takes a fresh id from nextEventId; a retry reuses the previous request's id,
	// so all attempts share one event id.
	if (request0 == null) {
	    eventId = utilsAgent.nextEventId();
	} else {
	    eventId = (String) prevRequest.get("event-id");
	}

	// For example, a previous request with retry count 2 sent 300 ms ago causes a 1000 ms sleep;
	// after 900 ms or more there is no wait. An interrupted sleep is ignored here.
	if (prevRequest != null) {
	    long elapsed = elapsedSinceStart(prevRequest);

	    if (elapsed < 900) {
		int count = getRetryCount(prevRequest);
		try {
		    Thread.sleep(count * 500);
		} catch (Exception e) {
		}
	    }
	}

	request.put("event-id", eventId);
	// Runs after the wait, so core.start records the actual send time that the next retry measures
	// from.
	incrementRetry(request, prevRequest);

	transport.send(request);
	return request;
    }

    /**
     * When "Minezo-Chocolate" is "true", the URL prefix is the persisted "firstcontact" and
     * newclient is sent as a key/value pair. Otherwise the prefix is Boot-Url-Prefix and newclient
     * goes in event-data-1. A missing value is sent as "null".
     */
    public final Object buildAppAuthRequest(Object request0)
	    throws InterruptedException {

	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	PersistService persistAgent =
		(PersistService) serviceLocator
		.lookup("PersistHashIntf");

	RequestMap request = new RequestMap();

	request.put("cmd", "appauth");
	request.put("localurl", "mem:///bootfile");
	request.put("no-range", "true");

	// The app-auth URL is the prefix + "api/mobiapp/appauth", so prefix "h/" gives
	// "h/api/mobiapp/appauth". A null prefix turns into the text "null".
	String bootUrlPrefix = "";
	if ("true".equals(getProperty("Minezo-Chocolate"))) {
	    bootUrlPrefix = persistAgent.get("firstcontact");
	    request.put("event-data-1-key", "newclient");
	    request.put("event-data-1-val",
		    "" + persistAgent.get("newclient"));
	} else {
	    bootUrlPrefix = getProperty("Boot-Url-Prefix");
	    request.put("event-data-1",
		    "" + persistAgent.get("newclient"));

	}
	String appId = getProperty("Minezo-Package-Id");

	request.put("remoteurl", bootUrlPrefix + "api/mobiapp/appauth");

	RequestMap prevRequest = (RequestMap) request0;

	ServiceLocator serviceLocator1 = ServiceLocator.getInstance();
	UtilsService utilsAgent =
		(UtilsService) serviceLocator1
		.lookup("UtilsIntf.class.getName()");

	String eventId = null;
	// Reuses the previous event id and waits as buildAppSyncRequest does, but here an interrupted
	// sleep propagates as InterruptedException.
	if (prevRequest != null) {
	    eventId = (String) prevRequest.get("event-id");
	    long elapsed = elapsedSinceStart(prevRequest);
	    if (elapsed < 900) {
		int count = getRetryCount(prevRequest);
		Thread.sleep(count * 500);
	    }
	} else {
	    eventId = utilsAgent.newEventId();
	}

	request.put("event-id", eventId);
	incrementRetry(request, prevRequest);

	transport.send(request);
	return request;
    }

    /**
     * With no previous request, or no Integer count in it, the exception is caught and the count
     * stays 0. The first send therefore stores 0, the next 1, and so on.
     */
    private static void incrementRetry(RequestMap request,
	    RequestMap previous) {
	int count = 0;

	try {
	    count = ((Integer) previous.get("core.retrycnt")).intValue();
	    count++;
	} catch (Exception exception) {
	}

	request.put("core.retrycnt", new Integer(count));
	request.put("core.start", new Long(System.currentTimeMillis()));
    }

    /**
     * Without a Long core.start, the result is the current time in ms, far above 900, so callers
     * skip the wait.
     */
    private static long elapsedSinceStart(RequestMap request) {
	long result = System.currentTimeMillis();

	try {
	    result = ((Long) request.get("core.start")).longValue();
	    result = System.currentTimeMillis() - result;
	} catch (Exception exception) {
	}

	return result;
    }

    private static int getRetryCount(RequestMap request) {
	int result = 0;

	try {
	    result = ((Integer) request.get("core.retrycnt")).intValue();
	} catch (Exception exception) {
	}

	return result;
    }

    /**
     * A count under 5 is never exhausted and one over 40 always is. From 5 to 40, the request is
     * exhausted only if its last send started within 900 ms. For example, count 7 sent 500 ms ago
     * gives true; sent 2000 ms ago it gives false. A missing start time gives false.
     */
    private static boolean isRetryExhausted(RequestMap request) {
	int count = 0;

	try {
	    count = ((Integer) request.get("core.retrycnt")).intValue();
	} catch (Exception exception) {
	}

	if (count < 5) {
	    return false;
	} else if (count > 40) {
	    return true;
	} else {
	    long start = System.currentTimeMillis();

	    try {
		start = ((Long) request.get("core.start")).longValue();
		start = System.currentTimeMillis() - start;
	    } catch (Exception exception) {
	    }

	    if (start > 900) {
		return false;
	    } else {
		return true;
	    }
	}
    }

    public final Object buildChannelRequest(String id, Object request0,
	    boolean force, String cpId) throws InterruptedException {

	// A null content key becomes "default", which also names the persisted CDN key that is looked
	// up below.
	if (cpId == null)
	    cpId = "default";

	RequestMap request = new RequestMap();

	request.put("cmd", "creq");
	request.put("cpkey", cpId);
	request.put("x-no-cache", force + "");

	if (force) {
	    request.put("localurl", "mem://chan-" + id);
	} else {
	    request.put("localurl", "rms://chan-" + id);
	}

	request.put("channelid", id);
	request.put("no-range", "true");

	String defaultUrl = transport.serverUrl + "api/file/";
	String url = null;

	// With CDN on, the base URL comes from "cdn_channels_<cpId>", which selectCdn stores; if
	// nothing is stored, the server's "api/file/" path stays.
	if (useCdn) {
	    ServiceLocator serviceLocator =
		    ServiceLocator.getInstance();

	    PersistService persistAgent =
		    (PersistService) serviceLocator.lookup("PersistHashIntf");
	    url = persistAgent.get("cdn_channels_" + cpId);
	    if (url != null) {
		defaultUrl = url;
	    }
	    request.put("event-data-1-key", "chanid");
	    request.put("event-data-1-val", id);
	} else {
	    request.put("event-data-1", id);

	}

	// An id that already ends in ".xml" is used as is; otherwise "/page1.xml" is added, so "news"
	// becomes base + "news/page1.xml".
	if (id.endsWith(".xml")) {
	    request.put("remoteurl", defaultUrl + id);
	} else {
	    request.put("remoteurl", defaultUrl + id + "/page1.xml");
	}

	RequestMap prevRequest = (RequestMap) request0;

	ServiceLocator serviceLocator1 = ServiceLocator.getInstance();
	String eventId = null;
	if (request0 == null) {
	    UtilsService utilsAgent =
		    (UtilsService) serviceLocator1
		    .lookup("UtilsIntf.class.getName()");
	    eventId = utilsAgent.newEventId();
	} else {
	    eventId = (String) prevRequest.get("event-id");
	}

	request.put("event-id", eventId);

	// The same backoff as buildAppSyncRequest; here an interrupt propagates.
	if (prevRequest != null) {
	    long elapsed = elapsedSinceStart(prevRequest);
	    if (elapsed < 900) {
		int count = getRetryCount(prevRequest);
		Thread.sleep(count * 500);
	    }
	}

	incrementRetry(request, prevRequest);
	transport.send(request);
	return request;
    }

    /**
     * The listener is attached before the stream starts, so its events reach EventRouter.
     * eventRouter is null before init.
     */
    public final void startStreamRequest(VideoEntry info, int mps) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamAgent =
		(StreamAppService) serviceLocator
		.lookup("StreamAppIntf");

	streamAgent.setEventListener(eventRouter);
	streamAgent.startStream(info, mps);
    }

    public static RequestMap getStreamInfo() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamAgent =
		(StreamAppService) serviceLocator
		.lookup("StreamAppIntf");
	return streamAgent.getInfo();
    }

    public static void stopStream() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamAgent =
		(StreamAppService) serviceLocator
		.lookup("StreamAppIntf");
	streamAgent.stop();
    }

    /**
     * Ready only when the stream service says so and the retry limit in isRetryExhausted is not
     * reached.
     */
    public final boolean isRequestReady(Object request0) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamService =
		(StreamAppService) serviceLocator
		.lookup("StreamAppIntf");

	RequestMap request = (RequestMap) request0;

	if (!streamService.isReady(request)) {
	    return false;
	}
	if (isRetryExhausted(request)) {
	    return false;
	}

	return true;
    }

    /**
     * Returns whatever the request holds under "exception", or null when that entry is absent.
     */
    public static Exception getRequestError(Object request) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	serviceLocator.lookup("StreamAppIntf");
	RequestMap req = (RequestMap) request;
	return (Exception) req.get("exception");
    }

    /**
     * The returned request is built by the stream service and carries the count from request0 plus
     * one, with a new start time.
     */
    public final Object streamRequest(Object request0) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamAgent =
		(StreamAppService) serviceLocator.lookup("StreamAppIntf");

	streamAgent.setEventListener(eventRouter);
	RequestMap request =
		streamAgent.buildRequest((RequestMap) request0);
	incrementRetry(request, (RequestMap) request0);
	return request;
    }

    public static void setStorage(int storage) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamAgent =
		(StreamAppService) serviceLocator
		.lookup("StreamAppIntf");
	// 1 selects "file" storage; any other value selects "rms".
	streamAgent.setStorage(storage == 1 ? "file" : "rms");
    }

    // 1 for file storage, 2 otherwise
    public static int getStorageType() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamService =
		(StreamAppService) serviceLocator.lookup("StreamAppIntf");
	String type = streamService.getStorageType();
	if ("file".equals(type)) {
	    return 1;
	} else {
	    return 2;
	}
    }

    public static String getDeviceId() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	UtilsService utilsAgent =
		(UtilsService) serviceLocator.lookup("UtilsIntf.class.getName()");

	return utilsAgent.getId();
    }

    /**
     * All lookups share one try block, so the first failure stops filling the table and returns
     * what was gathered so far. Prefixing with "" turns a null value into the text "null".
     * appstore is "unknown" when the property is missing or empty.
     */
    public static Hashtable getDeviceInfo() {
	Hashtable hashtable = new Hashtable();

	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	try {
	    UtilsService utilsAgent =
		    (UtilsService) serviceLocator.
		    lookup("UtilsIntf.class.getName()");
	    hashtable.put("iid", utilsAgent.getId());
	    hashtable.put("freemem", "" + utilsAgent.freeMemory());

	    StreamAppService streamService =
		    (StreamAppService) serviceLocator
		    .lookup("StreamAppIntf");
	    CodecInfo codecInfo = streamService.getCodecInfo();
	    if (codecInfo != null) {
		hashtable.put("acodec", "" + codecInfo.audioCodec);
		hashtable.put("vcodec", "" + codecInfo.videoCodec);
	    }

	    PropertiesService pref =
		    (PropertiesService) serviceLocator
		    .lookup("PropertiesIntf");
	    String model = pref.getPlatform();
	    hashtable.put("model", "" + model);

	    hashtable.put("s40hi", "" + utilsAgent.isS40HighEnd());
	    hashtable.put("s60", "" + utilsAgent.isS60());
	    hashtable.put("version", "" + pref.getVersion());


	    String appStore = pref.get("Minezo-AppStore-Id");
	    if ((appStore == null) || (appStore.length() <= 0)) {
		hashtable.put("appstore", "unknown");
	    } else {
		hashtable.put("appstore", appStore);
	    }

	    ServiceLocator serviceLocator1 = ServiceLocator.getInstance();
	    PersistService persistAgent =
		    (PersistService) serviceLocator1
		    .lookup("PersistHashIntf");
	    hashtable.put("activecdn", "" + getActiveCdn());
	    hashtable.put("country", "" + persistAgent.get("country"));
	    hashtable.put("ccode", "" + persistAgent.get("ccode"));
	    hashtable.put("city", "" + persistAgent.get("city"));
	    hashtable.put("isp", "" + persistAgent.get("isp"));
	    hashtable.put("rmsavsize", "" + persistAgent.get("rmsav"));
	    hashtable.put("appid", "" + persistAgent.get("appid"));
	    hashtable.put("appname", AppText.appName);

	} catch (Exception exception) {
	}

	return hashtable;
    }

    public static int getStreamProgress(VideoEntry info) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamService =
		(StreamAppService) serviceLocator
		.lookup("StreamAppIntf");
	return streamService.getProgress(info);
    }

    /**
     * The body is email, msg1 and msg2 separated by newlines, encoded with the platform default
     * charset and POSTed with a single text/plain header.
     */
    public final Object buildEmailRequest(String email,
	    String msg1, String msg2) {
	StringBuffer buffer = new StringBuffer();

	buffer.append(email + "\n");

	buffer.append(msg1 + "\n");

	buffer.append(msg2);

	RequestMap request = new RequestMap();

	request.put("cmd", "eventreq");
	request.put("localurl", "mem://email");
	request.put("httpmethod", "POST");
	request.put("content", buffer.toString().getBytes());
	request.put("nhttpheaders", "1");
	request.put("httpheader1", "Content-Type:text/plain");

	request.put("remoteurl", transport.serverUrl
		+ "api/events?t=email&format=xml");
	transport.send(request);
	return request;
    }

    /**
     * If sending throws, the request goes to a RetryThread and null is returned; the request
     * object is returned only when the first send did not throw.
     */
    public final Object buildBinaryRequest(String remote, String file) {
	RequestMap request = new RequestMap();

	request.put("cmd", "binreq");
	request.put("localurl", file);
	request.put("remoteurl", remote);
	request.put("event-data-1", remote);
	request.put("no-range", "true");

	try {
	    transport.send(request);
	} catch (Exception exception) {
	    RetryThread thread = new RetryThread(transport, request);
	    thread.start();

	    return null;
	}

	return request;
    }

    /**
     * Each entry adds "/key/val", so type "net" with code "5" gives
     * "event/app_error/error_type/net/code/5". Hashtable order is unspecified, and entries whose
     * key or value is not a String are skipped. Failures while recording or pinging are swallowed.
     */
    public static void reportError(String errorType, Hashtable errorProperties) {

	StringBuffer sb = new StringBuffer("event/app_error/error_type/"
		+ errorType);

	Enumeration keys = errorProperties.keys();
	while (keys.hasMoreElements()) {
	    String key;
	    String val;
	    try {
		key = (String) keys.nextElement();
		val = (String) errorProperties.get(key);
		sb.append("/" + key + "/" + val);
	    } catch (Exception exception) {
	    }
	}

	try {

	    ServiceLocator serviceLocator = ServiceLocator.getInstance();
	    UtilsService utilsAgent =
		    (UtilsService) serviceLocator.
		    lookup("UtilsIntf.class.getName()");
	    String eventId = utilsAgent.newEventId();

	    PingService pingAgent =
		    (PingService) serviceLocator
		    .lookup("PingIntf");
	    pingAgent.recordEvent(eventId, new String(sb));
	    pingAgent.pingIfDue();
	} catch (Exception exception) {
	}
    }

    /**
     * The sizes come from the persisted space-separated "thumbsizes" value; on failure the vector
     * is returned empty or partly filled.
     */
    public static Vector getThumbSizes() {
	Vector vector = new Vector();

	try {
	    ServiceLocator serviceLocator = ServiceLocator.getInstance();
	    PersistService persistAgent =
		    (PersistService) serviceLocator.lookup("PersistHashIntf");
	    String str = persistAgent.get("thumbsizes");

	    ServiceLocator serviceLocator1 = ServiceLocator.getInstance();
	    UtilsService utilsAgent =
		    (UtilsService) serviceLocator1.
		    lookup("UtilsIntf.class.getName()");

	    utilsAgent.parseList(str, " ", vector);

	} catch (Exception exception) {
	}

	return vector;
    }

    public final String getThumbUrl(Hashtable channelInfo, String suffix) {
	String thumb = (String) channelInfo.get("thumb");

	String path = (String) channelInfo.get("id");
	String url;

	String cpId = null;
	try {
	    cpId = (String) channelInfo.get("cpkey");
	} catch (Exception exception) {
	}

	if (cpId == null) {
	    cpId = "default";
	}

	if ((thumb != null) && (thumb.length() > 0)) {
	    path = thumb;
	}

	if (path.startsWith("res://")) {
	    return path;
	}

	if (path.startsWith("http://")) {
	    String folder = path.substring(0, path.lastIndexOf('/'));
	    url = folder + "/" + suffix + ".jpg";
	} else {
	    if ((path != null) && (path.indexOf("/page") != -1)
		    && (path.indexOf(".xml") != -1)) {
		path = path.substring(0, path.indexOf("/page"));
	    }
	    path = transport.buildThumbUrl(path, cpId);
	    url = path + suffix + ".jpg";
	}

	return url;
    }

    /**
     * The clip's minutes as AppText.formatDuration counts them from "durs": a third of its length,
     * plus one when the last part is "60". A clip without durs gives 0.
     */
    public final int getDuration(VideoEntry clip) {
	String durs = (String) clip.get("durs");
	if (durs == null)
	    return 0;
	// For example, "20,20,60" has 8 characters: 8 / 3 gives 2, and the last part is "60", so the
	// result is 3.
	int min = durs.length() / 3;
	if (durs.substring(durs.lastIndexOf(',') + 1).equals("60"))
	    min++;
	return min;
    }

    public static void clearStream() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	StreamAppService streamService =
		(StreamAppService) serviceLocator.lookup("StreamAppIntf");
	streamService.clear();
    }

    public static String getEditionTag() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	PersistService persistAgent =
		(PersistService) serviceLocator
		.lookup("PersistHashIntf");

	// Joins the four persisted values, with dots between the last three, and replaces spaces with
	// underscores; a missing value appears as "null".
	String tag = "" + persistAgent.get("psbase-waplink")
		+ persistAgent.get("family") + "."
		+ persistAgent.get("edition") + "."
		+ persistAgent.get("fp");

	return tag.replace(' ', '_');
    }

    /**
     * The object rides along in the request under "app.opaque" until getAppOpaque reads it back
     * from the same request.
     */
    public static void setAppOpaque(Object request, Object opaque) {
	RequestMap req = (RequestMap) request;
	req.put("app.opaque", opaque);
    }

    public static Object getAppOpaque(Object request) {
	RequestMap req = (RequestMap) request;
	return req.get("app.opaque");
    }

    public static String getDefaultKey() {
	return "default";
    }

    /**
     * Succeeds only when both the channels URL and the clips URL are stored for the name; the
     * thumbs URL is stored even if null. On success the name is recorded as active for cpKey, and
     * the channel URL becomes the base that buildChannelRequest uses. Otherwise nothing is written
     * and false is returned.
     */
    public static boolean selectCdn(String name, String cpKey) {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	PersistService persistAgent =
		(PersistService) serviceLocator
		.lookup("PersistHashIntf");

	String channelUrl =
		persistAgent.get("cdn." + name + ".channels");
	String clipUrl =
		persistAgent.get("cdn." + name + ".clips");
	String thumbUrl =
		persistAgent.get("cdn." + name + ".thumbs");

	if ((channelUrl != null) && (clipUrl != null)) {
	    persistAgent.put("cdn.active" + "." + cpKey, name);
	    persistAgent.put("cdn_clips_" + cpKey, clipUrl);
	    persistAgent.put("cdn_channels_" + cpKey, channelUrl);
	    persistAgent.put("cdn_thumbs_" + cpKey, thumbUrl);
	    return true;
	}

	return false;
    }

    /**
     * Reads the active CDN name that selectCdn stored for the "default" key.
     */
    public static String getActiveCdn() {
	ServiceLocator serviceLocator = ServiceLocator.getInstance();
	PersistService persistAgent =
		(PersistService) serviceLocator
		.lookup("PersistHashIntf");
	return persistAgent.get("cdn.active." + getDefaultKey());
    }
}
