package unnamed;

/**
 * Opens the screen of the pop-up menu entry chosen on a list.
 */
public final class MenuHandler implements EntryListener
{
    private final AppMain app;
    private final ItemList list;

    public MenuHandler(AppMain app, ItemList list)
    {
        this.app = app;
        this.list = list;
    }

    public final void onEntryActivated(MenuEntry entry)
    {
        // Entries are AppMain's own, so they are matched by identity. The share and exit screens
        // show themselves.
        if (entry == app.homeItem)
            app.getHomeScreen().show();
        else if (entry == app.channelsItem)
            app.getChannelsScreen().show();
        else if (entry == app.helpItem)
            new HelpScreen(list).show();
        else if (entry == app.shareItem)
            new RecommendScreen(list);
        else if (entry == app.exitItem)
            new ConfirmExitScreen();
    }
}
