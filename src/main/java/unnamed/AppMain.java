/*
 * Runs startup and tracks which screen is current. start builds the single instance, initializes
 * UiManager and shows a splash screen. It then loads and counts usage settings, and either shows
 * the terms screen or goes to showHome, which sends an app-sync request through ContentService.
 * initScreens then builds the list screens, shows home and requests the default channel. The
 * screen getters write screenId, which getActiveScreen reads back to choose a list screen.
 * showMenu loads its icons the first time it runs and attaches a MenuHandler to the list it is
 * given.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the screens, menu entries and services as one instance. start creates it, and getInstance
 * returns null until start has run.
 */
public class AppMain {

    private static AppMain instance;

    private MIDlet midlet;
    private ContentService contentService;
    private StreamController streamController;
    private UsageSettings usageSettings;
    /**
     * The getters set 0 for home, 2 for channels and 3 for promo; getActiveScreen reads any other
     * value as home.
     */
    private int screenId;
    private SplashScreen loadingScreen;
    private TermsScreen setupScreen;
    private HomeScreen homeScreen;
    private ChannelsScreen channelsScreen;
    private ChannelListScreen channelListScreen;
    private PromoScreen promoScreen;
    private VideoList promoChannel;
    private VideoList defaultChannel;
    private VideoList homeChannel;

    MenuEntry homeItem;
    MenuEntry channelsItem;
    MenuEntry helpItem;
    MenuEntry shareItem;
    MenuEntry exitItem;

    /**
     * Set once showMenu has tried to load the icons, so the image loading runs at most once per
     * instance.
     */
    private boolean menuLoaded = false;

    /**
     * The menu entries start without images; showMenu attaches their icons the first time it runs.
     */
    private AppMain(MIDlet midlet) {
	homeItem = new MenuEntry("Home", null);
	channelsItem = new MenuEntry("Channels", null);
	helpItem = new MenuEntry("Help", null);
	shareItem = new MenuEntry("Share", null);
	exitItem = new MenuEntry("Exit", null);
	menuLoaded = false;
	this.midlet = midlet;
    }

    public static final AppMain getInstance() {
	return instance;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their midlet
     * argument. UiManager is initialized before the splash screen is constructed, and the stream
     * controller is created before the usage settings are read.
     */
    public static final AppMain start(MIDlet midlet) {
	if (instance == null) {
	    instance = new AppMain(midlet);

	    UiManager.init(instance.midlet);

	    // Show loading screen
	    instance.loadingScreen = new SplashScreen();
	    instance.loadingScreen.setStatus("Initializing...");

	    instance.streamController = StreamController.getInstance(instance);

	    instance.loadingScreen.setStatus("Reading data...");
	    instance.usageSettings = UsageSettings.getInstance(instance);
	    instance.usageSettings.load();
	    // This counts once per instance creation, not once per start call.
	    instance.usageSettings.incrementUsage();

	    // While the terms are not accepted, only the terms screen is shown and no app-sync request
	    // is sent; showHome later drops this screen reference.
	    if (!instance.usageSettings.isTncAccepted()) {
		instance.loadingScreen.setStatus("Initializing...");
		instance.setupScreen = new TermsScreen();
		instance.setupScreen.show();
	    } else {
		instance.showHome();
	    }
	}

	return instance;
    }

    /**
     * The event path is "event" + eventName + "appid/" + appId + "/", so "start" with appid "42"
     * gives "eventstartappid/42/". If the persist lookup fails, "unknown" is used. Any other
     * failure is swallowed and the event is dropped without notice.
     */
    public static void sendAppEvent(String eventName, boolean newUser) {
	try {
	    ServiceLocator serviceLocator = ServiceLocator.getInstance();
	    UtilsService utilsAgent =
		    (UtilsService) serviceLocator
		    .lookup("UtilsIntf.class.getName()");

	    String eventId = utilsAgent.newEventId();

	    String appId = "unknown";
	    try {
		PersistService persistAgent =
			(PersistService) serviceLocator
			.lookup("PersistHashIntf");
		appId = persistAgent.get("appid");
	    } catch (Exception e) {
	    }

	    String appIdPath = "appid/" + appId + "/";
	    String eventPath = eventName + appIdPath;
	    String eventUrl = "event" + eventPath;
	    PingService pingAgent =
		    (PingService) serviceLocator
		    .lookup("PingIntf");
	    pingAgent.recordEvent(eventId, eventUrl);
	    pingAgent.pingIfDue();
	} catch (Exception e) {
	}
    }

    public final void initScreens() {

	try {
	    homeScreen = new HomeScreen();
	} catch (Exception e) {
	}

	homeScreen.show();

	screenId = 0;
	channelsScreen = new ChannelsScreen();

	new MyPageScreen();

	channelListScreen = new ChannelListScreen();
	promoScreen = new PromoScreen();

	try {
	    streamController.requestChannel(streamController.getDefaultChannelId(), null,
		    true, streamController.getDefaultCpKey());
	} catch (Exception e) {
	}

	Theme.showMessage(null);
    }

    /**
     * The app-sync request is sent with no previous request, so it gets a new event id and a retry
     * count of 0. If sending throws, the loading screen stays up showing "Contacting Server...".
     */
    public final void showHome() {

	if (UiManager.getScreen() != loadingScreen) {
	    loadingScreen.show();
	}

	if (setupScreen != null) {
	    setupScreen = null;
	}
	showLoadingMessage("Contacting Server...");

	try {
	    getContentService().buildAppSyncRequest(null);
	} catch (Exception e) {
	}
    }

    public final UsageSettings getUsageSettings() {
	return usageSettings;
    }

    /**
     * The channels and promo getters also record screenId, so getActiveScreen returns whichever of
     * these was fetched last. getChannelListScreen leaves screenId as it is.
     */
    public final HomeScreen getHomeScreen() {
	screenId = 0;
	return homeScreen;
    }

    public final ChannelsScreen getChannelsScreen() {
	screenId = 2;
	return channelsScreen;
    }

    public final PromoScreen getPromoScreen() {
	screenId = 3;
	return promoScreen;
    }

    public final ChannelListScreen getChannelListScreen() {
	return channelListScreen;
    }

    public final MIDlet getMidlet() {
	return midlet;
    }

    /**
     * Created on first use; ContentService.getInstance returns one shared object, so every caller
     * sees the same service.
     */
    public final ContentService getContentService() {
	if (contentService == null) {
	    contentService = ContentService.getInstance();
	}

	return contentService;
    }

    /**
     * start already sets this field; the lazy path covers an instance on which start did not set
     * it.
     */
    public final StreamController getStreamController() {
	if (streamController == null) {
	    streamController = StreamController.getInstance(this);
	}

	return streamController;
    }

    /**
     * The flag is set before the exit screen is created. BackgroundLoader then runs on its own
     * thread so the caller is not blocked. This method locks the same monitor as openUrl.
     */
    public final synchronized void startBackgroundLoad() {
	ExitScreen.feedbackSent = true;

	ExitScreen exitScreen = new ExitScreen();

	exitScreen.show();

	BackgroundLoader loader = new BackgroundLoader(this);

	Thread thread = new Thread(loader);
	thread.start();

    }

    public final VideoList getHomeChannel() {
	return homeChannel;
    }

    public final void setHomeChannel(VideoList homeChannel) {
	this.homeChannel = homeChannel;
    }

    public final VideoList getPromoChannel() {
	return promoChannel;
    }

    public final void setPromoChannel(VideoList promoChannel) {
	this.promoChannel = promoChannel;
    }

    public final VideoList getDefaultChannel() {
	return defaultChannel;
    }

    public final void setDefaultChannel(VideoList defaultChannel) {
	this.defaultChannel = defaultChannel;
    }

    /**
     * Always returns true, whatever platformRequest returns or throws. The exit screen and the
     * background load start only when platformRequest returns true, which in MIDP means the suite
     * must exit before the request can be handled.
     */
    public final boolean openUrl(String url) {
	try {
	    synchronized (this) {
		boolean result = midlet.platformRequest(url);

		if (result) {
		    startBackgroundLoad();
		}
	    }
	} catch (Exception exception) {
	}

	return true;
    }

    /**
     * Needs loadingScreen, which start creates, to be set.
     */
    public final void showLoadingMessage(String message) {
	loadingScreen.setStatus(message);
    }

    public final void showMenu(ItemList menu) {

	if (!menuLoaded) {
	    try {
		UiManager.initResources();
		String menuImagePath = "/l_menu";

		// The two small screen sizes take icons from "/s_menu"; every other size uses "/l_menu".
		if ((UiManager.getSizeName().equalsIgnoreCase("128x160"))
			|| (UiManager.getSizeName().equalsIgnoreCase("176x220"))) {
		    menuImagePath = "/s_menu";
		}

		homeItem.setImage(Image.createImage(menuImagePath + "/icohom.png"));
		channelsItem.setImage(Image.createImage(menuImagePath + "/icochan.png"));
		helpItem.setImage(Image.createImage(menuImagePath + "/icohlp.png"));
		shareItem.setImage(Image.createImage(menuImagePath + "/icoshr.png"));
		exitItem.setImage(Image.createImage(menuImagePath + "/icoexi.png"));
	    } catch (Exception exception) {
	    }

	    // Set even when an image fails to load, so a failed icon is never retried.
	    menuLoaded = true;
	}


	// A new list is built on each call, holding the five entries in a fixed order.
	Vector items = new Vector();

	items.addElement(homeItem);
	items.addElement(channelsItem);
	items.addElement(helpItem);
	items.addElement(shareItem);
	items.addElement(exitItem);

	// The submenu is opened before the header and the listener are set on it.
	menu.openSubMenu(menu, null, items);
	menu.setHeader("Menu", null);
	menu.setSubMenuListener(new MenuHandler(this, menu));
    }

    public final void setScreenId(int screenid) {
	this.screenId = screenid;
    }

    public final int getScreenId() {
	return screenId;
    }

    /**
     * screenId 2 selects channels and 3 selects promo; any other value selects home.
     */
    public final ItemList getActiveScreen() {
	ItemList activeScreen = null;

	switch (screenId) {
	    case 2:
		activeScreen = getChannelsScreen();
		break;
	    case 3:
		activeScreen = getPromoScreen();
		break;
	    default:
		activeScreen = getHomeScreen();
		break;
	}

	return activeScreen;
    }

    public AppMain() {
    }

}
