/*
 * Drives a mobile video app's startup, channel loading, thumbnail downloads and error dialogs, and
 * is passed as every listener when ContentService is initialised. Startup runs in order: sync (the
 * three-argument onCommandResult), then auth (the four-argument one), which records channel ids
 * and keys; tryStartDownload waits for both auth and record-store cleanup before requesting the
 * home channel. onEvent receives channel lists, chains the default and promo requests, and passes
 * lists to cacheChannels, which fills three url queues. processQueue drains those queues one
 * binary request at a time, and onStatus continues the chain. The shared flags paused, loading and
 * aborted gate that chain, and showError's errorType later picks the url opened by onAction's
 * 'More'.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Singleton reached through getInstance, so every callback from ContentService and every dialog
 * button lands on the same state.
 */
public final class StreamController implements EventTarget, ButtonListener, UiFactory, ResponseListener, CommandResultListener
{
  public final boolean getPromoActive() { return this.promoActive; }

  /**
   * Setting true also empties channelQueue, so thumbnails for an abandoned channel list are not
   * fetched. The flag makes the next onEvent or onFinish swallow one callback and clear it again.
   */
  public final void setAborted(boolean flag)
  {
    if (flag) this.channelQueue.removeAllElements();

    this.aborted = flag;
  }

  private boolean promoActive = false;

  private boolean aborted = false;
  /**
   * The dialog now on screen; each new ConfirmForm replaces it. The id given at creation comes
   * back to onButton and onAction: 1 blocked upgrade, 2 optional upgrade, 3 exit notice, 4 failed
   * upgrade, 5 non-fatal error, 6 fatal error.
   */
  private ConfirmForm dialog;
  private static StreamController instance;
  private AppMain appContext;
  /**
   * Screen to return to when a dialog closes. showError does not overwrite it while an "Error!"
   * screen is showing, so nested errors still return to the first screen.
   */
  private BaseScreen currentScreen;
  /**
   * firstStart, reportPending and streamPath build one analytics path per stream: start is added
   * once, and end or abort only once. resetStreamPath restores all three for the next stream.
   */
  private boolean firstStart;
  public static VideoEntry lastClip;
  private boolean reportPending;
  private String streamPath;
  public static int lastDuration;
  private int currentIndex;
  public static String videoTag;
  private Object pendingFirst;
  private Object pendingSecond;
  private ServiceLocator registry;
  private UtilsService utils;
  private boolean authorized;
  private boolean storesCleaned;
  private boolean needsCleanup;
  /**
   * Only set from a NetworkException in handleEvent state 6, and only read into the diagnostic
   * email of errorType 2.
   */
  private String lastErrorMessage;
  /**
   * Error category 0 to 7 chosen by showError. It selects the dialog text and, for 1 and 3, which
   * url 'More' opens.
   */
  private int errorType;
  /**
   * Nothing here sets this back to false, so at most one /pfail event is sent per controller, for
   * the first storage, network or media failure.
   */
  private boolean errorReported;
  private boolean hasMoreInfo;
  /**
   * Maps a download url to its filtered form. processQueue drops the entry once the request for
   * that url is issued.
   */
  private Hashtable localUrls;
  /**
   * Home, channel-list and promo thumbnail queues. Element 0 of each is the one requested, and
   * onStatus removes element 0 when its download completes.
   */
  private Vector primaryQueue;
  private Vector channelQueue;
  private Vector promoQueue;
  /**
   * paused stops processQueue from starting work; loading marks one request in flight until
   * onStatus clears it.
   */
  private boolean paused;
  private boolean loading;
  private String tipsUrl;
  private String indexUrl;
  /**
   * RMS urls of home and promo thumbnails; cleanVideoStores and cleanPromoStores keep only the
   * stores built from these ids.
   */
  private Vector homeThumbIds;
  private Vector promoThumbIds;
  /**
   * Shared across instances and created in the static initializer; onStatus empties it.
   */
  private static Vector sessionLog;
  /**
   * Handle of the last email request; onResult reacts only to this exact object.
   */
  private Object emailRequest;
  /**
   * Channel-list thumbnails in least-recently-used order; processQueue trims it to 16 entries.
   */
  private Vector cachedChannelThumbs;
  /**
   * Navigation stack of channel ids; channelCpKeys holds the key stored for each id on the stack.
   */
  private Vector channelHistory;
  private Hashtable channelCpKeys;
  private String homeChannelId;
  private String defaultChannelId;
  private String promoChannelId;
  private String promoCpKey;
  private String defaultCpKey;
  private String homeCpKey;

  public static VideoList lastClipList;
  public static int lastMode;

  private StreamController(AppMain appContext)
  {
    this.firstStart = true;

    this.reportPending = true;

    this.streamPath = "/stream";

    this.registry = ServiceLocator.getInstance();

    this.utils = null;

    this.needsCleanup = true;

    this.lastErrorMessage = "";

    // 4 is the generic "service is experiencing a problem" category.
    this.errorType = 4;

    this.errorReported = false;

    this.hasMoreInfo = false;

    this.primaryQueue = new Vector(10, 8);

    this.channelQueue = new Vector(10, 8);

    this.promoQueue = new Vector(10, 8);

    this.localUrls = new Hashtable(10);

    this.cachedChannelThumbs = new Vector(10, 6);

    this.homeThumbIds = new Vector(9, 9);

    this.promoThumbIds = new Vector(9, 9);

    this.channelHistory = new Vector();

    this.channelCpKeys = new Hashtable();

    // Defaults that stay in place until onCommandResult (auth) replaces them.
    this.homeChannelId = "ac1914ec-43f0-46c8-9377-6ac2b7cedbe1";

    this.defaultChannelId = "defaultchannel";

    this.promoChannelId = "appspromo";

    this.appContext = appContext;
    // An exception from init is swallowed, so construction always completes.
    try
    {
      this.appContext.getContentService().init(this, this, this, this, 
        this.appContext.getMidlet()); } catch (Exception e) {
    }
  }

  /**
   * Lazy singleton: only the first call's appContext is used, and later calls ignore their
   * argument.
   */
  public static StreamController getInstance(AppMain appContext) {
    if (instance == null) instance = new StreamController(appContext);
    return instance;
  }

  private void resetStreamPath() {
    this.firstStart = true;
    this.reportPending = true;
    this.streamPath = "/stream";
  }

  /**
   * Playback state callback. 10 and 2 restart streaming, 3 reports the end, 5 and 6 raise errors,
   * 7 marks the start, and 1, 4, 8 and 9 do nothing.
   */
  public final void handleEvent(Object reqHandler, int state)
  {
    switch (state) {
    // Tracks the event, restarts streaming, resumes queued thumbnails, then readies the path for
    // the next stream.
    case 10:
      Tracker.getInstance().track();
      ContentService.getInstance();
      ContentService.startStream();

      processPendingQueue();

      resetStreamPath();
      break;
    case 2:
      // Reports the abort only once per stream. For example, "/stream/stream_start/1000" becomes
      // "/stream/stream_start/1000/stream_abort/2000/" followed by the clip parameters from
      // buildStreamParams.
      if (this.reportPending) {
        this.streamPath = new StringBuffer().append(this.streamPath).append("/stream_abort/").append(System.currentTimeMillis()).append("/").toString();
        this.reportPending = false;
        AppMain.sendAppEvent(new StringBuffer().append(this.streamPath).append(buildStreamParams(reqHandler)).toString(), false);
      }

      processPendingQueue();
      ContentService.getInstance();
      ContentService.startStream();

      resetStreamPath();

      // A pending restart is consumed once: the flag is cleared and a new resumed StreamSession
      // starts instead of tracking.
      if (AppState.pendingRestart) {
        AppState.pendingRestart = false;
        StreamSession.resumed = true;
        new StreamSession(null).start();
      } else {
        Tracker.getInstance().track();
      }

      processPendingQueue();
      break;
    case 3:
      // Same single report as the abort case, with the stream_end segment.
      if (this.reportPending) {
        this.streamPath = new StringBuffer().append(this.streamPath).append("/stream_end/").append(System.currentTimeMillis()).append("/").toString();
        this.reportPending = false;
        AppMain.sendAppEvent(new StringBuffer().append(this.streamPath).append(buildStreamParams(reqHandler)).toString(), false);
      }

      StreamAppService streamApp = 
        (StreamAppService)this.registry.lookup("StreamAppIntf");

      Theme.showMessage(streamApp.getAppName());
      // For example, app name "X" and video setting "v" give videoTag "[X:v]".
      videoTag = new StringBuffer().append("[").append(streamApp.getAppName()).append(":").append(streamApp.getSetting("video")).append("]").toString();

      break;
    case 1:
      break;
    case 5:
      // State 5 is always fatal, so the dialog offers Exit instead of Back.
      resetStreamPath();
      this.appContext.getContentService();
      showError(true, ContentService.getRequestError(reqHandler));
      break;
    case 6:
      // A ready request is streamed. Otherwise streaming is restarted and the request's error is
      // shown as non-fatal, except a SecurityException, which is fatal.
      if (this.appContext.getContentService().isRequestReady(reqHandler)) {
        try {
          this.appContext.getContentService().streamRequest(reqHandler); } catch (Exception e) {
          showError(false, e);
        }
      }
      else {
        ContentService.getInstance();
        ContentService.startStream();
        resetStreamPath();
        this.appContext.getContentService();
        Exception e = ContentService.getRequestError(reqHandler);
        if (e instanceof SecurityException)
          showError(true, e);
        else if (e instanceof NetworkException) {
          // Kept for the diagnostic email that showError builds for a NetworkException.
          this.lastErrorMessage = e.getMessage();
          showError(false, e);
        } else if (e instanceof MediaException) {
          showError(false, e);
        } else {
          showError(false, e);
        }
      }
      break;
    case 7:
      // The start segment has no trailing slash because the abort and end segments begin with one.
      if (this.firstStart) {
        this.streamPath = new StringBuffer().append(this.streamPath).append("/stream_start/").append(System.currentTimeMillis()).toString();
        this.firstStart = false;
      }
      break;
    case 4:
    case 8:
    case 9:
    }
  }

  /**
   * Returns null when building fails; the handle is kept so onResult can recognise the completion.
   */
  public final Object requestData(String to, String name, String feedback)
  {
    try
    {
      this.emailRequest = ContentService.getInstance()
        .buildEmailRequest(to, name, feedback);
    } catch (Exception ex) {
      this.emailRequest = null;
    }

    return this.emailRequest;
  }

  public final void onResult(Object reqHandler)
  {
    // Ignores completions of any request other than the last email request.
    if ((this.emailRequest == null) || (this.emailRequest != reqHandler)) return;
    try
    {
      // The cast or the screen check may throw; that is swallowed, so a completion seen on another
      // screen has no effect.
      ItemList currentScreen = (ItemList)UiManager.getScreen();

      if (currentScreen instanceof ExitScreen) {
        ((ExitScreen)currentScreen).onFeedbackSent();
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Mandatory upgrade: dialog id 1 leads to onAction 1 (exit notice) or onButton 1
   * (startBackgroundLoad), so authorization never resumes from here.
   */
  public final void onBlocked()
  {
    String message = "Critical update available! \n\n" + "You need upgrade the application to continue using it.";

    this.dialog = new ConfirmForm("Upgrade app", 
      message, 
      "Upgrade", 
      "Exit", 
      this, 1);

    this.dialog.show();
  }

  /**
   * Saved for onButton id 2 and onAction id 4, which resume authorization with them.
   */
  public final void onConfig(Object firstParam, Object onUpgradeId)
  {
    // Remembered so the 'Later' path in onButton 2 can return to it.
    this.currentScreen = UiManager.getScreen();

    this.pendingFirst = firstParam;
    this.pendingSecond = onUpgradeId;

    String message = "New version available! \n\n" + "You can upgrade the application to enjoy latest features & improvements.";

    this.dialog = new ConfirmForm("Upgrade app", 
      message, 
      "Upgrade", 
      "Later", 
      this, 2);

    this.dialog.show();
  }

  /**
   * Auth callback. State 4 is the retry-or-fail path; any other state treats data as a Hashtable
   * of server parameters.
   */
  public final void onCommandResult(Object reqHandler, int state, Object data, Exception error)
  {
    if (4 == state) {
      // A ready request is re-sent. Otherwise the failure is reported as an /authfailed event and
      // shown fatally with the appauth-excn marker, which showError maps to type 0 or 1.
      if (this.appContext.getContentService().isRequestReady(reqHandler)) {
        try {
          this.appContext.getContentService().buildAppAuthRequest(reqHandler);
        }
        catch (Exception error2)
        {
          showError(true, error2);
        }
      }
      else
      {
        AppMain.sendAppEvent(new StringBuffer().append("/authfailed/reason/").append(ParamUtil.encode(error.toString())).append("/").toString(), 
          false);

        if (error instanceof SecurityException) showError(true, new SecurityException("appauth-excn"));
        else showError(true, new ConnectionNotFoundException("appauth-excn"));
      }
      return;
    }

    try {
      this.appContext.showLoadingMessage("Authorized!");
      Hashtable params = (Hashtable)data;
      try {
        // Each id has a fallback key: homechid2 for the home channel, defchid for the default
        // channel.
        String channelId = (String)params.get("homechid");

        if (channelId == null) {
          channelId = (String)params.get("homechid2");
        }

        String defaultChannelId = (String)params.get("defaultchannel");

        if (defaultChannelId == null) {
          defaultChannelId = (String)params.get("defchid");
        }

        try
        {
          // The catch only covers a value that is not a String; a missing key leaves the cp key
          // null.
          this.homeCpKey = ((String)params.get("homechid.cpkey"));
        } catch (Exception ex) {
          ContentService.getInstance(); this.homeCpKey = ContentService.getDefaultKey();
        }
        try {
          this.defaultCpKey = ((String)params.get("defaultchannel.cpkey"));
        } catch (Exception ex) {
          ContentService.getInstance(); this.defaultCpKey = ContentService.getDefaultKey();
        }

        this.homeChannelId = channelId;
        this.defaultChannelId = defaultChannelId;

        // The promo flow is turned on only when the server sends appspromo; otherwise the
        // constructor's promo id stays and promoActive stays false.
        if (params.containsKey("appspromo")) {
          this.promoActive = true;
          this.promoChannelId = ((String)params.get("appspromo"));

          try {
            this.promoCpKey = ((String)params.get("appspromo.cpkey"));
          } catch (Exception ex) {
            ContentService.getInstance(); this.promoCpKey = ContentService.getDefaultKey();
          }
        }
      }
      catch (Exception ex) {
      }
      try {
        this.appContext.getContentService();
        // The index page url is the edition tag plus screen size, for example tag "e1" on a
        // 240x320 screen gives "e1_240x320/index.xhtml".
        this.indexUrl = ContentService.getEditionTag();
        this.indexUrl = new StringBuffer().append(this.indexUrl).append("_").append(UiManager.getScreen().getWidth()).append("x").append(UiManager.getScreen().getHeight()).append("/index.xhtml").toString();

        this.tipsUrl = ((String)params.get("wap-networktips-url"));
      }
      catch (Exception ex)
      {
      }
      // City, country and region reach the usage settings only when present.
      String city = (String)params.get("city");

      if (city != null) {
        this.appContext.getUsageSettings().setCity(city);
      }

      String country = (String)params.get("country");

      if (country != null) {
        this.appContext.getUsageSettings().setCountry(country);
      }

      String countryCode = (String)params.get("ccode");

      if (countryCode != null) {
        this.appContext.getUsageSettings().setRegion(countryCode);
      }

      String smartPlayMinTime = (String)params.get("smartplaymintime");

      if (smartPlayMinTime != null) {
        this.appContext.getUsageSettings();

        // The value is only validated; it is not stored.
        if (smartPlayMinTime != null)
          Integer.parseInt(smartPlayMinTime);
      }
    }
    catch (Exception ex)
    {
    }
    // Set even when parsing threw, because every failure above is swallowed; the download then
    // starts with whatever ids were assigned.
    this.authorized = true;

    this.appContext.showLoadingMessage("Downloading channels...");

    tryStartDownload();
  }

  /**
   * Runs the first channel download only after both authorization (onCommandResult) and store cleanup
   * (checkRecordStores or deleteTemporaryStores) have finished, in either order. Both flags are
   * cleared before the request. A later call does nothing until both are set again.
   */
  private void tryStartDownload() {
    if ((!this.authorized) || (!this.storesCleaned)) return;

    this.authorized = false;
    this.storesCleaned = false;
    try
    {
      // The home request passes noCache true, so it is neither pushed on channelHistory nor
      // registered in Cache.
      requestChannel(this.homeChannelId, null, true, this.homeCpKey);
    } catch (Exception ex) {
      showError(true, ex);
    }
  }

  /**
   * Decides whether this version has run before. If not, it wipes most record stores; otherwise it
   * only removes temporary ones. Either way it marks cleanup done and tries to start the download.
   */
  public final void checkRecordStores()
  {
    String[] list = RecordStore.listRecordStores();

    if (list == null) {
      this.storesCleaned = true;

      tryStartDownload();
      return;
    }

    // The marker name includes the MIDlet version, for example version "1.2" gives
    // "newsamplefile1.2", so each new version cleans once.
    String newVersionKey = new StringBuffer().append("newsamplefile").append(AppMain.getInstance().getMidlet().getAppProperty("MIDlet-Version")).toString();

    try
    {
      // A failed marker check counts as a first run and triggers the full wipe.
      if (SettingsStore.isSet(newVersionKey)) this.needsCleanup = false; else
        this.needsCleanup = true;
    }
    catch (Exception ex)
    {
      this.needsCleanup = true;
    }

    // First run of this version: wipe all stores except usage, events and history.
    if (this.needsCleanup) {
      for (int i = 0; i < list.length; i++) {
        if ((!list[i].startsWith("appusage")) && (!list[i].startsWith("event")) && (!list[i].startsWith("jigseehash")) && (!list[i].startsWith("jighistory")))
          try
          {
            RecordStore.deleteRecordStore(list[i]);
          }
          catch (Exception ex) {
          }
      }
      // Writes the marker store so the next launch of the same version takes the lighter path.
      try {
        SettingsStore settings = new SettingsStore();

        settings.open(newVersionKey);

        settings.put("isClean", "true");
      }
      catch (Exception ex) {
      }
    } else {
      deleteTemporaryStores();
    }

    this.storesCleaned = true;

    tryStartDownload();
  }

  public final void deleteTemporaryStores() {
    String[] list = RecordStore.listRecordStores();

    // With no record stores at all, cleanup is done at once. Otherwise the caller sets
    // storesCleaned.
    if (list == null) {
      this.storesCleaned = true;

      tryStartDownload();
      return;
    }

    // Only stores whose names begin with one of these two prefixes are deleted; entries in the
    // list that are null are skipped.
    String[] prefixes = { "tcehmapn", "tcelmipp" };

    for (int p = 0; p < prefixes.length; p++)
    {
      String key = prefixes[p];
      for (int i = 0; i < list.length; i++) {
        String storeName = list[i];
        if ((storeName == null) || (!storeName.startsWith(key)))
          continue;
        try {
          RecordStore.deleteRecordStore(storeName);
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  /**
   * Sync callback. State 2 is the retry-or-fail path. Any other state starts a StreamWorker thread
   * and then requests authorization, whose result arrives in the four-argument onCommandResult.
   */
  public final void onCommandResult(Object reqHandler, int requestStatus, Exception error)
  {
    try {
      if (2 == requestStatus) {
        if (this.appContext.getContentService().isRequestReady(reqHandler)) {
          // A ready request is re-sent. Otherwise the appsync-excn marker is shown fatally, as
          // type 0 for a SecurityException and type 1 otherwise.
          this.appContext.getContentService().buildAppSyncRequest(reqHandler);
        }
        else if (error instanceof SecurityException) showError(true, new SecurityException("appsync-excn"));
        else showError(true, new ConnectionNotFoundException("appsync-excn"));

        return;
      }

      this.appContext.showLoadingMessage("Connected!");

      new Thread(new StreamWorker(this)).start();
      try {
        this.appContext.showLoadingMessage("Authorizing...");
        // Short pause after starting the worker and showing the message, before the auth request
        // is built.
        Thread.sleep(100L);
      }
      catch (Exception ex) {
      }
    }
    catch (Exception ex) {
      // Any failure before this point stops the method, so no auth request is sent.
      showError(true, ex);
      return;
    }
    try
    {
      // A null handler builds a fresh auth request.
      this.appContext.getContentService().buildAppAuthRequest(null);
    } catch (Exception error2) { showError(true, error2); }
  }

  public final void setCurrentIndex(int index) { this.currentIndex = index; } 
  public final int getCurrentIndex() {
    return this.currentIndex;
  }

  /**
   * List and redirect callback. An aborted flag swallows exactly one event. State 1 delivers a
   * channel list, and state 2 asks for a channel to be requested again.
   */
  public final void onEvent(Object handler, int stateId, String action, Object data)
  {
    if (this.aborted) {
      setAborted(false);
      return;
    }

    switch (stateId)
    {
    case 1:
    {
      VideoList channels = (VideoList)data;
      // Appending to a buffer turns a null opaque into "null", so the comparisons below never
      // throw.
      StringBuffer buffer = new StringBuffer().append("");
      this.appContext.getContentService();
      String channelId = buffer.append(ContentService.getAppOpaque(handler)).toString();

      // The home list arrives first and builds the screens. With promo on, the chain continues
      // default → promo → welcome. With promo off it continues default → welcome. Any other id is
      // a channel the user opened.
      if (channelId.equalsIgnoreCase(this.homeChannelId)) {
        this.appContext.setHomeChannel(channels);
        this.appContext.showLoadingMessage("Starting...");
        this.appContext.initScreens();
        break;
      }

      if (channelId.equalsIgnoreCase(this.defaultChannelId)) {
        if (this.promoActive) {
          this.appContext.setDefaultChannel(channels);
          this.appContext.getChannelsScreen().reload();
          try {
            // The promo request bypasses the cache; its result comes back here as state 1 with the
            // promo id.
            requestChannel(this.promoChannelId, null, true, this.promoCpKey);
          } catch (Exception ex) {
          }
          break;
        }
      }

      if (channelId.equalsIgnoreCase(this.promoChannelId)) {
        if (this.promoActive) {
          this.appContext.setPromoChannel(channels);
          this.appContext.getPromoScreen().setChannel(channels);
          this.appContext.setScreenId(0);
          cacheChannels(this.appContext.getHomeChannel(), 0);
          // Home thumbnails load before promo ones, because processQueue serves primaryQueue first
          // on the home screen.
          cacheChannels(this.appContext.getPromoChannel(), 4);
          Theme.showMessage("Welcome!");
          break;
        }
      }

      if (channelId.equalsIgnoreCase(this.defaultChannelId)) {
        if (!this.promoActive) {
          this.appContext.setDefaultChannel(channels);
          this.appContext.getChannelsScreen().reload();
          this.appContext.setScreenId(0);
          cacheChannels(this.appContext.getHomeChannel(), 0);
          Theme.showMessage("Welcome!");
          break;
        }
      }

      Theme.showMessage(null);

      // An abort raised while the list was being handled stops the thumbnail caching or the final
      // reset.
      if (this.aborted) {
        setAborted(false);
        return;
      }
      try {
        this.appContext.getChannelListScreen().setChannel(channels);
        cacheChannels(channels, 1);
      } catch (Exception ex) {
      }

      if (this.aborted) {
        setAborted(false);
        return;
      }
      break;
    }
    case 2:
      if (this.appContext.getContentService().isRequestReady(handler))
        try {
          // The cp key comes from the handler when it is a Hashtable holding "cpkey", and falls
          // back to the default key.
          String cpKey = null;
          try {
            cpKey = (String)((Hashtable)handler).get("cpkey");
          }
          catch (Exception ex) {
          }
          if (cpKey == null) {
            ContentService.getInstance(); cpKey = ContentService.getDefaultKey();
          }

          try
          {
            // A missing header becomes "null" through append, so only the exact value "true"
            // bypasses the cache.
            String nocacheHeader = new StringBuffer().append("").append(((Hashtable)handler).get("x-no-cache")).toString();
            if ((nocacheHeader == null) || (!nocacheHeader.equals("true"))) { requestChannel(action, handler, false, cpKey);
            } else {
              requestChannel(action, handler, true, cpKey);
            }
          } catch (Exception ex) {
            requestChannel(action, handler, false, cpKey);
          }
          return;
        } catch (Exception error) {
          showError(false, error);
          return;
        }
      // The marker has no special mapping, so it falls to errorType 4, the generic text.
      showError(false, new Exception("ch-rsp-excn"));
      return;
    }

    // Reached after state 1 or an unknown state; it clears any abort set while the event was
    // handled.
    setAborted(false);
  }

  /**
   * Classifies the exception into errorType, sends at most one failure event, stops streaming, and
   * shows an "Error!" dialog. Fatal errors get dialog id 6 and Exit; others get id 5 and Back.
   */
  private final void showError(boolean fatal, Exception error)
  {
    if ((this.currentScreen == null) || (UiManager.getScreen().getTitle() == null) || (!UiManager.getScreen().getTitle().equalsIgnoreCase("Error!")))
    {
      this.currentScreen = UiManager.getScreen();
    }
    this.hasMoreInfo = false;

    // A null error becomes a placeholder exception so the message checks below can run.
    if (error == null) {
      error = new Exception("NULL");
      this.errorType = 4;
    } else if (error instanceof ConnectionNotFoundException) {
      this.errorType = 1;
    } else if ((error instanceof StorageException) || ("storage full".equalsIgnoreCase(error.getMessage())) || ("no space on drive".equalsIgnoreCase(error.getMessage())))
    {
      this.errorType = 6;
      if (!this.errorReported) {
        AppMain.sendAppEvent(new StringBuffer().append("/pfail/reason/").append(ParamUtil.encode(error.toString())).append("/msg/").append(error.getMessage()).append("/").toString(), false);

        this.errorReported = true;
      }
    } else if (error instanceof NetworkException) {
      this.errorType = 2;
      if (!this.errorReported) {
        AppMain.sendAppEvent(new StringBuffer().append("/pfail/reason/").append(error).append("/msg/").append(error.getMessage()).append("/").toString(), false);

        this.errorReported = true;
      }
    }
    else if (error instanceof MediaException) {
      // One specific message text selects type 7, the missing saved video; any other
      // MediaException selects type 5.
      if ("MinezoFileNotFoundException".equalsIgnoreCase(error.getMessage()))
      {
        this.errorType = 7;
      } else this.errorType = 5;
      if (!this.errorReported)
      {
        AppMain.sendAppEvent(new StringBuffer().append("/pfail/reason/").append(error).append("/msg/").append(error.getMessage()).append("/").toString(), false);

        this.errorReported = true;
      }
    }
    else if (error instanceof SecurityException) {
      String errorMessage = error.getMessage();
      // appsync-excn and appauth-excn are the markers raised by the two onCommandResult (sync, auth). A
      // SecurityException carrying them selects the permission text. Any other exception carrying
      // them selects the network-settings text.
      if (("appsync-excn".equals(errorMessage)) || ("appauth-excn".equals(errorMessage)))
      {
        this.errorType = 0;
      }
      else
        this.errorType = 5;
    }
    else if (("appsync-excn".equalsIgnoreCase(error.getMessage())) || ("appauth-excn".equalsIgnoreCase(error.getMessage())))
    {
      this.errorType = 3;
    }
    else this.errorType = 4;
    // This message ends the method before streaming stops or a dialog appears, so the error is
    // silent.
    if ("File is used by other application".equalsIgnoreCase(error.getMessage()))
    {
      return;
    }
    try {
      this.appContext.getContentService();
      ContentService.stopStream();
    }
    catch (Exception ex) {
    }
    StringBuffer text = new StringBuffer();

    switch (this.errorType)
    {
    case 0:
      text.append(AppText.internetAccessMessage);
      if (this.indexUrl != null) {
        this.hasMoreInfo = true;
        text.append("\nSelect 'More' to read instructions.");
      }
      break;
    case 1:
    case 3:
      text.append("Please verify that the 'Internet Settings' or 'Access Point Settings' on your phone are set correctly to access the network.");
      // getTipsUrl substitutes a default for a missing url, so types 1 and 3 always offer 'More'.
      if (getTipsUrl() != null)
      {
        getTipsUrl();
        this.hasMoreInfo = true;
        text.append("\nSelect 'More' to read instructions.");
      }
      break;
    case 2:
      ContentService contentService = ContentService.getInstance();

      String deviceInfo = ContentService.getDeviceInfo().toString();

      text.append(AppText.videoRetryMessage);

      // Collects the last network error, device info, device id, the user text and the exception
      // into a report body sent as an email request. A failure to build it is ignored and the
      // dialog still shows.
      String extra = new StringBuffer().append("\nError : ").append(this.lastErrorMessage).append("\n\nVideo Encoding Error:\n\n").append(deviceInfo).append("\n\nInstance").append("\t: ").append(ContentService.getDeviceId()).append("\n\nUser Message").append("\t: ").append(text).append("\n\nError Message").append("\t: ").append(error.getMessage()).append("\n\nException").append("\t: ").append(error).toString();
      try
      {
        contentService.buildEmailRequest("logs@vendor.example", new StringBuffer().append("\nPlay Failed, reason: ").append(this.lastErrorMessage).append("\nInstance: ").append(ContentService.getDeviceId()).toString(), extra);
      }
      catch (Exception ex)
      {
      }
      break;
    case 4:
      text.append("This service is experiencing a problem.\n\nPlease try again later.\n\nThank you!");
      break;
    case 5:
      text.append(AppText.dataAccessMessage);
      if (this.indexUrl != null) {
        this.hasMoreInfo = true;
        text.append("\nSelect 'More' to read instructions.");
      }
      break;
    case 6:
      ContentService.getInstance();
      // Streaming is restarted for a full memory, after the stop above.
      ContentService.startStream();
      text.append("Phone Memory Full!\n\nPlease delete some files and try again.");
      break;
    case 7:
      text.append("Saved video is not accessible or has been deleted from SD memory card.");
      break;
    default:
      text.append("This service is experiencing a problem.\n\nPlease try again later.\n\nThank you!");
    }

    // 'More' appears only with hasMoreInfo and leads to onAction 5 or 6. The other button leads to
    // onButton: 5 returns to the saved screen, and 6 calls startBackgroundLoad.
    if (fatal) {
      if (this.hasMoreInfo)
        this.dialog = new ConfirmForm("Error!", 
          new String(text), 
          "More", 
          "Exit", 
          this, 6);
      else
        this.dialog = new ConfirmForm("Error!", 
          new String(text), 
          null, 
          "Exit", 
          this, 6);
    }
    else if (this.hasMoreInfo)
      this.dialog = new ConfirmForm("Error!", 
        new String(text), 
        "More", 
        "Back", 
        this, 5);
    else {
      this.dialog = new ConfirmForm("Error!", 
        new String(text), 
        null, 
        "Back", 
        this, 5);
    }

    this.dialog.show();
  }

  /**
   * Only consumes a pending abort, like the top of onEvent.
   */
  public final void onFinish()
  {
    if (this.aborted) {
      setAborted(false);
      return;
    }
  }

  /**
   * Returns null for a null list, and items without a thumb are skipped. Each url is listed once,
   * as in getFilteredThumbUrls, so the two arrays line up. Size 1 asks for icon size; any other
   * value asks for thumbnail size.
   */
  private static String[] getThumbUrls(VideoList list, int size)
  {
    String thumbSize = null;
    Enumeration enu = null;
    Vector urls = null;

    if (list == null) return null;

    thumbSize = UrlUtils.getThumbSize();

    if (size == 1) {
      thumbSize = UrlUtils.getIconSize();
    }

    // For example, two items with the same thumb give one url, and an item without "thumb" adds
    // none.
    enu = list.getItems().elements();
    urls = new Vector();
    while (enu.hasMoreElements()) {
      Hashtable item = (Hashtable)enu.nextElement();

      String thumbUrl = (String)item.get("thumb");

      if (thumbUrl != null) {
        thumbUrl = AppMain.getInstance().getContentService().getThumbUrl(item, thumbSize);
        if (!urls.contains(thumbUrl)) urls.addElement(thumbUrl);
      }
    }

    String[] thumbs = new String[urls.size()];
    urls.copyInto(thumbs);

    return thumbs;
  }

  private static String[] getFilteredThumbUrls(VideoList list, int size)
  {
    Enumeration enu = list.getItems().elements();
    Vector urls = new Vector();
    while (enu.hasMoreElements()) {
      Hashtable item = (Hashtable)enu.nextElement();

      String thumbUrl = (String)item.get("thumb");

      if ((thumbUrl != null) && (!thumbUrl.startsWith("http://")) && (!thumbUrl.startsWith("res://")))
      {
        if (size == 0) thumbUrl = ContentService.getInstance().getThumbUrl(item, 
            UrlUtils.getThumbSize());
        else {
          thumbUrl = ContentService.getInstance().getThumbUrl(item, 
            UrlUtils.getIconSize());
        }
      }
      if ((thumbUrl == null) || (urls.contains(thumbUrl))) continue;
      urls.addElement(thumbUrl);
    }

    String[] thumbs = new String[urls.size()];
    urls.copyInto(thumbs);

    return thumbs;
  }

  /**
   * Queues missing thumbnails of a list: type 0 for home, 1 for the channel list, 4 for promo, and
   * nothing for other types. Each item's RMS name uses the same buildRmsUrl type that processQueue
   * uses for that queue (1, 0 and 2).
   */
  private void cacheChannels(VideoList channels, int thumbType)
  {
    // Clearing paused lets the processQueue call at the end of each branch start the first
    // download.
    this.paused = false;

    switch (thumbType)
    {
    case 0:
      String[] realUrls = getThumbUrls(channels, 0);
      String[] urls = getFilteredThumbUrls(channels, 0);
      try
      {
        this.utils = ((UtilsService)this.registry.lookup("UtilsIntf.class.getName()"));

        CacheStorage cacheStorage = this.utils.getCacheStorage();

        for (int i = 0; i < urls.length; i++) {
          String thumbUrl = UrlUtils.buildRmsUrl(urls[i], 1);

          if (!this.homeThumbIds.contains(thumbUrl))
          {
            this.homeThumbIds.addElement(thumbUrl);
          }
          // Already cached or bundled thumbnails are not queued, but their ids still stay in
          // homeThumbIds, so cleanVideoStores keeps their stores.
          if ((cacheStorage.isCached(thumbUrl)) || 
            (thumbUrl.startsWith("res://"))) {
            continue;
          }
          Cache.init(); Cache.getStorage().add(thumbUrl, 0);

          if (!this.localUrls.contains(urls[i])) this.localUrls.put(realUrls[i], urls[i]);
          if (!this.primaryQueue.contains(realUrls[i]))
            this.primaryQueue.addElement(realUrls[i]);
        }
      }
      catch (Exception ex)
      {
      }
      processQueue();
      break;
    case 2:
    default:
      break;
    case 1:
      // Thumbnails of a previously shown channel are dropped, so only this list's thumbnails
      // download.
      this.channelQueue.removeAllElements();
      this.channelQueue.removeAllElements();
      String[] realUrlsA = getThumbUrls(channels, 1);
      String[] urlsA = getFilteredThumbUrls(channels, 1);
      try
      {
        this.utils = ((UtilsService)this.registry.lookup("UtilsIntf.class.getName()"));

        CacheStorage cacheStorageA = this.utils.getCacheStorage();

        for (int i = 0; i < urlsA.length; i++) {
          String thumbUrlA = UrlUtils.buildRmsUrl(urlsA[i], 0);

          // A cache hit moves the url to the end of cachedChannelThumbs. This keeps the list in
          // least-recently-used order for the trim in processQueue.
          if (cacheStorageA.isCached(thumbUrlA)) {
            this.cachedChannelThumbs.removeElement(urlsA[i]);
            this.cachedChannelThumbs.addElement(urlsA[i]);
            continue;
          }
          if ((urlsA[i] == null) || (urlsA[i].startsWith("res://")))
            continue;
          this.localUrls.put(realUrlsA[i], urlsA[i]);
          if (!this.channelQueue.contains(realUrlsA[i]))
            this.channelQueue.addElement(realUrlsA[i]);
          Cache.init(); Cache.getStorage().add(urlsA[i], 1);

          if (!this.cachedChannelThumbs.contains(urlsA[i])) this.cachedChannelThumbs.addElement(urlsA[i]);
        }
      }
      catch (Exception ex)
      {
      }
      processQueue();
      break;
    case 4:
      // Returns before processQueue, so an inactive promo queues nothing.
      if (!this.promoActive) {
        return;
      }

      String[] realUrlsB = getThumbUrls(channels, 1);
      String[] urlsB = getFilteredThumbUrls(channels, 1);
      try
      {
        this.utils = ((UtilsService)this.registry.lookup("UtilsIntf.class.getName()"));

        CacheStorage cacheStorageB = this.utils.getCacheStorage();

        for (int i = 0; i < urlsB.length; i++) {
          String thumbUrlB = UrlUtils.buildRmsUrl(urlsB[i], 2);

          if (!this.promoThumbIds.contains(thumbUrlB))
          {
            this.promoThumbIds.addElement(thumbUrlB);
          }
          if ((cacheStorageB.isCached(thumbUrlB)) || 
            (thumbUrlB.startsWith("res://")))
          {
            continue;
          }
          if (!this.localUrls.contains(urlsB[i])) this.localUrls.put(realUrlsB[i], urlsB[i]);
          if (!this.promoQueue.contains(realUrlsB[i]))
            this.promoQueue.addElement(realUrlsB[i]);
        }
      }
      catch (Exception ex)
      {
      }
      processQueue();
    }
  }

  /**
   * A request already in flight still completes. onStatus then calls processQueue, which returns
   * at once while paused.
   */
  public final void pauseDownloads()
  {
    this.paused = true;
  }

  /**
   * Restarts downloads when there is work for them. Promo thumbnails resume on the promo screen.
   * Otherwise any pending home thumbnails resume, or channel thumbnails on the home or channel
   * list screen.
   */
  public final void processPendingQueue() {
    Theme.showMessage(null);

    if ((!this.promoQueue.isEmpty()) && (UiManager.getScreen() instanceof PromoScreen) && (this.promoActive))
    {
      this.paused = false;

      processQueue();

      return;
    }
    // With home thumbnails pending, downloads resume on any screen. Otherwise channel thumbnails
    // resume only on the home or channel list screen.
    if (this.primaryQueue.isEmpty())
    {
      if ((this.channelQueue.isEmpty()) || ((!(UiManager.getScreen() instanceof HomeScreen)) && (!(UiManager.getScreen() instanceof ChannelListScreen))))
      {
        return;
      }
    }

    this.paused = false;

    processQueue();
  }

  /**
   * Starts at most one binary request, for the head of the queue that suits the current screen.
   * onStatus calls back here after each completion, which keeps the chain going.
   */
  private void processQueue()
  {
    if (this.loading) return;

    if (this.paused) return;

    BaseScreen currentScreen = UiManager.getScreen();
    try
    {
      // Trimming runs only once the channel queue is empty, so no thumbnail still being fetched is
      // evicted. For example, 19 entries lose their 3 oldest.
      if ((this.channelQueue.isEmpty()) && (currentScreen instanceof ChannelListScreen))
      {
        // Keep at most 16 cached channel thumbnails.
        while (this.cachedChannelThumbs.size() > 16) {
          Cache.init(); Cache.getStorage().evict((String)this.cachedChannelThumbs.elementAt(0));

          Cache.init(); Cache.getStorage().remove(this.cachedChannelThumbs.elementAt(0), 1);

          this.cachedChannelThumbs.removeElementAt(0);
        }

        return;
      }
    } catch (Exception ex) {
    }
    try {
      String txUrl = "";
      String rxUrl = "";

      // Priority is home thumbnails, then channel thumbnails, then promo thumbnails, each limited
      // to the screens that show them. With no match, paused is set and the chain stops until
      // processPendingQueue or cacheChannels clears it.
      if ((!this.primaryQueue.isEmpty()) && ((currentScreen instanceof HomeScreen) || (currentScreen instanceof SearchScreen) || (currentScreen instanceof ChannelsScreen)))
      {
        txUrl = (String)this.primaryQueue.elementAt(0);
        rxUrl = UrlUtils.buildRmsUrl(txUrl, 1);
      } else if ((!this.channelQueue.isEmpty()) && ((currentScreen instanceof ChannelListScreen) || (currentScreen instanceof SearchScreen)))
      {
        txUrl = (String)this.channelQueue.elementAt(0);
        rxUrl = UrlUtils.buildRmsUrl(txUrl, 0);
      }
      else if ((!this.promoQueue.isEmpty()) && ((currentScreen instanceof HomeScreen) || (currentScreen instanceof SearchScreen) || (currentScreen instanceof PromoScreen) || (currentScreen instanceof ChannelsScreen)))
      {
        if (this.promoActive) {
          txUrl = (String)this.promoQueue.elementAt(0);
          rxUrl = UrlUtils.buildRmsUrl(txUrl, 2);
        } else { this.paused = true;
        }
      } else this.paused = true;

      // Reached with an empty url whenever no queue matched.
      if ((txUrl == null) || (txUrl.length() <= 0)) {
        return;
      }

      try
      {
        // Set before the request so re-entrant calls return at once. A failed request resets it,
        // so the same head can be tried again on the next call.
        this.loading = true;
        ContentService contentService = AppMain.getInstance().getContentService();

        contentService.buildBinaryRequest(txUrl, rxUrl);
        this.localUrls.remove(txUrl);
      }
      catch (Exception ex) {
        this.loading = false;
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Completion callback for a request. It clears loading, delivers the image to the screen whose
   * queue holds the url, drops that queue's head, and starts the next download.
   */
  public final void onStatus(Object handler, int status)
  {
    if (status == 2)
    {
      AppMain.getInstance().getContentService();
      String appOpaque = (String)ContentService.getAppOpaque(handler);
      if (appOpaque != null)
        sessionLog.removeAllElements();
    }
    this.loading = false;
    try {
      // The handler carries the requested url under "event-data-1" and the stored image under
      // "localurl".
      Hashtable imageData = (Hashtable)handler;
      String url = (String)imageData.get("event-data-1");
      String localUrl = (String)imageData.get("localurl");

      // The screen getters below also record the active screen; it is put back after the swap.
      int screenId = this.appContext.getScreenId();

      if (this.primaryQueue.contains(url)) {
        this.appContext.getHomeScreen().onImageLoaded(localUrl);
        // Removing element 0 relies on processQueue always requesting the head of the queue.
        this.primaryQueue.removeElementAt(0);
      } else if (this.channelQueue.contains(url)) {
        this.appContext.getChannelListScreen().applyThumb(localUrl);
        this.channelQueue.removeElementAt(0);
      } else if ((this.promoQueue.contains(url)) && 
        (this.promoActive))
      {
        this.appContext.getPromoScreen().onImageLoaded(localUrl);
        this.promoQueue.removeElementAt(0);
      }
      this.appContext.setScreenId(screenId);
    }
    catch (Exception ex)
    {
    }
    try
    {
      // Frees memory and yields briefly between downloads.
      System.gc();
      Thread.sleep(50L);
    } catch (Exception ex) {
    }
    processQueue();
  }

  private String getTipsUrl()
  {
    // The literal text "null" counts as missing, like null or empty.
    if ((this.tipsUrl == null) || (this.tipsUrl.equalsIgnoreCase("null")) || (this.tipsUrl.length() <= 0))
    {
      this.tipsUrl = "http://www.vendor.example/wap/tips.xhtml";
    }
    return this.tipsUrl;
  }

  public final String getIndexUrl() {
    return this.indexUrl;
  }

  /**
   * Deletes home thumbnail stores with this prefix that do not belong to a current id. Each id
   * keeps two stores, built from id + ".0" and id + ".meta". Nothing happens before any home ids
   * are recorded, and any failure ends the pass silently.
   */
  public final void cleanVideoStores() {
    try {
      int count = this.homeThumbIds.size();

      if (count <= 0) return;

      String[] list = RecordStore.listRecordStores();

      Vector all = new Vector();
      Vector keep = new Vector();
      Vector del = new Vector();

      for (int i = 0; i < list.length; i++) {
        if (list[i].startsWith("theommpe"))
        {
          all.addElement(list[i]);
        }
      }

      for (int i = 0; i < count; i++)
      {
        keep.addElement(RecordWriter.buildStoreName(new StringBuffer().append(this.homeThumbIds.elementAt(i)).append(".").append(0).toString(), "theommpe"));

        keep.addElement(RecordWriter.buildStoreName(new StringBuffer().append(this.homeThumbIds.elementAt(i)).append(".meta").toString(), "theommpe"));
      }

      for (int i = 0; i < all.size(); i++) {
        if (!keep.contains(all.elementAt(i))) {
          del.addElement(all.elementAt(i));
        }
      }

      if (del.isEmpty()) return;

      for (int i = 0; i < del.size(); i++) {
        String name = new StringBuffer().append(del.elementAt(i)).append("").toString();

        RecordStore.deleteRecordStore(name);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Same pass as cleanVideoStores for promo thumbnails and their own store prefix.
   */
  public final void cleanPromoStores() {
    try {
      int count = this.promoThumbIds.size();

      if (count <= 0) return;

      String[] list = RecordStore.listRecordStores();

      Vector all = new Vector();
      Vector keep = new Vector();
      Vector del = new Vector();

      for (int i = 0; i < list.length; i++) {
        if (list[i].startsWith("taepmppr"))
        {
          all.addElement(list[i]);
        }
      }

      for (int i = 0; i < count; i++)
      {
        keep.addElement(RecordWriter.buildStoreName(new StringBuffer().append(this.promoThumbIds.elementAt(i)).append(".").append(0).toString(), "taepmppr"));

        keep.addElement(RecordWriter.buildStoreName(new StringBuffer().append(this.promoThumbIds.elementAt(i)).append(".meta").toString(), "taepmppr"));
      }

      for (int i = 0; i < all.size(); i++) {
        if (!keep.contains(all.elementAt(i))) {
          del.addElement(all.elementAt(i));
        }
      }

      if (del.isEmpty()) return;

      for (int i = 0; i < del.size(); i++) {
        String name = new StringBuffer().append(del.elementAt(i)).append("").toString();

        RecordStore.deleteRecordStore(name);
      }
    } catch (Exception ex) {
    }
  }

  public final void clearHistory() {
    this.channelHistory.removeAllElements();
    this.channelCpKeys.clear();
  }

  /**
   * With history [A, B, C] it returns B and drops C with its key. With one entry or none it clears
   * the history and keys and returns null.
   */
  public final String popPreviousChannel() {
    try {
      if (this.channelHistory.size() > 1) {
        String previousChannelId = (String)this.channelHistory.elementAt(this.channelHistory.size() - 2);

        String currentChannelId = (String)this.channelHistory.elementAt(this.channelHistory.size() - 1);
        this.channelCpKeys.remove(currentChannelId);
        this.channelHistory.removeElementAt(this.channelHistory.size() - 1);

        return previousChannelId;
      }

      this.channelHistory.removeAllElements();
      this.channelCpKeys.clear();
    }
    catch (Exception ex)
    {
    }

    return null;
  }

  /**
   * The key is consumed: it is removed from the map after being read, and the default key is
   * returned when none was stored.
   */
  public final String takeCpKey(String channelId) {
    String cpKey = null;
    try {
      cpKey = (String)this.channelCpKeys.get(channelId);
    } catch (Exception ex) {
    }
    if (cpKey == null) {
      ContentService.getInstance(); 
      cpKey = ContentService.getDefaultKey();
    }
    this.channelCpKeys.remove(channelId);
    return cpKey;
  }

  /**
   * Requests a channel list, tagging the request with the channel id so onEvent can tell which
   * list came back.
   */
  public final Object requestChannel(String channelId, Object vars, boolean noCache, String cpKey) throws InterruptedException
  {
    setAborted(false);

    this.channelQueue.removeAllElements();

    // Cached requests update the history. An id already present pops the top entry and its key,
    // for example [A, B] requesting A gives [A]. A new id is pushed with its key, or with the
    // default key when none is given.
    if (!noCache) {
      if (this.channelHistory.contains(channelId)) {
        this.channelCpKeys.remove(this.channelHistory.elementAt(this.channelHistory.size() - 1));

        this.channelHistory.removeElementAt(this.channelHistory.size() - 1);
      } else {
        this.channelHistory.addElement(channelId);
        if (cpKey == null) {
          ContentService.getInstance(); 
          cpKey = ContentService.getDefaultKey();
        }
        this.channelCpKeys.put(channelId, cpKey);
      }
    }

    if (!noCache) {
      Cache.init();
      // At most 25 entries are registered in Cache; when the storage already holds 25 or more, the
      // request is forced to bypass the cache.
      if (Cache.getStorage().count() < 25) {
        Cache.init(); Cache.getStorage().add(new StringBuffer().append("rms://chan-").append(channelId).toString(), 3);
      }
      else {
        noCache = true;
      }
    }
    // An empty or null id returns null after the history and cache updates and sends nothing.
    if ((channelId == null) || (channelId.length() <= 0)) {
      return null;
    }
    // Thumbnail downloads stop while the channel list loads; onEvent's cacheChannels call clears
    // this.
    this.paused = true;

    Object reqHandler = this.appContext.getContentService().buildChannelRequest(channelId, vars, noCache, cpKey);

    this.appContext.getContentService();
    ContentService.setAppOpaque(reqHandler, channelId);

    return reqHandler;
  }

  /**
   * For example, clip id "7" in channel "c9/page2" gives "stream_clipid/7/stream_chanid/c9/"
   * followed by the clipsessid, brate and netbw segments. A missing clip or channel id throws and
   * yields "".
   */
  private static String buildStreamParams(Object handler)
  {
    if (handler == null) return "";

    Hashtable metaData = (Hashtable)handler;
    StringBuffer eventData = new StringBuffer();
    try
    {
      Hashtable clipData = null;
      String chid = null;
      int index = -1;

      if (metaData != null) {
        clipData = (VideoEntry)metaData.get("clip");
        chid = (String)clipData.get("channelid");

        index = chid.indexOf("/page");
        if (index != -1) { chid = chid.substring(0, index);
        }
        eventData.append(new StringBuffer().append("stream_clipid/").append(clipData.get("id")).append("/").toString());

        eventData.append(new StringBuffer().append("stream_chanid/").append(chid).append("/").toString());

        eventData.append(new StringBuffer().append("stream_clipsessid/").append(metaData.get("clipsessid")).append("/").toString());

        eventData.append(new StringBuffer().append("brate/").append(metaData.get("brate")).append("/").toString());

        eventData.append(new StringBuffer().append("netbw/").append(metaData.get("netbw")).append("/").toString());
      }
    }
    catch (Exception ex)
    {
      return "";
    }

    if (eventData.length() <= 0) return "";

    return new String(eventData);
  }

  public final void onButton(int id)
  {
    switch (id)
    {
    case 1:
      this.appContext.startBackgroundLoad();
      break;
    case 5:
    case 7:
      if (this.currentScreen != null)
      {
        // A channel list still loading gets its layout reset instead of being shown again.
        if ((this.currentScreen instanceof ChannelListScreen) && (this.appContext.getChannelListScreen().isLoading())) {
          this.appContext.getChannelListScreen().resetLayout();
          break;
        }
        this.currentScreen.show();
      } else {
        this.appContext.getHomeScreen().show();
      }

      break;
    case 6:
      this.appContext.startBackgroundLoad();
      break;
    case 2:
      // Relies on onConfig having saved currentScreen and the pending data.
      this.currentScreen.show();
      // State 3 is not 4, so onCommandResult takes its success path with the saved data.
      StreamController.getInstance(this.appContext).onCommandResult(this.pendingFirst, 3, 
        this.pendingSecond, null);
      break;
    case 0:
    case 3:
    case 4:
    default:
      if (this.currentScreen != null) this.currentScreen.show(); else
        this.appContext.getHomeScreen().show();
      break;
    }
  }

  public final void onAction(int id)
  {
    switch (id) {
    // Both upgrade dialogs lead to the exit notice, dialog id 3.
    case 1:
    case 2:
      this.dialog = new ConfirmForm("Information", 
        "Application will now exit, device browser will be launched  to download latest version.", 
        "Ok", 
        null, 
        this, 3);

      this.dialog.show();
      break;
    case 3:
      String url = null;
      try {
        // The upgrade url comes from persisted settings, with a built-in fallback when absent or
        // unreadable.
        PersistService persist = (PersistService)this.registry.lookup("PersistHashIntf");

        url = persist.getValue("customer.wap.url");
      }
      catch (Exception ex)
      {
      }
      if (url == null) url = "http://m.vendor.example";

      try
      {
        // On success the browser opens and startBackgroundLoad runs; a failure shows dialog id 4,
        // whose button returns to a screen.
        this.appContext.getMidlet().platformRequest(url);
        this.appContext.startBackgroundLoad();
      } catch (Exception ex) {
        this.dialog = new ConfirmForm("Unable to upgrade the app.\nPlease try again later.\n\nThank you.", 
          "Unable to upgrade the app.\nPlease try again later.\n\nThank you.", 
          "Ok", 
          null, 
          this, 4);

        this.dialog.show();
      }
      break;
    case 4:
      // Resumes authorization with the data saved by onConfig, then shows the home screen.
      StreamController.getInstance(this.appContext).onCommandResult(this.pendingFirst, 3, 
        this.pendingSecond, null);

      this.appContext.getHomeScreen().show();
      break;
    case 5:
    case 6:
      // 'More' of the error dialogs: network errors have the tips, the others the index page.
      this.appContext.openUrl(((this.errorType == 1) || (this.errorType == 3)) ? getTipsUrl() : this.indexUrl);
      break;
    }
  }

  public final String getDefaultChannelId() {
    return this.defaultChannelId;
  }
  public final String getDefaultCpKey() {
    return this.defaultCpKey;
  }

  /**
   * Runs once at class load, so sessionLog exists before any instance handles onStatus.
   */
  static
  {
    lastDuration = 0;

    sessionLog = new Vector(6, 2);
  }
}
