/*
 * Builds its list from the default channel data held by AppMain. The constructor shows a loader
 * and a wait message, and reload later replaces them with one ChannelItem per entry. Selecting an
 * entry resets and shows the shared ChannelListScreen, then asks the stream controller for that
 * entry's id and cpkey, so the reply fills that other screen rather than this one. Back outside a
 * submenu stops the loader and returns to the home screen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Channel list built from the app's forward screen data. Some keys and scrolling past either end
 * leave for the home or promo screen.
 */
public final class ChannelsScreen extends ItemList implements MenuListener
{
    private AppMain app = AppMain.getInstance();
    private Vector listData;
    
    /**
     * Created in the constructor and set to null after stop by reload or onSubMenuBack; nothing
     * here creates a new one later, so the null checks keep stop from running twice.
     */
    private LoadingItem loader;
    
    public ChannelsScreen()
    {
        if (UiManager.isPointerEnabled()) 
            setGap(4);
        
        setItemListener(this);        
        setTitle("Channels");        
                
        AppMain.getInstance().showMenu(this);
        setHeader("Menu", "Back");
        setFullScreen(true);
        
        // The field starts as null, so at this point a loader is always created and added.
        if (loader == null)
            loader = new LoadingItem(this, 0, false);
        
        addItem(loader);
        addItem(new CommandItem("Please wait...", 1));
        
        Theme.showMessage("Welcome!");
    }

    /**
     * Must be called once the default channel data is available. Any exception, including one from
     * a null VideoList, is swallowed, so the list may be left cleared and empty.
     */
    public final void reload()
    {
        try {
            
            if (loader != null)
            {
                loader.stop();
                loader = null;
            }
            
            clearItems();
            final VideoList channels = app.getDefaultChannel();            
            final String channelTitle = (String) channels.get("title");
            
            if (channelTitle != null)
                setTitle(channelTitle);
            else
                setTitle("Channels");
            
            listData = channels.getItems();
            final int channelCount = listData.size();
            
            // An empty list shows only the wait message, and listData stays empty, so
            // onItemSelected ignores selections.
            if (channelCount <= 0)
            {
                addItem(new CommandItem("Please wait...", 1));
                return;
            }
            
            // i indexes listData and n counts added items, and both advance once per pass; for 3
            // channels, indexes 0, 1 and 2 are read and three items are added in listData order.
            for (int i = 0, n = 0, e = channelCount; n < e; i++) 
            {
               n++;
               
               final Hashtable entry = 
                    ((Hashtable)listData.elementAt(i));
               final String channelName =                         
                    (String) entry.get("title");
                                    
               final CommandItem lbl = new CommandItem(channelName, 1);
                                
               addItem(new ChannelItem(lbl));
            }
        } catch (Exception e) {}
    }
    
    public final void onItemSelected(ListItem item)
    {
        if (isInSubMenu() || listData == null || listData.isEmpty()) return;
        // The selected index is used directly on listData because items were added in the same
        // order.
        final Object itemFromList = listData.elementAt(getSelectedIndex());
        
        // id and cpkey come from the same entry; a missing cpkey is passed on as null.
        final String cid = 
          (String) ((Hashtable) itemFromList).
                                get("id");
        try {
            // The channel list screen is put into its loading state and shown before the request,
            // so it blocks selection until the reply reaches setChannel.
            app.getChannelListScreen().reset();
            app.getChannelListScreen().show();
            app.getStreamController().requestChannel(cid, null, false, 
                    (String) ((Hashtable) itemFromList).get("cpkey"));
        } catch (Exception e) {}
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
                
        app.getHomeScreen().show();
    }
                
    protected final void handleKey(int keyCode)
    {
        // RIGHT and LEFT leave the screen only when no submenu is open. FIRE restores the header
        // and is still passed to the parent.
        if (keyCode == UiManager.KEY_RIGHT && !isInSubMenu())
        {
            onScrollEnd(true);
            return;
        }
        else if (keyCode == UiManager.KEY_LEFT && !isInSubMenu())
        {
            onScrollEnd(false);
            return;
        }
        else if (keyCode == UiManager.KEY_FIRE)
            setHeader("Menu", "Back");
                
        super.handleKey(keyCode);
    }
    
    /**
     * After the parent handles the touch, the soft keys are set to match whether a submenu is now
     * open: Cancel inside it, Menu and Back outside.
     */
    protected final void onRelease(int x, int y)
    {
        super.onRelease(x, y);
        if (isInSubMenu())        
            setHeader(null, "Cancel");
        else
            setHeader("Menu", "Back");
    }
   
    protected final void onScrollEnd(boolean isDown)
    {
        // Only scrolling down while a promotion is active opens the promo screen; every other case
        // opens the home screen. The parent always receives false.
        if (isDown) 
        {
            if (app.getStreamController().getPromoActive())
                app.getPromoScreen().show();
            else
                app.getHomeScreen().show();
        }
        else
            app.getHomeScreen().show();
        
        super.onScrollEnd(false);
    }
}
