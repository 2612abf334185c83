/*
 * Runs string-named download commands and turns each callback about them into a report to a
 * CommandResultListener or a ResponseListener. dispatch prepares a request and queues most of them
 * on the shared RequestDispatcher; a creq whose local copy already exists goes to a FetchThread
 * instead. onCallback sends code 5 to a handler picked by the map's cmd, and code 7, whose third
 * argument is the Exception, to a failure report picked the same way. Handlers read the body from
 * a memory or RMS cache, parse its XML, and update persisted values, event history and stream
 * settings. The appauth config sets the server URL and ping interval that later thumbnail URLs and
 * event pings use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The constructor registers the instance with the loader, and every submission registers it with
 * the dispatcher. It must therefore be built after ServiceLocator can supply the loader,
 * properties and utils services.
 */
final class CommandProcessor
    implements EventSink, PingService, CommandSink
{
    /**
     * Static, so every instance shares it. Each construction sets it from the app properties, and
     * handleAppAuth replaces it with latestVersion when a newer release is found; versionCode
     * keeps the code computed at construction.
     */
    private static String appVersion;
    /**
     * Numeric form of appVersion from parseVersionCode, so "1.2.3" gives 10203. handleAppAuth
     * compares it against latestVersionCode.
     */
    private int versionCode;
    /**
     * Set once in the constructor; send, dispatch and the handlers call prepare, submit or start
     * on it.
     */
    private Loader loader = null;
    /**
     * Text of the last latestver element parsed. It survives between config parses because
     * parseConfig only overwrites it when that element appears.
     */
    private String latestVersion;
    /**
     * parseVersionCode of latestVersion. It stays 0 until a latestver element is parsed, so until
     * then handleAppAuth does not signal an update for a positive versionCode.
     */
    private int latestVersionCode;
    /**
     * Blocked versions separated by spaces, with one trailing space added by parseConfig. It is
     * null until a blockedvers element is parsed.
     */
    private String blockedVersions;
    /**
     * Receives appauth and appsync outcomes. appsync uses code 1 for success and 2 for failure,
     * appauth uses 3 with the config table or 4 with a message, and onBlocked and onConfig are
     * also called.
     */
    private final CommandResultListener listener;
    /**
     * Receives channel, search, event and binary outcomes. onStatus and onEvent use 1 for success
     * and 2 for failure.
     */
    private final ResponseListener responder;
    /**
     * Base URL. Paths such as "api/file/" and "api/mobiapp/ping" are appended to it with no
     * separator added. It is null until handleAppAuth reads activeserver or mserver.
     */
    String serverUrl = null;
    /**
     * True only when the Use-Cdn property is exactly "true". It picks CDN thumbnail bases and adds
     * pending-event pings after code 5 callbacks and appauth.
     */
    private boolean cdnEnabled = false;
    /**
     * Minimum gap between unforced pings: 120000 ms, two minutes, by default. An eventperiod value
     * in seconds replaces it, so "300" gives 300000.
     */
    private int pingIntervalMs = 120000;
    /**
     * Starts at 0, so the first unforced ping is due at once: the current time far exceeds any
     * interval.
     */
    private long lastPingTime = 0L;
    /**
     * Maps "creq.<chanid>" to the first event id recorded for that channel. recordEvent empties it
     * once it holds more than 30 keys.
     */
    private Hashtable channelCache;

    CommandProcessor(CommandResultListener cmdlistener, ResponseListener responselistener)
    {
        channelCache = new Hashtable();
        Object obj = ServiceLocator.getInstance();
        // The loader gets this instance as its callback and the xmlloader module before any
        // request can reach it through send or dispatch.
        loader = (Loader)((ServiceLocator) (obj)).lookup("XqIntf.class.getName()");
        loader.setCallback(this);
        loader.setModule("xmlloader");
        obj = (PropertiesService)((ServiceLocator) (obj)).lookup("PropertiesIntf");
        // Overwrites the shared static version for every instance, not just this one.
        appVersion = ((PropertiesService) (obj)).getAppVersion();
        versionCode = parseVersionCode(appVersion);
        listener = cmdlistener;
        responder = responselistener;
        // Any other Use-Cdn value, including a missing one, leaves the CDN off.
        cdnEnabled = "true".equals(((PropertiesService) (obj)).getProperty("Use-Cdn"));
    }

    /**
     * Maps the generic remoteurl and localurl keys onto FdloadIntf.path and
     * FdloadIntf.localfileurl, and asks for device attributes. It then submits the map and starts
     * the loader. sendPing calls it, and removeRmsFile later reads FdloadIntf.localfileurl back
     * from the same map.
     */
    final void send(RequestMap requestmap)
    {
        requestmap.put("FdloadIntf.path", requestmap.get("remoteurl"));
        requestmap.put("FdloadIntf.localfileurl", requestmap.get("localurl"));
        requestmap.put("getdevattrs", "true");
        try
        {
            loader.submit(requestmap);
            loader.start();
            return;
        }
        catch(Exception exception)
        {
            throw exception;
        }
    }

    /**
     * Hands the request to the shared dispatcher's submit. dispatch uses it for stop, and a code 5
     * callback uses it to re-submit the request before handling. This instance is added as a
     * listener on every call.
     */
    private void submitToDispatcher(RequestMap requestmap)
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        RequestDispatcher requestdispatcher = ((RequestDispatcher)servicelocator.lookup(RequestDispatcher.SERVICE_KEY)).getDispatcher();
        requestdispatcher.addListener(this);
        requestdispatcher.submit(requestmap);
    }

    /**
     * Same lookup and listener registration as submitToDispatcher, but it calls enqueue. dispatch
     * routes every recognised command except stop this way.
     */
    private void submitFallback(RequestMap requestmap)
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        RequestDispatcher requestdispatcher = ((RequestDispatcher)servicelocator.lookup(RequestDispatcher.SERVICE_KEY)).getDispatcher();
        requestdispatcher.addListener(this);
        requestdispatcher.enqueue(requestmap);
    }

    /**
     * Codes other than 5 and 7 fall through the switch with no effect. For both codes the map's
     * cmd string picks the action: a handler for 5, a listener failure report for 7.
     */
    public final void onCallback(int code, RequestMap requestmap, Object obj)
    {
        switch(code)
        {
        case 5: // '\005'
            try
            {
                // Errors from re-submitting are swallowed so that prepare and the handler below
                // still run.
                submitToDispatcher(requestmap);
            }
            catch(Exception exception) { }
            try
            {
                // prepare runs here and again inside the handlers except handlePing. Its failures
                // are ignored at this point.
                loader.prepare(requestmap);
            }
            catch(Exception exception1) { }
            // A map whose invalid value is "true" gets no handler here, and in the code 7 branch
            // no failure report either.
            if(!"true".equals(requestmap.get("invalid")))
            {
                // cmd is used with equals, so a map without cmd throws a NullPointerException out
                // of onCallback in this branch.
                String s = (String)requestmap.get("cmd");
                if(s.equals("ping"))
                {
                    handlePing(requestmap);
                } else
                if(s.equals("eventreq"))
                {
                    handleEvent(requestmap);
                } else
                if(s.equals("srchreq"))
                {
                    handleSearch(requestmap);
                } else
                if(s.equals("appauth"))
                {
                    handleAppAuth(requestmap);
                } else
                if(s.equals("creq"))
                {
                    handleChannelRequest(requestmap);
                } else
                if(s.equals("appsync"))
                {
                    handleAppSync(requestmap);
                } else
                if(s.equals("binreq"))
                {
                    handleBinary(requestmap);
                } else
                if(s.equals("binlistreq"))
                {
                    handleBinaryList(requestmap);
                } else
                {
                    new Exception((new StringBuffer()).append("Unknown command: ").append(s).toString());
                }
            }
            if(cdnEnabled)
            {
                ServiceLocator servicelocator = ServiceLocator.getInstance();
                try
                {
                    EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
                    eventhistory.count();
                }
                catch(Exception exception2)
                {
                    return;
                }
            }
            break;

        case 7: // '\007'
            // The third argument is cast to Exception. Its text becomes the failure message for
            // creq and appauth.
            Exception error = (Exception)obj;
            if("true".equals(requestmap.get("invalid")))
            {
                return;
            }
            try
            {
                // The exception is stored in the map under "exception" before prepare runs on the
                // map.
                requestmap.put("exception", error);
                loader.prepare(requestmap);
                String cmd = (String)requestmap.get("cmd");
                // Any exception thrown while reporting, from a listener or a missing cmd, is
                // swallowed by the catch at the end. A failure is therefore reported at most once.
                if(cmd.equals("creq"))
                {
                    // Channel failures use status 2 with the channel id and message, the same
                    // shape handleChannelRequest sends when parsing fails.
                    responder.onEvent(requestmap, 2, (String)requestmap.get("channelid"), error.toString());
                } else
                if(cmd.equals("srchreq"))
                {
                    error.toString();
                    responder.onFinish();
                } else
                if(cmd.equals("appsync"))
                {
                    // appsync failures use code 2, as in handleAppSync's own catch. appauth
                    // failures just below use code 4 with the message, as in handleAppAuth.
                    listener.onCommandResult(requestmap, 2, error);
                } else
                if(cmd.equals("appauth"))
                {
                    listener.onCommandResult(requestmap, 4, error.toString(), error);
                } else
                if(cmd.equals("eventreq"))
                {
                    requestmap.get("eventid");
                    error.toString();
                    responder.onResult(requestmap);
                } else
                if(cmd.equals("binreq"))
                {
                    removeRmsFile(requestmap);
                    requestmap.get("localurl");
                    responder.onStatus(requestmap, 2);
                } else
                if(cmd.equals("binlistreq"))
                {
                    responder.onStatus(requestmap, 2);
                } else
                if(cmd.equals("ping"))
                {
                    // Only ping failures reach handlePingError, so only they can reset event
                    // history.
                    handlePingError(error);
                } else
                {
                    new Exception((new StringBuffer()).append("Unknown command: ").append(cmd).toString());
                }
            }
            catch(Exception exception3) { }
            break;
        }
    }

    private static void removeRmsFile(RequestMap requestmap)
    {
        String localUrl = (String)requestmap.get("FdloadIntf.localfileurl");
        if(!localUrl.startsWith("rms://"))
        {
            return;
        } else
        {
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            CacheStorage cachestorage = utilsservice.getRmsCache();
            try
            {
                cachestorage.remove(localUrl);
            }
            catch(Exception exception) { }
            return;
        }
    }

    /**
     * Takes the server's reply to a ping as event keys separated by spaces and drops those events
     * from history, then deletes the cached reply. If events remain and the stream app is not
     * active, it tries another unforced ping. That retry obeys pingIntervalMs: sendPing set
     * lastPingTime just before sending, so with the default 120000 ms interval a reply 3000 ms
     * later returns without sending.
     */
    private void handlePing(RequestMap requestmap)
    {
        CacheStorage cachestorage = null;
        try
        {
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            cachestorage = utilsservice.getMemCache();
            String response = cachestorage.readText((String)requestmap.get("localurl"));
            removeEvents(response);
            // The reply is removed after it is read, so it does not stay in the memory cache
            // between pings.
            cachestorage.remove((String)requestmap.get("localurl"));
            StreamAppService streamappservice = (StreamAppService)servicelocator.lookup("StreamAppIntf");
            EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
            if(eventhistory.count() > 0 && !streamappservice.isActive())
            {
                sendPing(false);
            }
        }
        catch(Exception exception) { }
        finally
        {
            // close runs on success and failure alike, once a cache was obtained.
            if(cachestorage != null)
            {
                cachestorage.close();
            }
        }
        return;
    }

    /**
     * Any failure whose message contains "400" anywhere empties the event history; "HTTP 400"
     * matches, and so does "14001". A null message throws inside the try and nothing is reset.
     */
    private static void handlePingError(Exception exception)
    {
        try
        {
            String message = exception.getMessage();
            if(message.indexOf("400") != -1)
            {
                ServiceLocator servicelocator = ServiceLocator.getInstance();
                EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
                eventhistory.reset();
            }
        }
        catch(Exception exception1) { }
    }

    /**
     * Reports status 1 once prepare succeeds and status 2 if it throws. No body is parsed here.
     */
    private void handleBinary(RequestMap requestmap)
    {
        try
        {
            loader.prepare(requestmap);
            responder.onStatus(requestmap, 1);
        }
        catch(Exception exception)
        {
            exception.toString();
            responder.onStatus(requestmap, 2);
        }
    }

    /**
     * Same flow as handleBinary for binlistreq: only prepare decides between status 1 and status
     * 2.
     */
    private void handleBinaryList(RequestMap requestmap)
    {
        try
        {
            loader.prepare(requestmap);
            requestmap.get("localurl");
            responder.onStatus(requestmap, 1);
        }
        catch(Exception exception)
        {
            exception.toString();
            responder.onStatus(requestmap, 2);
        }
    }

    /**
     * Applies the boot config in a fixed order. First come parsing and the block check. Then
     * persisted settings, the network buffer choice, event cleanup, CDN selection and the ping
     * interval are applied, and the update check comes last. Any exception outside the inner try
     * blocks reports code 4. The CDN ping, allowed keys and eventperiod steps have their own try
     * blocks and fail quietly.
     */
    private void handleAppAuth(RequestMap requestmap)
    {
        CacheStorage cachestorage = null;
        try
        {
            loader.prepare(requestmap);
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            cachestorage = utilsservice.getMemCache();
            cachestorage.store("mem:///bootfile", true);
            InputStream inputstream = cachestorage.openStream();
            Hashtable hashtable = parseConfig(inputstream);
            // blockedVersions gets a trailing space in parseConfig and a leading one here, and
            // appVersion is searched with both. With "1.0 1.2.3 ", version "1.2.3" is matched but
            // "1.2" and "2.3" are not. This check has to run after parseConfig. A blocked app
            // returns before any setting below is applied, and the finally block still releases
            // the cache.
            if(blockedVersions != null && (" " + blockedVersions).indexOf((new StringBuffer()).append(" ").append(appVersion).append(" ").toString()) != -1)
            {
                // onBlocked is the only report for a blocked version; no onCommandResult or
                // onConfig follows it.
                listener.onBlocked();
                return;
            }
            PersistService persistservice = (PersistService)servicelocator.lookup("PersistHashIntf");
            String codec = persistservice.getValue("codec");
            // applyCodec runs only when the persisted codec value is exactly "263".
            if("263".equals(codec))
            {
                StreamAppService streamappservice = (StreamAppService)servicelocator.lookup("StreamAppIntf");
                streamappservice.applyCodec(codec);
            }
            // activeserver wins when present. On first use it is seeded from mserver with
            // putValue, so serverUrl stays null if neither is set.
            serverUrl = persistservice.getValue("activeserver");
            if(serverUrl == null)
            {
                serverUrl = persistservice.getValue("mserver");
                persistservice.putValue("activeserver", serverUrl);
            }
            UtilsService utilsservice1 = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            NetworkStatus networkstatus = utilsservice1.getNetworkStatus();
            // On Wi-Fi the static Buffers.maxBufferSize becomes 25000 and Sbuf-Pref is not read.
            // Otherwise, a connected network with Sbuf-Pref "rms" switches ContentService to
            // storage 2.
            if(networkstatus.isWifi())
            {
                Buffers.maxBufferSize = 25000;
            } else
            if(networkstatus.isConnected() && "rms".equals(((PropertiesService)servicelocator.lookup("PropertiesIntf")).getProperty("Sbuf-Pref")))
            {
                ContentService.getInstance();
                ContentService.setStorage(2);
            }
            StreamAppService streamappservice1 = (StreamAppService)servicelocator.lookup("StreamAppIntf");
            // Independent of the network: a stream app storage mode of "rms" switches it to RMS
            // storage.
            if("rms".equals(streamappservice1.getStorageMode()))
            {
                streamappservice1.useRmsStorage();
            }
            // Events named in the config's playkeys value are dropped from history, the same way
            // handlePing drops the keys the server returns.
            String s2 = (String)hashtable.get("playkeys");
            if(s2 != null)
            {
                removeEvents(s2);
            }
            // The uuid here comes from an avp element whose a attribute is "uuid".
            String s3 = (String)hashtable.get("uuid");
            if(s3 != null)
            {
                persistservice.saveValue("uuid", s3);
            }
            // With the CDN on, pending events trigger an unforced ping. Errors are swallowed so
            // that auth carries on.
            if(cdnEnabled)
            {
                try
                {
                    EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
                    if(eventhistory.count() > 0)
                    {
                        sendPing(false);
                    }
                }
                catch(Exception exception) { }
            }
            // cdnkey.default selects the CDN for the ContentService default key.
            String s4 = persistservice.getValue("cdnkey.default");
            if(s4 != null)
            {
                ContentService.getInstance();
                ContentService.getInstance();
                ContentService.selectCdn(s4, ContentService.getDefaultKey());
            }
            try
            {
                // Each key in cpkeys.allow (separated by spaces) that also has a
                // cdnkey.default.<key> value selects that CDN for the key. With "a b" and only
                // cdnkey.default.b stored, selectCdn runs once, for b. A failure stops the
                // remaining keys but not the auth.
                String s5 = persistservice.getValue("cpkeys.allow");
                if(s5 != null)
                {
                    Vector vector = new Vector(6);
                    utilsservice1.split(s5, " ", vector);
                    for(int j = 0; j < vector.size(); j++)
                    {
                        String s7 = (String)vector.elementAt(j);
                        if(s7 == null)
                        {
                            continue;
                        }
                        String s8 = persistservice.getValue((new StringBuffer()).append("cdnkey.default.").append(s7).toString());
                        if(s8 == null)
                        {
                            continue;
                        }
                        ContentService.getInstance();
                        ContentService.selectCdn(s8, s7);
                    }

                }
            }
            catch(Exception exception2) { }
            try
            {
                String s6 = persistservice.getValue("eventperiod");
                if(s6 != null)
                {
                    // Seconds become milliseconds in int arithmetic, so "90" gives 90000. A
                    // non-numeric value keeps the current interval, and values above 2147483
                    // overflow int.
                    pingIntervalMs = Integer.parseInt(s6) * 1000;
                }
            }
            catch(Exception exception3) { }
            // offlinebw is set to "66" only when nothing is stored, so an existing value is kept.
            if(persistservice.getValue("offlinebw") == null)
            {
                persistservice.saveValue("offlinebw", "66");
            }
            String s1 = persistservice.getValue("validevents");
            if(s1 != null)
            {
                EventHistory eventhistory1 = (EventHistory)servicelocator.lookup("event-history");
                // The validevents value is passed to event history as one string.
                eventhistory1.setValidEvents(s1);
            }
            // Compares the construction-time code with the config's latest code. With app "1.2.3"
            // (10203) and latestver "1.2.10" (10210), appVersion is replaced and onConfig gets the
            // table instead of the code 3 result.
            if(versionCode < latestVersionCode)
            {
                appVersion = latestVersion;
                listener.onConfig(requestmap, hashtable);
            } else
            {
                listener.onCommandResult(requestmap, 3, hashtable, null);
            }
        }
        catch(Exception exception1)
        {
            // Code 4 carries both the message and the exception, like the code 7 appauth report.
            listener.onCommandResult(requestmap, 4, exception1.toString(), exception1);
        }
        finally
        {
            // The localurl entry is removed even on the blocked early return. A removal failure
            // does not stop close.
            if(cachestorage != null)
            {
                try
                {
                    cachestorage.remove((String)requestmap.get("localurl"));
                }
                catch(Exception exception4) { }
                cachestorage.close();
            }
        }
        return;
    }

    /**
     * Splits keys on spaces and removes each one from event history. A failure on one key is
     * ignored, so the rest are still removed.
     */
    private static void removeEvents(String keys)
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
        Vector vector = new Vector();
        utilsservice.split(keys, " ", vector);
        EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
        for(int i = 0; i < vector.size(); i++)
        {
            String s1 = (String)vector.elementAt(i);
            try
            {
                eventhistory.removeEvent(s1);
            }
            catch(Exception exception) { }
        }

    }

    /**
     * The uuid source depends on Minezo-Chocolate. When it is "true", the config is parsed for its
     * side effects and the id is encoded from the http.date and http.amzreqid values. Otherwise it
     * is the first uuid element. A null result is reported as "bad response".
     */
    private void handleAppSync(RequestMap requestmap)
    {
        String s = null;
        CacheStorage cachestorage = null;
        try
        {
            loader.prepare(requestmap);
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            cachestorage = utilsservice.getMemCache();
            // The body at localurl is stored into the memory cache and read back through
            // openStream, as in the search and event handlers.
            cachestorage.store((String)requestmap.get("localurl"), true);
            PropertiesService propertiesservice = (PropertiesService)servicelocator.lookup("PropertiesIntf");
            InputStream inputstream = cachestorage.openStream();
            if("true".equals(propertiesservice.getProperty("Minezo-Chocolate")))
            {
                parseConfig(inputstream);
                // The date value comes first and the request id second, and the joined string is
                // then encoded.
                s = (new StringBuffer()).append("").append(requestmap.get("http.date")).append(requestmap.get("http.amzreqid")).toString();
                s = StringEncoder.encode(s);
            } else
            {
                s = parseUuid(inputstream);
            }
            if(s == null)
            {
                listener.onCommandResult(requestmap, 2, new Exception("bad response"));
                return;
            }
            // The in-memory uuid is set only when none exists yet, while the persisted uuid is
            // overwritten on every successful sync, so after a second sync the two can differ.
            if(utilsservice.getUuid() == null)
            {
                utilsservice.setUuid(s);
            }
            PersistService persistservice = (PersistService)servicelocator.lookup("PersistHashIntf");
            persistservice.saveValue("uuid", s);
            // Code 1 with no payload marks success; every failure path here uses code 2.
            listener.onCommandResult(requestmap, 1, null);
        }
        catch(Exception exception)
        {
            listener.onCommandResult(requestmap, 2, exception);
        }
        finally
        {
            // The localurl entry is removed and the cache closed on every path that obtained a
            // cache.
            if(cachestorage != null)
            {
                try
                {
                    cachestorage.remove((String)requestmap.get("localurl"));
                }
                catch(Exception exception1) { }
                cachestorage.close();
            }
        }
        return;
    }

    private void handleChannelRequest(RequestMap requestmap)
    {
        CacheStorage cachestorage = null;
        InputStream inputstream = null;
        try
        {
            loader.prepare(requestmap);
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            String s = (String)requestmap.get("localurl");
            // RMS data is read whole into memory and the RMS cache is closed at once. cachestorage
            // is then null, so the finally block neither closes it again nor removes the rms
            // entry.
            if(s.startsWith("rms://"))
            {
                cachestorage = utilsservice.getRmsCache();
                byte abyte0[] = cachestorage.readBytes(s);
                cachestorage.close();
                cachestorage = null;
                inputstream = new ByteArrayInputStream(abyte0);
            } else
            if(s.startsWith("mem://"))
            {
                cachestorage = utilsservice.getMemCache();
                cachestorage.store(s, true);
                inputstream = cachestorage.openStream();
            }
            VideoList videolist = parseChannels((String)requestmap.get("channelid"), inputstream);
            // A listener failure on the success report is swallowed here, so the outer catch does
            // not turn it into a second, status 2 report.
            try
            {
                responder.onEvent(requestmap, 1, (String)requestmap.get("channelid"), videolist);
            }
            catch(Exception exception) { }
        }
        catch(Exception exception1)
        {
            try
            {
                responder.onEvent(requestmap, 2, (String)requestmap.get("channelid"), exception1.toString());
            }
            catch(Exception exception3) { }
        }
        finally
        {
            try
            {
                // inputstream can be null here; the close failure is ignored.
                inputstream.close();
            }
            catch(Exception exception4) { }
            if(cachestorage != null)
            {
                try
                {
                    // A map without x-no-cache throws here, and the entry is kept, the same as for
                    // any value other than "true".
                    if(requestmap.get("x-no-cache").equals("true"))
                    {
                        cachestorage.remove((String)requestmap.get("localurl"));
                    }
                }
                catch(Exception exception5) { }
                cachestorage.close();
            }
        }
        return;
    }

    /**
     * Reads search results from the memory cache and parses them with parseItems. onFinish is
     * called on success and failure alike. The cached body is removed whenever a cache was
     * obtained.
     */
    private void handleSearch(RequestMap requestmap)
    {
        CacheStorage cachestorage = null;
        try
        {
            loader.prepare(requestmap);
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            cachestorage = utilsservice.getMemCache();
            cachestorage.store((String)requestmap.get("localurl"), true);
            InputStream inputstream = cachestorage.openStream();
            parseItems(inputstream);
            responder.onFinish();
        }
        catch(Exception exception)
        {
            exception.toString();
            responder.onFinish();
        }
        finally
        {
            if(cachestorage != null)
            {
                try
                {
                    cachestorage.remove((String)requestmap.get("localurl"));
                }
                catch(Exception exception1) { }
                cachestorage.close();
            }
        }
        return;
    }

    /**
     * Parses the event reply with parseId. onResult gets the request map on every path, so the
     * responder learns the request is done but not the id.
     */
    private void handleEvent(RequestMap requestmap)
    {
        CacheStorage cachestorage = null;
        try
        {
            loader.prepare(requestmap);
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            cachestorage = utilsservice.getMemCache();
            cachestorage.store((String)requestmap.get("localurl"), true);
            InputStream inputstream = cachestorage.openStream();
            String id = parseId(inputstream);
            if(id != null)
            {
                responder.onResult(requestmap);
            } else
            {
                responder.onResult(requestmap);
            }
        }
        catch(Exception exception)
        {
            requestmap.get("eventid");
            exception.toString();
            responder.onResult(requestmap);
        }
        finally
        {
            if(cachestorage != null)
            {
                try
                {
                    cachestorage.remove((String)requestmap.get("localurl"));
                }
                catch(Exception exception1) { }
                cachestorage.close();
            }
        }
        return;
    }

    /**
     * Walks the document's child elements and acts on each by name. A malformed element, such as
     * one without text, is skipped by the per-element catch while the rest still apply. Fields set
     * here carry over between calls: if a later config lacks an element, the previous
     * latestVersion or blockedVersions stays. Like the other parsers it is synchronized, so two
     * parses on one instance never overlap.
     */
    private synchronized Hashtable parseConfig(InputStream inputstream)
        throws IOException
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        PersistService persistservice = (PersistService)servicelocator.lookup("PersistHashIntf");
        Hashtable hashtable = new Hashtable();
        Vector vector = new Vector();
        XmlParser xmlparser = new XmlParser();
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        xmlparser.parse(new XmlReaderSource(inputstreamreader));
        XmlDocument xmldocument = xmlparser.getDocument();
        int i = xmldocument.getChildCount();
        for(int j = 0; j < i; j++)
        {
            if(xmldocument.getNodeType(j) != XmlDocument.ELEMENT)
            {
                continue;
            }
            XmlElement xmlelement = xmldocument.getElement(j);
            try
            {
                if(xmlelement.getName().equals("latestver"))
                {
                    // Each latestver overwrites the one before, so the last in the document wins.
                    latestVersion = (String)xmlelement.getItem(0);
                    latestVersionCode = parseVersionCode(latestVersion);
                    continue;
                }
                if(xmlelement.getName().equals("blockedvers"))
                {
                    blockedVersions = (String)xmlelement.getItem(0);
                    // The trailing space lets handleAppAuth match the last listed version with its
                    // " <version> " search.
                    blockedVersions = (new StringBuffer()).append(blockedVersions).append(" ").toString();
                    continue;
                }
                if(xmlelement.getName().equals("xcodes"))
                {
                    servicelocator = ServiceLocator.getInstance();
                    StreamAppService streamappservice = (StreamAppService)servicelocator.lookup("StreamAppIntf");
                    // The whole xcodes element is handed to the stream service.
                    streamappservice.addXcode(xmlelement);
                    continue;
                }
                if(xmlelement.getName().equals("defxcodes"))
                {
                    servicelocator = ServiceLocator.getInstance();
                    StreamAppService streamappservice1 = (StreamAppService)servicelocator.lookup("StreamAppIntf");
                    String s = (String)xmlelement.getItem(0);
                    streamappservice1.setDefaultXcode(s);
                } else
                {
                    if(xmlelement.getName().equals("logvsity"))
                    {
                        String s1 = xmlelement.getAttribute("ver").getValue();
                        xmlelement.getItem(0);
                        if(s1 != null && s1.indexOf(appVersion) == -1)
                        {
                            continue;
                        }
                        continue;
                    }
                    if(xmlelement.getName().equals("sweetspot"))
                    {
                        // Sweetspot elements are only collected here; they are applied after the
                        // loop and after the reader is closed.
                        vector.addElement(xmlelement);
                        continue;
                    }
                    if(xmlelement.getName().equals("avp"))
                    {
                        // In an avp element, attribute a names the key and the text is the value.
                        // A value starting with "~" is first passed to resolveValue without the
                        // tilde, so "~x" resolves "x". Each pair is saved and also put in the
                        // returned table, and a failure skips only that pair.
                        String s2 = xmlelement.getAttribute("a").getValue();
                        String s3 = (String)xmlelement.getItem(0);
                        try
                        {
                            if(s3.startsWith("~"))
                            {
                                s3 = persistservice.resolveValue(s3.substring(1));
                            }
                            persistservice.saveValue(s2, s3);
                            hashtable.put(s2, s3);
                        }
                        catch(Exception exception)
                        {
                            continue;
                        }
                        continue;
                    }
                    if(xmlelement.getName().equals("wdogtimeout"))
                    {
                        String s4 = (String)xmlelement.getItem(0);
                        try
                        {
                            // The timeout goes through int parsing, so "030" is stored as "30".
                            // Non-numeric text stores nothing.
                            int k = Integer.parseInt(s4);
                            persistservice.putValue("watchdogtimeout", (new StringBuffer()).append("").append(k).toString());
                        }
                        catch(Exception exception1)
                        {
                            continue;
                        }
                    }
                }
            }
            catch(Exception exception2) { }
        }

        try
        {
            inputstreamreader.close();
        }
        catch(Exception exception3) { }
        applySweetspots(vector);
        return hashtable;
    }

    /**
     * Appends each collected element to the utils service's shared sweetspot vector without
     * clearing it, so every config parse adds its elements again. A failure stops the remaining
     * ones.
     */
    private static void applySweetspots(Vector vector)
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
        try
        {
            for(int i = 0; i < vector.size(); i++)
            {
                XmlElement xmlelement = (XmlElement)vector.elementAt(i);
                utilsservice.getSweetspots().addElement(xmlelement);
            }

        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Builds a VideoList from the document's child elements. A title element sets the list title,
     * and a link element becomes one of three kinds. With action it is a VideoEntry(2) action
     * entry; with neither action nor stream it is a nested VideoList for a sub-channel; with
     * stream it is a playable VideoEntry. An element lacking a required attribute throws on
     * getValue and is left out by the per-element catch.
     */
    private synchronized VideoList parseChannels(String channelId, InputStream inputstream)
        throws IOException
    {
        VideoList videolist = new VideoList();
        XmlParser xmlparser = new XmlParser();
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        PersistService persistservice = (PersistService)servicelocator.lookup("PersistHashIntf");
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        xmlparser.parse(new XmlReaderSource(inputstreamreader));
        XmlDocument xmldocument = xmlparser.getDocument();
        int i = xmldocument.getChildCount();
        for(int j = 0; j < i; j++)
        {
            if(xmldocument.getNodeType(j) != XmlDocument.ELEMENT)
            {
                continue;
            }
            XmlElement xmlelement = xmldocument.getElement(j);
            try
            {
                if(xmlelement.getName().equals("title"))
                {
                    videolist.put("title", xmlelement.getItem(0));
                    continue;
                }
                if(xmlelement.getName().equals("link"))
                {
                    if(null != xmlelement.getAttribute("action"))
                    {
                        VideoEntry videoentry = new VideoEntry(2);
                        videoentry.put("title", (String)xmlelement.getItem(0));
                        videoentry.put("action", xmlelement.getAttribute("action").getValue());
                        String id = xmlelement.getAttribute("id").getValue();
                        videoentry.put("id", id);
                        // cpkey is optional. When it is missing the ContentService default key is
                        // used, and the key picks the CDN thumbnail base.
                        String cpKey = null;
                        try
                        {
                            cpKey = xmlelement.getAttribute("cpkey").getValue();
                        }
                        catch(Exception exception2) { }
                        if(cpKey == null)
                        {
                            ContentService.getInstance();
                            cpKey = ContentService.getDefaultKey();
                        }
                        videoentry.put("cpkey", cpKey);
                        try
                        {
                            // An explicit thumb attribute wins. Otherwise, with the CDN on and
                            // cdn_thumbs_<cpkey> stored, the URL is that base plus id plus
                            // "/100x80.jpg"; if not, it is serverUrl plus "api/file/", id and
                            // "/100x80.jpg". So id "42" without a CDN gives serverUrl followed by
                            // "api/file/42/100x80.jpg".
                            videoentry.put("thumb", xmlelement.getAttribute("thumb").getValue());
                        }
                        catch(Exception exception)
                        {
                            String cdnThumbs = persistservice.getValue((new StringBuffer()).append("cdn_thumbs_").append(cpKey).toString());
                            if(cdnEnabled && cdnThumbs != null)
                            {
                                videoentry.put("thumb", (new StringBuffer()).append(cdnThumbs).append(id).append("/100x80.jpg").toString());
                            } else
                            {
                                videoentry.put("thumb", (new StringBuffer()).append(serverUrl).append("api/file/").append(id).append("/100x80.jpg").toString());
                            }
                        }
                        videolist.addItem(videoentry);
                        continue;
                    }
                    if(null == xmlelement.getAttribute("stream"))
                    {
                        VideoList channel = new VideoList();
                        channel.put("title", xmlelement.getItem(0));
                        // A sub-channel's href is its id. href is required: without it getValue
                        // throws and the element is dropped.
                        String href = xmlelement.getAttribute("href").getValue();
                        channel.put("id", href);
                        String cpKey = null;
                        try
                        {
                            cpKey = xmlelement.getAttribute("cpkey").getValue();
                        }
                        catch(Exception exception5) { }
                        if(cpKey == null)
                        {
                            ContentService.getInstance();
                            cpKey = ContentService.getDefaultKey();
                        }
                        channel.put("cpkey", cpKey);
                        try
                        {
                            channel.put("thumb", xmlelement.getAttribute("thumb").getValue());
                        }
                        catch(Exception exception1)
                        {
                            String cdnThumbs = persistservice.getValue((new StringBuffer()).append("cdn_thumbs_").append(cpKey).toString());
                            if(cdnEnabled && cdnThumbs != null)
                            {
                                // The thumbnail folder is the part of href before "/page", taken
                                // only when href also contains ".xml". "news/page2.xml" gives
                                // "news", so the thumb is the base plus "news/100x80.jpg". Any
                                // other href gives "", so the thumb is the base plus
                                // "/100x80.jpg".
                                String folder = "";
                                if(href != null && href.indexOf("/page") != -1 && href.indexOf(".xml") != -1)
                                {
                                    folder = href.substring(0, href.indexOf("/page"));
                                }
                                channel.put("thumb", (new StringBuffer()).append(cdnThumbs).append(folder).append("/100x80.jpg").toString());
                            } else
                            {
                                String folder = "";
                                if(href != null && href.indexOf("/page") != -1 && href.indexOf(".xml") != -1)
                                {
                                    folder = href.substring(0, href.indexOf("/page"));
                                }
                                channel.put("thumb", (new StringBuffer()).append(serverUrl).append("api/file/").append(folder).append("/100x80.jpg").toString());
                            }
                        }
                        videolist.addItem(channel);
                        continue;
                    }
                    VideoEntry videoentry1 = new VideoEntry();
                    videoentry1.put("title", (String)xmlelement.getItem(0));
                    // durs, profids, stream and des are required; if one is missing the whole
                    // entry is dropped.
                    videoentry1.put("durs", xmlelement.getAttribute("durs").getValue());
                    videoentry1.put("profids", xmlelement.getAttribute("profids").getValue());
                    String id = xmlelement.getAttribute("stream").getValue();
                    videoentry1.put("id", id);
                    String cpKey = null;
                    try
                    {
                        cpKey = xmlelement.getAttribute("cpkey").getValue();
                    }
                    catch(Exception exception7) { }
                    if(cpKey == null)
                    {
                        ContentService.getInstance();
                        cpKey = ContentService.getDefaultKey();
                    }
                    videoentry1.put("cpkey", cpKey);
                    try
                    {
                        videoentry1.put("thumb", xmlelement.getAttribute("thumb").getValue());
                    }
                    catch(Exception exception3)
                    {
                        String cdnThumbs = persistservice.getValue((new StringBuffer()).append("cdn_thumbs_").append(cpKey).toString());
                        if(cdnEnabled && cdnThumbs != null)
                        {
                            videoentry1.put("thumb", (new StringBuffer()).append(cdnThumbs).append(id).append("/100x80.jpg").toString());
                        } else
                        {
                            videoentry1.put("thumb", (new StringBuffer()).append(serverUrl).append("api/file/").append(id).append("/100x80.jpg").toString());
                        }
                    }
                    videoentry1.put("des", xmlelement.getAttribute("des").getValue());
                    try
                    {
                        videoentry1.put("vendorid", xmlelement.getAttribute("vendorid").getValue());
                    }
                    catch(Exception exception11) { }
                    videoentry1.put("stream", xmlelement.getAttribute("stream").getValue());
                    try
                    {
                        // ext is optional, and its MIME type is looked up through the file name
                        // "test.<ext>", so "mp4" looks up "test.mp4". A missing attribute sets
                        // neither key; a failed lookup leaves ext set and mime unset.
                        String ext = xmlelement.getAttribute("ext").getValue();
                        videoentry1.put("ext", ext);
                        UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
                        MimeTypes mimetypes = utilsservice.getMimeTypes();
                        String mime = mimetypes.getMimeType((new StringBuffer()).append("test.").append(ext).toString());
                        videoentry1.put("mime", mime);
                    }
                    catch(Exception exception8) { }
                    XmlAttribute xmlattribute;
                    if((xmlattribute = xmlelement.getAttribute("fname")) != null)
                    {
                        videoentry1.put("fname", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("ptype")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("ptype", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("pline")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("pline", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("padvisory")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("padvisory", xmlattribute.getValue());
                    }
                    // georestrictionenabled is "true" when geoallow or geoblock is non-blank, and
                    // "false" otherwise.
                    int geoRestricted = 0;
                    if((xmlattribute = xmlelement.getAttribute("geoallow")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("geoallow", xmlattribute.getValue());
                        geoRestricted = 1;
                    }
                    if((xmlattribute = xmlelement.getAttribute("geoblock")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("geoblock", xmlattribute.getValue());
                        geoRestricted = 1;
                    }
                    if(geoRestricted != 0)
                    {
                        videoentry1.put("georestrictionenabled", "true");
                    } else
                    {
                        videoentry1.put("georestrictionenabled", "false");
                    }
                    if((xmlattribute = xmlelement.getAttribute("server")) != null)
                    {
                        // The raw server value is stored first and then replaced by its
                        // resolveValue result.
                        videoentry1.put("server", xmlattribute.getValue());
                        String server = (String)videoentry1.get("server");
                        server = persistservice.resolveValue(server);
                        videoentry1.put("server", server);
                    }
                    if((xmlattribute = xmlelement.getAttribute("smartsave")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("smartsave", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("mtype")) != null)
                    {
                        videoentry1.put("mtype", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("ptype")) != null && null != xmlattribute.getValue() && xmlattribute.getValue().trim().length() != 0)
                    {
                        videoentry1.put("ptype", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("ptype")) != null)
                    {
                        videoentry1.put("ptype", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("pline")) != null)
                    {
                        videoentry1.put("pline", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("lang")) != null)
                    {
                        videoentry1.put("lang", xmlattribute.getValue());
                    }
                    if((xmlattribute = xmlelement.getAttribute("genre")) != null)
                    {
                        videoentry1.put("genre", xmlattribute.getValue());
                    }
                    // channelid ties each playable entry to the channel that was requested.
                    videoentry1.put("channelid", channelId);
                    videolist.addItem(videoentry1);
                    continue;
                }
            }
            catch(Exception exception6) { }
        }

        return videolist;
    }

    /**
     * Returns an item's thumbnail directory without a file name. With the CDN on and
     * cdn_thumbs_<cpKey> stored, that is the base plus id and "/"; otherwise it is serverUrl plus
     * "api/file/", id and "/". A null cpKey falls back to the ContentService default key, as in
     * parseChannels.
     */
    final String buildThumbUrl(String id, String cpKey)
    {
        if(cpKey == null)
        {
            ContentService.getInstance();
            cpKey = ContentService.getDefaultKey();
        }
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        PersistService persistservice = (PersistService)servicelocator.lookup("PersistHashIntf");
        String thumbBase = persistservice.getValue((new StringBuffer()).append("cdn_thumbs_").append(cpKey).toString());
        if(cdnEnabled && thumbBase != null)
        {
            return (new StringBuffer()).append(thumbBase).append(id).append("/").toString();
        } else
        {
            return (new StringBuffer()).append(serverUrl).append("api/file/").append(id).append("/").toString();
        }
    }

    /**
     * Turns each child element named item into a VideoEntry whose keys are its children's names
     * and whose values are their first items. A child that is not an XmlElement fails the cast and
     * drops that whole item. Other top-level elements are ignored.
     */
    private synchronized VideoList parseItems(InputStream inputstream)
        throws IOException
    {
        VideoList videolist = new VideoList();
        XmlParser xmlparser = new XmlParser();
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        xmlparser.parse(new XmlReaderSource(inputstreamreader));
        XmlDocument xmldocument = xmlparser.getDocument();
        int i = xmldocument.getChildCount();
        for(int j = 0; j < i; j++)
        {
            if(xmldocument.getNodeType(j) != XmlDocument.ELEMENT)
            {
                continue;
            }
            XmlElement xmlelement = xmldocument.getElement(j);
            try
            {
                if(xmlelement.getName().equals("item"))
                {
                    VideoEntry videoentry = new VideoEntry();
                    int k = xmlelement.getItemCount();
                    for(int l = 0; l < k; l++)
                    {
                        XmlElement xmlelement1 = (XmlElement)xmlelement.getItem(l);
                        videoentry.put(xmlelement1.getName(), xmlelement1.getItem(0));
                    }

                    videolist.addItem(videoentry);
                }
            }
            catch(Exception exception) { }
        }

        return videolist;
    }

    /**
     * Returns the text of the first uuid element, or null if there is none; handleAppSync reports
     * null as a bad response.
     */
    private synchronized String parseUuid(InputStream inputstream)
        throws IOException
    {
        String s = null;
        XmlParser xmlparser = new XmlParser();
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        xmlparser.parse(new XmlReaderSource(inputstreamreader));
        XmlDocument xmldocument = xmlparser.getDocument();
        int i = xmldocument.getChildCount();
        for(int j = 0; j < i; j++)
        {
            if(xmldocument.getNodeType(j) != XmlDocument.ELEMENT)
            {
                continue;
            }
            XmlElement xmlelement = xmldocument.getElement(j);
            try
            {
                if(xmlelement.getName().equals("uuid"))
                {
                    s = (String)xmlelement.getItem(0);
                    break;
                }
            }
            catch(Exception exception) { }
        }

        try
        {
            // The reader is closed after the search, and a close failure is ignored.
            inputstreamreader.close();
        }
        catch(Exception exception1) { }
        return s;
    }

    /**
     * Returns the text of the first id element, or null when no element is named id.
     */
    private synchronized String parseId(InputStream inputstream)
        throws IOException
    {
        XmlParser xmlparser = new XmlParser();
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        xmlparser.parse(new XmlReaderSource(inputstreamreader));
        XmlDocument xmldocument = xmlparser.getDocument();
        int i = xmldocument.getChildCount();
        for(int j = 0; j < i; j++)
        {
            if(xmldocument.getNodeType(j) != XmlDocument.ELEMENT)
            {
                continue;
            }
            XmlElement xmlelement = xmldocument.getElement(j);
            try
            {
                if(xmlelement.getName().equals("id"))
                {
                    return (String)xmlelement.getItem(0);
                }
            }
            catch(Exception exception) { }
        }

        return null;
    }

    // each dotted part of the version counts as two decimal digits
    private static int parseVersionCode(String s)
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
        Vector vector = new Vector();
        utilsservice.split(s, ".", vector);
        int i = 0;
        int j = 0;
        // The try wraps the whole loop, so a non-numeric part stops it and keeps the value so far:
        // "1.2b" gives 1.
        try
        {
            for(j = 0; j < vector.size(); j++)
            {
                // Multiplying before adding shifts earlier parts left, so "1.2.3" goes 1, then
                // 102, then 10203.
                i *= 100;
                i += Integer.parseInt((String)vector.elementAt(j));
            }

        }
        catch(Exception exception) { }
        return i;
    }

    /**
     * Entry point for new requests. prepare runs first, and then the cmd chooses the route. stop
     * goes to the dispatcher's submit and the other recognised commands to enqueue. A creq whose
     * local copy already exists goes to a FetchThread instead of the network, and unrecognised
     * commands are not routed.
     */
    public final void dispatch(RequestMap requestmap)
    {
        String s = (String)requestmap.get("cmd");
        loader.prepare(requestmap);
        // A map without cmd throws a NullPointerException to the caller after prepare has already
        // run.
        if(s.equals("ping"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("eventreq"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("srchreq"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("creq"))
        {
            ServiceLocator servicelocator = ServiceLocator.getInstance();
            UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
            String s1 = (String)requestmap.get("localurl");
            CacheStorage cachestorage = null;
            if(s1.startsWith("rms://"))
            {
                cachestorage = utilsservice.getRmsCache();
            } else
            if(s1.startsWith("mem://"))
            {
                cachestorage = utilsservice.getMemCache();
            }
            try
            {
                // a cached channel list is read on a separate thread
                if(cachestorage.exists((String)requestmap.get("localurl")))
                {
                    (new FetchThread(this, requestmap)).start();
                    return;
                }
            }
            catch(Exception exception) { }
            // A missing or unreadable cached copy falls through to a network fetch. Copies are
            // kept because handleChannelRequest removes them only when x-no-cache is "true".
            submitFallback(requestmap);
        } else
        if(s.equals("appauth"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("appsync"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("binreq"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("binlistreq"))
        {
            submitFallback(requestmap);
        } else
        if(s.equals("stop"))
        {
            submitToDispatcher(requestmap);
        } else
        {
            new Exception((new StringBuffer()).append("Command ").append(s).append(" not recognized").toString());
        }
    }

    /**
     * Splits the event string on "/" and stores it in the event history under its event id.
     * ParamUtil reads the event and chanid parameters from the split parts.
     */
    public final void recordEvent(String eventId, String event)
    {
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
        UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
        Vector vector = new Vector();
        utilsservice.split(event, "/", vector);
        // repeated channel requests reuse the key of the first one
        if("creq".equals(ParamUtil.get("event", vector)))
        {
            // For chanid "7" the key is "creq.7". If the first creq for it came with id "e1", a
            // later one with id "e9" is stored under "e1" instead.
            String channelKey = (new StringBuffer()).append("creq.").append(ParamUtil.get("chanid", vector)).toString();
            if(channelCache.containsKey(channelKey))
            {
                eventId = (String)channelCache.get(channelKey);
            } else
            {
                // The cap clears every entry when a new key arrives while more than 30 are stored.
                // At 31 keys, the next new key empties the map and becomes its only entry.
                if(channelCache.size() > 30)
                {
                    channelCache.clear();
                }
                channelCache.put(channelKey, eventId);
            }
        }
        eventhistory.putValue(eventId, event);
    }

    /**
     * Sends the pending events now, ignoring pingIntervalMs.
     */
    public final void forcePing()
    {
        sendPing(true);
    }

    /**
     * Sends only when pingIntervalMs has passed since the last send attempt.
     */
    public final void pingIfDue()
    {
        sendPing(false);
    }

    // posts the pending event history to the server
    private void sendPing(boolean force)
    {
        long now = System.currentTimeMillis();
        // With the default interval, an unforced call 60000 ms after the last ping returns; one
        // made 120000 ms after it sends.
        if(!force && now - lastPingTime < pingIntervalMs)
        {
            return;
        }
        ServiceLocator servicelocator = ServiceLocator.getInstance();
        EventHistory eventhistory = (EventHistory)servicelocator.lookup("event-history");
        String payload = eventhistory.getPayload();
        UtilsService utilsservice = (UtilsService)servicelocator.lookup("UtilsIntf.class.getName()");
        // With no payload nothing is sent, and lastPingTime is left as it was, so the interval
        // does not restart.
        if(payload == null)
        {
            return;
        }
        RequestMap requestmap = new RequestMap();
        requestmap.put("cmd", "ping");
        // When the download finishes, handlePing reads the server's reply from this memory URL.
        requestmap.put("localurl", "mem://pingfile");
        requestmap.put("no-range", "true");
        String s1 = (new StringBuffer()).append(serverUrl).append("api/mobiapp/ping?format=text").toString();
        requestmap.put("remoteurl", s1);
        requestmap.put("httpmethod", "POST");
        // getBytes uses the platform default charset. Content-Length is taken from the same array,
        // so header and body agree.
        byte content[] = payload.getBytes();
        requestmap.put("content", content);
        // nhttpheaders holds the count of numbered httpheaderN entries that follow.
        requestmap.put("nhttpheaders", "2");
        requestmap.put("httpheader1", "Content-Type:text/plain");
        requestmap.put("httpheader2", (new StringBuffer()).append("Content-Length:").append(content.length).toString());
        String s2 = utilsservice.nextEventId();
        requestmap.put("event-id", s2);
        // The time is recorded before send, so a send that throws still starts a new interval.
        lastPingTime = now;
        send(requestmap);
    }
}
