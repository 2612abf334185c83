package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The clip screen: title, thumbnail, duration and description of one clip of a list. Play starts
 * the clip through ClipPresenter, and Back returns to the screen it was opened from.
 */
public final class SearchScreen extends ItemList implements MenuListener
{
    private final VideoList list;
    private final int index;
    private final BaseScreen parent;
    private final VideoEntry clip;
    private final Button playButton = new Button("Play");

    public SearchScreen(VideoList list, int index, BaseScreen parent)
    {
        this.list = list;
        this.index = index;
        this.parent = parent;
        clip = (VideoEntry) list.getItems().elementAt(index);

        setTitle(AppText.truncateToWidth((String) clip.get("title"),
                UiManager.getTheme().getFont(), UiManager.getScreenWidth() - 10));
        setHeader(null, "Back");

        // The home thumbnail when it is cached, else the list's icon (an app preview on the promo
        // screen) or its placeholder.
        final String thumb = (String) clip.get("thumb");
        Image img = UrlUtils.loadImage(UrlUtils.buildRmsUrl(thumb, 1), 1);
        if (img == UrlUtils.getLargeLoadingImage())
            img = UrlUtils.loadImage(UrlUtils.buildRmsUrl(thumb, parent instanceof PromoScreen ? 2 : 0), 0);
        addItem(new ImageItem(img, 1));

        final CommandItem titleItem = new CommandItem((String) clip.get("title"));
        titleItem.setStyle(1);
        addItem(titleItem);

        final String duration = AppText.formatDuration((String) clip.get("durs"), true);
        if (duration != null)
            addItem(new CommandItem("Duration: " + duration));

        final String des = (String) clip.get("des");
        if (des != null && des.length() > 0)
            addItem(new CommandItem(des));

        addItem(playButton);
        selectItem(playButton);
        setItemListener(this);
    }

    public final void onItemSelected(ListItem item)
    {
        if (item != playButton)
            return;

        AppMain.getInstance().getStreamController().setCurrentIndex(index);
        new ClipPresenter(clip, list, this, 1);
    }

    protected final void onSubMenuBack()
    {
        parent.show();
    }
}
