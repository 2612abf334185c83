/*
 * Shows one help topic picked by index from HelpScreen. Indexes 0, 6 and 7 hand off to TipsScreen,
 * FeedbackScreen or AboutScreen. Other indexes show the matching AppText entry, adding a Change
 * Encoding button for topic 2 and a Tips soft key for topics 3 and 4. enterSubMenu reads the topic
 * back from the owner to decide which URL to open. Back and the dialog button return to the owning
 * HelpScreen.
 */
package unnamed;

public final class HelpTopicScreen
        extends ItemList
        implements MenuListener, ButtonListener
{ 
    private HelpScreen owner; 
    
    private final AppMain app = 
        AppMain.getInstance();
    
    private final Button changeEncodingButton = 
            (new Button("Change Encoding"));
    
    public HelpTopicScreen(HelpScreen owner)
    {
        this.owner = owner;
        setItemListener(this);
    }
    
    /**
     * Shows a help topic, according to the specified index.
     * 
     * @param id the index of the help topic to display
     */
    public final void showTopic(final int id)
    {
        clearItems();
        
        setHeader(null, "Back");
        
        // Send feedback
        
        if (id == 6)
        { 
            new FeedbackScreen(owner, false).show();
            return;
        }
        else if (id == 7)
        {
            new AboutScreen(owner, app.getMidlet()).show();
            return;
        }
        else if (id == 0)
        {
            new TipsScreen(owner).show();
            return;
        }
        
        // id indexes both AppText.menuItems and AppText.helpTexts, so it must lie within both
        // arrays.
        setTitle(AppText.menuItems[id]);
        addItem(new CommandItem(AppText.helpTexts[id]));
        
        if (id == 2)
        {
            addItem(changeEncodingButton);
            selectItem(changeEncodingButton);
        }
        else if (id == 3 || 
            id == 4)
        {
            setHeader("Tips", "Back");
        }
        
        show();
    }
    
    //<editor-fold desc="Overriden methods">
    
    protected final void onSubMenuBack()
    {
        owner.show();
    }
    
    /**
     * Only topics 3 and 4 open a URL. super.enterSubMenu is never called, so the menu key never
     * opens a submenu here.
     */
    protected final void enterSubMenu()
    {
        final int selectedTopic = owner.getSelectedTopic();        
        
        switch (selectedTopic)
        {   
            case 3: 
                {                    
                    app.openUrl("http://site.example/wap/tips.xhtml");
                    break;
                }
            
            case 4:
                {       
                    app.openUrl(app.getStreamController().getIndexUrl());
                    break;
                }
        }
    }
    
    public final void onItemSelected(ListItem item)
    {
        if (item == changeEncodingButton)
        {
            // The encoding change is done by ContentService.clearStream; the dialog's button then
            // returns to the owner through onButton.
            app.getContentService();
            ContentService.clearStream();
            new ConfirmForm("Success!", "Video Encoding Changed!\nTry To Play " +
                                    "Video Again.", 
                    null, "Back", this, 
                                    -1).show();
        }
    }
    
    public final void onButton(int id)
    {
        owner.show();
    }
    
    public final void onAction(int action)
    {
        // do nothing...
    }
    
    //</editor-fold>    
}
