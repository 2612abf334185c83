package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The stream engine ("StreamAppIntf"). startStream appends a clip to the queue; one worker thread
 * fetches each clip from its server into memory or a record store, plays it with an MMAPI player
 * on its own canvas and reports to its listener: 9 start, 3 end, 0xd queue done, 2 stopped, 0x8
 * retryable failure (the request carries "exception"), 5 fatal (storage). After the queue, a stop
 * or a failure the screen shown before the first clip is shown again.
 */
public final class StreamAppService implements Runnable, PlayerListener
{
  private final MIDlet midlet;
  private EventListener listener;
  private final Vector queue = new Vector();
  private RequestMap current;
  private Thread worker;
  private Player player;
  private Player ended;
  private int byteRate;
  private Displayable origin;
  private PlayerCanvas canvas;

  private String storageMode = "mem";
  private String storageType = "mem";
  private byte[] memData;
  private String storeName;

  private final CodecInfo codecInfo = new CodecInfo(null, null);
  private final Hashtable xcodes = new Hashtable();
  private String defaultXcode;
  private final Hashtable settings = new Hashtable();

  private String status = "";
  private int percent;

  public StreamAppService(MIDlet midlet)
  {
    this.midlet = midlet;
    // The codecs are the first audio and video types the host's MMAPI plays.
    String[] types = Manager.getSupportedContentTypes(null);
    for (int i = 0; i < types.length; i++) {
      if ((this.codecInfo.audioCodec == null) && (types[i].startsWith("audio/"))) this.codecInfo.audioCodec = types[i];
      if ((this.codecInfo.videoCodec == null) && (types[i].startsWith("video/"))) this.codecInfo.videoCodec = types[i];
    }
  }

  public final void setEventListener(EventListener listener) {
    this.listener = listener;
  }

  /**
   * Appends the clip; mps is kept with the request and gives the length in minutes when the
   * player knows none.
   */
  public final void startStream(VideoEntry clip, int mps)
  {
    RequestMap request = new RequestMap();
    request.put("clip", clip);
    request.put("mps", new Integer(mps));
    request.put("clipsessid", ((UtilsService)ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()")).newEventId());
    enqueue(request, false);
  }

  /**
   * A new attempt for the clip of a failed request, played before the rest of the queue.
   */
  public final RequestMap buildRequest(RequestMap failed)
  {
    RequestMap request = new RequestMap();
    request.put("clip", failed.get("clip"));
    request.put("mps", failed.get("mps"));
    request.put("clipsessid", failed.get("clipsessid"));
    enqueue(request, true);
    return request;
  }

  private synchronized void enqueue(RequestMap request, boolean first)
  {
    if (first) this.queue.insertElementAt(request, 0); else this.queue.addElement(request);
    if (this.worker == null) {
      this.worker = new Thread(this);
      this.worker.start();
    }
  }

  /**
   * A request can be sent again unless it was stopped or its content could not be played.
   */
  public final boolean isReady(RequestMap request) {
    return (request.get("stopped") == null) && (!(request.get("exception") instanceof MediaException));
  }

  public final RequestMap getInfo() {
    return this.current;
  }

  public final boolean isActive() {
    return this.current != null;
  }

  /**
   * Percent played of the clip now playing; 0 for any other clip.
   */
  public final int getProgress(VideoEntry clip)
  {
    RequestMap request = this.current;
    if ((request == null) || (request.get("clip") != clip)) return 0;
    return this.percent;
  }

  /**
   * Stops the clip playing and drops the queue; a clip that was playing is reported stopped (2).
   */
  public final void stop()
  {
    RequestMap request;
    synchronized (this) {
      for (int i = 0; i < this.queue.size(); i++) ((RequestMap)this.queue.elementAt(i)).put("stopped", "true");
      this.queue.removeAllElements();
      request = this.current;
      this.current = null;
      if (request != null) request.put("stopped", "true");
      notifyAll();
    }
    if (request == null) return;
    closePlayer();
    returnToOrigin();
    report(2, request);
  }

  /**
   * Readies the service for the next clip: the stored data of the last one is released.
   */
  public final synchronized void start()
  {
    this.memData = null;
    if (this.storeName != null) {
      try {
        RecordStore.deleteRecordStore(this.storeName);
      } catch (Exception ex) {
      }
      this.storeName = null;
    }
    this.percent = 0;
  }

  public final void setStorage(String mode) {
    this.storageMode = mode;
  }

  public final String getStorageMode() {
    return this.storageMode;
  }

  public final void useRmsStorage() {
    this.storageType = "rms";
  }

  public final String getStorageType() {
    return this.storageType;
  }

  public final CodecInfo getCodecInfo() {
    return this.codecInfo;
  }

  public final void applyCodec(String codec) {
    this.codecInfo.videoCodec = codec;
  }

  /**
   * An xcodes element names a profile (attribute "id") and the content type its clips have.
   */
  public final void addXcode(XmlElement element) {
    this.xcodes.put(element.getAttribute("id").getValue(), (String)element.getItem(0));
  }

  public final void setDefaultXcode(String profile) {
    this.defaultXcode = profile;
  }

  /**
   * "video" is the profile chosen for the clips; clear forgets it.
   */
  public final String getSetting(String key) {
    return (String)this.settings.get(key);
  }

  public final void clear() {
    this.settings.remove("video");
  }

  public final String getAppName() {
    return this.midlet.getAppProperty("MIDlet-Name");
  }

  public final void run()
  {
    while (true) {
      RequestMap request;
      synchronized (this) {
        if (this.queue.isEmpty()) {
          this.worker = null;
          break;
        }
        request = (RequestMap)this.queue.elementAt(0);
        this.queue.removeElementAt(0);
        this.current = request;
      }
      try {
        play(request);
      } catch (Exception ex) {
        synchronized (this) {
          if (this.current != request) continue;
          this.current = null;
        }
        closePlayer();
        returnToOrigin();
        request.put("exception", ex);
        report(((ex instanceof RecordStoreException) || (ex instanceof StorageException)) ? 5 : 0x8, request);
        continue;
      }
      synchronized (this) {
        if (this.current != request) continue;
        this.current = null;
      }
      closePlayer();
      report(3, request);
      if (this.queue.isEmpty()) {
        returnToOrigin();
        report(0xd, request);
      }
    }
  }

  private void play(RequestMap request) throws Exception
  {
    VideoEntry clip = (VideoEntry)request.get("clip");
    String profile = chooseProfile((String)clip.get("profids"));
    String ext = (String)clip.get("ext");
    String url = new StringBuffer().append(getClipBase(clip)).append(clip.get("stream")).append("/").append(profile).append(".").append(ext == null ? "wav" : ext).append("?clipsessid=").append(request.get("clipsessid")).toString();
    request.put("localurl", new StringBuffer().append(this.storageType).append("://clip-").append(clip.get("stream")).toString());

    showCanvas((String)clip.get("title"), "Loading...");
    long began = System.currentTimeMillis();
    int size = fetch(url, request);
    long took = System.currentTimeMillis() - began;
    request.put("netbw", "" + (size * 8L / (took <= 0 ? 1 : took)));
    if (request.get("stopped") != null) return;

    String type = (String)this.xcodes.get(profile);
    if (type == null) type = (String)clip.get("mime");
    if (type == null) type = "audio/x-wav";
    InputStream in = (this.memData != null) ? (InputStream)new ByteArrayInputStream(this.memData) : new RecordInput(this.storeName);
    Player p = Manager.createPlayer(in, type);
    p.addPlayerListener(this);
    p.realize();
    p.prefetch();
    // Without a duration from the player, a WAV's comes from its header's byte rate.
    long duration = p.getDuration();
    if ((duration <= 0) && (this.byteRate > 0)) duration = (size - 44) * 1000000L / this.byteRate;
    if (duration <= 0) duration = ((Integer)request.get("mps")).intValue() * 60000000L;
    request.put("brate", "" + (duration > 0 ? size * 8000L / duration : 0));
    synchronized (this) {
      if (request.get("stopped") == null) this.player = p;
    }
    if (this.player != p) {
      p.close();
      return;
    }
    p.start();
    this.settings.put("video", profile);
    report(9, request);
    this.status = "Playing";
    // Player calls stay outside the lock, which playerUpdate takes on the player's thread.
    while ((this.player == p) && (this.ended != p) && (request.get("error") == null)) {
      this.percent = (duration > 0) ? (int)(p.getMediaTime() * 100 / duration) : 0;
      this.canvas.repaint();
      synchronized (this) {
        wait(500);
      }
    }
    if (request.get("error") != null) throw new MediaException((String)request.get("error"));
  }

  /**
   * The CDN's clip base for the clip's content key when the CDN is on, else the clip's own server,
   * else the active server.
   */
  private static String getClipBase(VideoEntry clip)
  {
    ServiceLocator locator = ServiceLocator.getInstance();
    PersistService persist = (PersistService)locator.lookup("PersistHashIntf");
    String cdn = persist.get(new StringBuffer().append("cdn_clips_").append(clip.get("cpkey")).toString());
    if ((cdn != null) && ("true".equals(((PropertiesService)locator.lookup("PropertiesIntf")).get("Use-Cdn")))) return cdn;
    String server = (String)clip.get("server");
    if ((server == null) || (server.length() <= 0)) server = persist.get("activeserver");
    return new StringBuffer().append(server).append("api/file/").toString();
  }

  /**
   * The chosen profile when the clip has it, else the default one, else the clip's first.
   */
  private String chooseProfile(String profids)
  {
    Vector ids = new Vector();
    ((UtilsService)ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()")).split(profids, " ", ids);
    String chosen = getSetting("video");
    if ((chosen != null) && (ids.contains(chosen))) return chosen;
    if ((this.defaultXcode != null) && (ids.contains(this.defaultXcode))) return this.defaultXcode;
    return ids.isEmpty() ? this.defaultXcode : (String)ids.elementAt(0);
  }

  /**
   * Downloads the clip into memory, or into a record store of 16 KB records, and returns its size.
   */
  private int fetch(String url, RequestMap request) throws Exception
  {
    start();
    this.byteRate = 0;
    HttpConnection connection = null;
    InputStream in = null;
    RecordStore store = null;
    try {
      connection = (HttpConnection)Connector.open(url);
      connection.setRequestMethod(HttpConnection.GET);
      int code = connection.getResponseCode();
      if (code != HttpConnection.HTTP_OK) throw new NetworkException(new StringBuffer().append("HTTP ").append(code).toString());
      long length = connection.getLength();
      in = connection.openInputStream();
      ByteArrayOutputStream mem = new ByteArrayOutputStream();
      if ("rms".equals(this.storageType)) {
        this.storeName = RecordWriter.buildStoreName(request.get("localurl") + ".0", "tcelmipp");
        store = RecordStore.openRecordStore(this.storeName, true);
      }
      byte[] buffer = new byte[16384];
      int size = 0;
      int filled = 0;
      int n;
      while ((n = in.read(buffer, filled, buffer.length - filled)) != -1) {
        if (request.get("stopped") != null) return size;
        filled += n;
        size += n;
        if ((size == n) && (n >= 32) && (buffer[0] == 'R')) this.byteRate = (buffer[28] & 0xff) | ((buffer[29] & 0xff) << 8) | ((buffer[30] & 0xff) << 16) | ((buffer[31] & 0xff) << 24);
        if ((filled == buffer.length) && (store != null)) {
          store.addRecord(buffer, 0, filled);
          filled = 0;
        } else if (store == null) {
          mem.write(buffer, 0, filled);
          filled = 0;
        }
        this.percent = (length > 0) ? (int)(size * 100L / length) : 0;
        this.canvas.repaint();
      }
      if (store != null) {
        if (filled > 0) store.addRecord(buffer, 0, filled);
      } else {
        this.memData = mem.toByteArray();
      }
      return size;
    } catch (IOException ex) {
      throw (ex instanceof NetworkException) ? ex : new NetworkException(ex.toString());
    } finally {
      try {
        if (store != null) store.closeRecordStore();
        if (in != null) in.close();
        if (connection != null) connection.close();
      } catch (Exception ex) {
      }
    }
  }

  public final void playerUpdate(Player p, String event, Object data)
  {
    synchronized (this) {
      if ((event.equals(PlayerListener.ERROR)) && (this.current != null)) this.current.put("error", "" + data);
      if ((event.equals(PlayerListener.END_OF_MEDIA)) || (event.equals(PlayerListener.ERROR)) || (event.equals(PlayerListener.STOPPED)) || (event.equals(PlayerListener.CLOSED))) {
        this.ended = p;
        notifyAll();
      }
    }
  }

  private void closePlayer()
  {
    Player p;
    synchronized (this) {
      p = this.player;
      this.player = null;
      notifyAll();
    }
    if (p != null) p.close();
  }

  private void showCanvas(String title, String text)
  {
    this.status = text;
    this.percent = 0;
    if (this.canvas == null) this.canvas = new PlayerCanvas();
    this.canvas.setTitle(title);
    Display display = Display.getDisplay(this.midlet);
    if (display.getCurrent() != this.canvas) {
      this.origin = display.getCurrent();
      display.setCurrent(this.canvas);
    }
    this.canvas.repaint();
  }

  private void returnToOrigin()
  {
    Display display = Display.getDisplay(this.midlet);
    if ((this.canvas != null) && (display.getCurrent() == this.canvas) && (this.origin != null)) display.setCurrent(this.origin);
  }

  private void report(int code, RequestMap request) {
    if (this.listener != null) this.listener.onEvent(code, request);
  }

  /**
   * The player's screen: the clip's title, a progress bar with the percent loaded or played, and
   * Stop.
   */
  private final class PlayerCanvas extends Canvas implements CommandListener
  {
    PlayerCanvas() {
      addCommand(new Command("Stop", Command.STOP, 1));
      setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
      stop();
    }

    protected final void paint(Graphics g)
    {
      int w = getWidth();
      int h = getHeight();
      g.setColor(0x000000);
      g.fillRect(0, 0, w, h);
      g.setColor(0xffffff);
      int y = h / 2 - g.getFont().getHeight() * 2;
      String title = getTitle();
      if (title != null) g.drawString(title, w / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += g.getFont().getHeight() * 2;
      g.drawRect(8, y, w - 17, 8);
      g.fillRect(8, y, (w - 16) * percent / 100, 8);
      g.drawString(new StringBuffer().append(status).append(" ").append(percent).append("%").toString(), w / 2, y + 12, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * Reads a record store's records in order as one stream.
   */
  private static final class RecordInput extends InputStream
  {
    private final RecordStore store;
    private int next = 1;
    private byte[] record = new byte[0];
    private int pos;

    RecordInput(String name) throws RecordStoreException {
      this.store = RecordStore.openRecordStore(name, false);
    }

    public final int read() throws IOException
    {
      try {
        while (this.pos >= this.record.length) {
          if (this.next >= this.store.getNextRecordID()) return -1;
          this.record = this.store.getRecord(this.next++);
          this.pos = 0;
          if (this.record == null) this.record = new byte[0];
        }
      } catch (RecordStoreException ex) {
        throw new IOException(ex.toString());
      }
      return this.record[this.pos++] & 0xff;
    }

    public final void close() throws IOException
    {
      try {
        this.store.closeRecordStore();
      } catch (RecordStoreException ex) {
      }
    }
  }
}
