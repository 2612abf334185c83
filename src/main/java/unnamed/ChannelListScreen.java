package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Channel list screen. It shows a loader until setChannel supplies a VideoList, then one LabelItem
 * per entry; thumbnails that are not yet loaded are filled in later by applyThumb.
 */
public final class ChannelListScreen
  extends ItemList
  implements MenuListener  
{
    private VideoList menu;
    private Vector listData;     
    private LabelItem[] entries;    
    private StreamController streamController = 
        AppMain.getInstance().getStreamController();
    
    /**
     * Maps a thumbnail URL to the LabelItem that still shows the loading image. applyThumb removes
     * the URL once it has handled it.
     */
    private final Hashtable pendingThumbs = new Hashtable();
    private final Image placeholderImage = UrlUtils.getLoadingImage();
    private LoadingItem loader;
    private final CommandItem waitMessage = new CommandItem("Please wait...", 1);
    
    /**
     * Composed thumbnails are two pixels smaller than the loading image in each dimension; a 50x40
     * loading image gives 48x38.
     */
    private final int thumbWidth = 
            UrlUtils.getLoadingImage().getWidth() - 2;
    private final int thumbHeight = 
            UrlUtils.getLoadingImage().getHeight() - 2;
    
    private boolean loading;

    public ChannelListScreen()
    {                               
        AppMain.getInstance().showMenu(this);               
        setHeader(null, "Back");
        setItemListener(this);
        
        // Starts in the loading state, so the list holds only the loader and the wait message
        // until setChannel runs.
        reset();                
        if (UiManager.isPointerEnabled()) 
            setGap(4);
    }
    
    //<editor-fold desc="Public methods">
    
    /**
     * Re-loads this screen.
     */
    public final void reset()
    {
        clearItems();
        setTitle("Loading...");
        setHeader(null, "Back");
        
        // The loader is reused; setChannel and onSubMenuBack stop it and clear it, and only then is
        // a new one created here.
        if (loader == null)
            loader = new LoadingItem(this, 0, false);
        
        addItem(loader);
        addItem(waitMessage);
        // While loading is true, selecting an item and entering the submenu are both ignored.
        loading = true;
    }
    
    /**
     * Shows the specified channel menu.
     * 
     * @param data
     */
    public final synchronized void setChannel(VideoList data)
    {
        setHeader("Menu", "Back");
        loading = false;
        
        // Any exception while building is swallowed, and the items added up to that point stay on
        // screen.
        try {
            if (loader != null)
            {
                loader.stop();
                loader = null;
            }

            clearItems();
            menu = data;
            listData = menu.getItems();
            
            final int size = listData.size();
            // entries has the same order as listData, and applyThumb relies on that to find an
            // item's data.
            entries = new LabelItem[size];

            String title;
            if ( (title = (String) menu.get("title")) != null)
                setTitle(AppText.truncateToWidth(title,
                        UiManager.getTheme().getFont(), 
                        UiManager.getScreen().getWidth() - 10));
            else
                setTitle("Channels");

            // An empty menu shows only the wait message.
            if (size <= 0)
            {
                addItem(waitMessage);
                return;
            }

            Hashtable entry;
            String label;
            String thumb;   
            
            // Leaves room for the thumbnail plus a 16-pixel margin, so titles are cut before they
            // reach the image.
            final int channelTitleMaxWidth = 
                    UiManager.getScreen().getContentWidth() - 16 - 
                    placeholderImage.getWidth();                        
            
            Enumeration enumeration = listData.elements();
            int i = 0;
            while (enumeration.hasMoreElements()) 
            {
                entry = (Hashtable) enumeration.nextElement();
                label = AppText.truncateToWidth(
                            (String) entry.get("title"),
                            UiManager.getTheme().getFont(), 
                            channelTitleMaxWidth);
                                
                thumb = UrlUtils.buildRmsUrl((String) entry.get("thumb"), 0);
                Image img = UrlUtils.loadImage(thumb, 0);
                
                entries[i] = new LabelItem(label, 
                        withOverlay((String) entry.get("durs"), 
                        img), entry.get("stream") == null);

                // This is an identity check. loadImage returned the shared loading image, so the
                // real thumbnail is not available yet and the item waits for applyThumb.
                if (img == UrlUtils.getLoadingImage())
                    pendingThumbs.put(thumb, entries[i]);

                addItem(entries[i]);
                i++;
            }
        } catch (Exception e) {}
    }
    
    //</editor-fold>
    
    //<editor-fold desc="Overridden methods & event handlers">
    
    public final void onItemSelected(ListItem item)
    {
        if (isInSubMenu() || loading) return;
        if (listData == null || listData.isEmpty()) return;
        
        // The selected index is used directly on listData because setChannel adds items in that same
        // order.
        Object itemFromList = listData.elementAt(getSelectedIndex());

        if (itemFromList == null) return;
        
        // VideoEntry items open a SearchScreen at the selected position instead of requesting a
        // channel.
        if (itemFromList instanceof VideoEntry)
        {
            SearchScreen searchScreen = new SearchScreen(
                        menu,                    
                        getSelectedIndex(),
                        this);
            searchScreen.show();
            hideItems();
            return;
        }
        
        // Else, if we got here, then a regular item was selected
        
        String id = (String) ((Hashtable) itemFromList).
                get("id");

        try {
            // Switching back to the loading state first blocks selection until the next setChannel.
            reset();
            streamController.requestChannel(id, null, false, 
                    (String) ((Hashtable) itemFromList).get("cpkey"));
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the list from the current menu and shows it.
     */
    public final void resetLayout()
    {
        setChannel(menu); show();
    }
    
    public final boolean isLoading()
    {
        return loading;
    }
    
     protected final void enterSubMenu()
     {
        // No submenu while loading or when one is already open.
        if (loading || isInSubMenu()) return;
        super.enterSubMenu(); 
     }
    
      protected final void onSubMenuBack()
    {
        if (isInSubMenu())
        {
            super.onSubMenuBack();
            return;
        }       
                
        if (loader != null)
        {
            loader.stop();
            loader = null;
        }   
        
        // A request still loading is marked as aborted; reset then shows the loader, and
        // selection waits for the previous channel.
        if (loading) 
        {
            loading = false;
            streamController.setAborted(true); 
        }
        
        reset();
        
        // Returns to the previous channel with its stored key. With no previous channel, the
        // active screen is shown.
        String cid = streamController.popPreviousChannel();
        if (cid != null)
        {
            try {
                streamController.requestChannel(cid, null, false, 
                        streamController.takeCpKey(cid));
            } catch (Exception e) {}
        }
        else
            AppMain.getInstance().getActiveScreen().show();
    }
    
    public final void show()
    {
        streamController.processPendingQueue();
        super.show();
    }
            
    public final synchronized void applyThumb(String thumb)
    {   
        // Nothing to do when no thumbnails are pending.
        if (pendingThumbs.isEmpty()) return;

        try {
            if (thumb == null || thumb.length() <= 0)
                return;

            Object itemObj;

            if ((itemObj = pendingThumbs.get(thumb)) == null)
                return;

            LabelItem item = (LabelItem) itemObj;
            Image img;

            // Finds the item's position so its "durs" value can be drawn over the image. If the
            // item is no longer in entries, the image is set without an overlay.
            int i = -1;
            final int n = entries.length;
            for (int j = 0; j < n; j++)
            {
                if (item == entries[j])
                {
                    i = j;
                    break;
                }
            }

            if ((img = UrlUtils.loadImage(thumb, 0)) != null)
            {
                if (i != -1)
                {
                    // Concatenation turns a missing duration into the text "null", which
                    // withOverlay treats as having no duration.
                    String dur = "" + 
                            ((Hashtable) listData.elementAt(i)).get("durs");
                    item.setImage(withOverlay(dur, img));
                }
                else
                    item.setImage(img);
                 
                repaint();
            }

            // The URL is removed even when loadImage returned null, so each pending thumbnail is
            // handled once.
            pendingThumbs.remove(thumb);

        } catch (Exception e) {}
    }
        
    //</editor-fold>
        
    //<editor-fold desc="Private methods">
    
    private final Image withOverlay(String dur, Image img)
    {
        // A missing, empty or "null" duration leaves the image unchanged.
        if (dur == null || dur.length() <= 0 || 
            dur.equals("null")) return img;        
        
        final Image durImage = 
            UrlUtils.buildNumberImage(dur, 4);
        
        if (durImage == null) return img;
                        
        Image source = img;
        // Draws onto a new thumbWidth x thumbHeight image, with the thumbnail centred and the
        // duration image at the bottom-right. At 48x38 the centre is (24,19).
        img = Image.createImage(thumbWidth, thumbHeight);               
        
        Graphics g = img.getGraphics();
        g.clipRect(0, 0, thumbWidth, thumbHeight);  
        
        g.drawImage(source, (thumbWidth >> 1), (thumbHeight >> 1), 
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(durImage, thumbWidth, thumbHeight, 
                Graphics.RIGHT | Graphics.BOTTOM);
        
        return img;
    }
    //</editor-fold>    
}
