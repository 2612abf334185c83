package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The promo screen: lists the promo channel with its icons. Icons not yet cached start as the
 * loading image and are swapped in by onImageLoaded.
 */
public final class PromoScreen extends ItemList implements MenuListener
{
    private final AppMain app = AppMain.getInstance();
    private VideoList channel;
    private Vector entries;

    /**
     * Maps an icon's rms url to the LabelItem that still shows the loading image.
     */
    private final Hashtable pendingIcons = new Hashtable();

    public PromoScreen()
    {
        if (UiManager.isPointerEnabled())
            setGap(4);

        setTitle("Loading...");
        app.showMenu(this);
        setHeader("Menu", "Back");
        setItemListener(this);

        addItem(new CommandItem("Please wait...", 1));
    }

    /**
     * Lists the channel's entries, each with its icon.
     */
    public final synchronized void setChannel(VideoList data)
    {
        channel = data;
        entries = data.getItems();
        clearItems();
        pendingIcons.clear();

        final String title = (String) data.get("title");
        setTitle(title != null ? title : "Channels");

        final int titleWidth = getContentWidth() - 16 - UrlUtils.getLoadingImage().getWidth();
        for (int i = 0; i < entries.size(); i++)
        {
            final Hashtable entry = (Hashtable) entries.elementAt(i);
            final String icon = UrlUtils.buildRmsUrl((String) entry.get("thumb"), 2);
            final Image img = UrlUtils.loadImage(icon, 0);

            final LabelItem item = new LabelItem(AppText.truncateToWidth((String) entry.get("title"),
                    UiManager.getTheme().getFont(), titleWidth), img, entry.get("stream") == null);
            if (img == UrlUtils.getLoadingImage())
                pendingIcons.put(icon, item);

            addItem(item);
        }
        repaint();
    }

    /**
     * Swaps the downloaded icon in for the entry waiting on that rms url.
     */
    public final synchronized void onImageLoaded(String rmsUrl)
    {
        if (rmsUrl == null || pendingIcons.isEmpty())
            return;

        final LabelItem item = (LabelItem) pendingIcons.get(rmsUrl);
        if (item == null)
            return;

        final Image img = UrlUtils.loadImage(rmsUrl, 0);
        if (img != null)
        {
            item.setImage(img);
            repaint();
        }
        pendingIcons.remove(rmsUrl);
    }

    public final void onItemSelected(ListItem item)
    {
        if (isInSubMenu() || entries == null || entries.isEmpty())
            return;

        final Hashtable entry = (Hashtable) entries.elementAt(getSelectedIndex());
        if (entry instanceof VideoEntry)
        {
            new SearchScreen(channel, getSelectedIndex(), this).show();
            return;
        }

        try {
            app.getChannelListScreen().reset();
            app.getChannelListScreen().show();
            app.getStreamController().requestChannel((String) entry.get("id"), null, false,
                    (String) entry.get("cpkey"));
        } catch (Exception e) {}
    }

    public final void onShow()
    {
        super.onShow();
        // Promo icons download only while this screen shows.
        app.getStreamController().processPendingQueue();
    }

    protected final void onSubMenuBack()
    {
        if (isInSubMenu())
        {
            super.onSubMenuBack();
            return;
        }

        app.getHomeScreen().show();
    }

    protected final void handleKey(int keyCode)
    {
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
        // Home lies on one side and Channels on the other, as their own onScrollEnd have it.
        if (isDown)
            app.getHomeScreen().show();
        else
            app.getChannelsScreen().show();

        super.onScrollEnd(false);
    }
}
