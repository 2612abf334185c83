package unnamed;

/**
 * Help menu listing AppText.menuItems. Selecting an entry opens that topic through
 * HelpTopicScreen.
 */
public final class HelpScreen   
    extends ItemList 
    implements MenuListener
{
    private BaseScreen previous;
    private HelpTopicScreen 
            topicHandler;
    
    /**
     * When true, Back shows ClipPresenter's listener and processes the stream controller's pending
     * queue instead of the previous screen. The flag is cleared when used this way.
     */
    public static boolean encodingChanged = false;
    
    private int selectedTopic;
        
    public HelpScreen(BaseScreen previous)
    {              
        // Opening help from help keeps the earlier previous screen, so Back never lands on another
        // HelpScreen.
        if (previous == null || 
            !(previous instanceof HelpScreen))        
            this.previous = previous;
        else
        {
            this.previous = 
              ((HelpScreen) previous).previous;
        }
        
        topicHandler = new HelpTopicScreen(this);
        
        setTitle("Help");
        AppMain.getInstance().showMenu(this);
        setHeader("Menu", "Back");        
        
        final String[] cmdList = AppText.menuItems;
        
        for (int i = 0, s = cmdList.length; 
                i < s; i++)
        {
            addItem(new LabelItem(cmdList[i], null));
        }
        
        Theme.showMessage(null);
        setItemListener(this);
    }
        
    protected final void onSubMenuBack()
    {        
        if (isInSubMenu())
        {
            super.onSubMenuBack();
            return;
        }
        
        Theme.showMessage(null);
        
        if (encodingChanged)
        {            
            encodingChanged = false;
            ClipPresenter.getListener().show();
            AppMain.getInstance().getStreamController().processPendingQueue();
            return;
        }
        
        if (previous != null)
            previous.show();
    }
    
    //<editor-fold desc="Overridden methods & event handlers">
    
    public final void onItemSelected(ListItem item)
    {
        // Stored so HelpTopicScreen can read the topic back through getSelectedTopic.
        selectedTopic = getSelectedIndex();
        topicHandler.showTopic(selectedTopic);
    }
    
    /**
     * Returns the index of the last selected help topic.
     */
    public final int getSelectedTopic()
    {
        return selectedTopic;
    }
        
    //</editor-fold>    
}
