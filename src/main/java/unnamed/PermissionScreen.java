package unnamed;

/**
 * Screen explaining data access before play. Offers to open the settings
 * and continues through the callback when "Play" is selected.
 */
public final class PermissionScreen extends ItemList implements MenuListener
{
	private AppMain app = AppMain.getInstance();
	/**
	 * File read and write permissions checked by canSkip.
	 */
	private String[] permissions = {
			"javax.microedition.io.Connector.file.read",
			"javax.microedition.io.Connector.file.write"
	};

	private CommandItem infoText;
	private Button playButton;
	private ClipPresenter callback;
	
	/**
	 * Starts activity, entry point for this screen.
	 */
	public final void start( ClipPresenter callback )
	{
		// Must be set before Play can be chosen, since onItemSelected dereferences it.
		this.callback = callback;
		
		setHeader("More", "Exit");
		setTitle("Permission Settings");
	
		// calculate size of all elements
		Theme ui = Theme.getTheme();
		
		// tip text
		infoText = new CommandItem(AppText.dataAccessTipsMessage);
		int textHeight = infoText.computeSize(ui, getContentWidth(),
				ui.getFont().getHeight())[1];
		
		// play button
		playButton = new Button("Play");
		int buttonHeight = playButton.computeSize(ui, getContentWidth(),
				ui.getFont().getHeight())[1];
		
		// now calc distances based on remaining free space
		int totalHeight = textHeight + buttonHeight;
		int freeSpace = getContentHeight() - totalHeight;
		
		// Example: content height 300 with two 60 pixel items leaves 180, so offVert is 60 and
		// each spacer is 30.
		int offVert = freeSpace / 3;
		
		// update
		clearItems();
		addItem(new Spacer(offVert - textHeight/2));
		addItem(infoText);
		addItem(new Spacer(offVert - buttonHeight/2));
		addItem(playButton);
		setItemListener( this );
		
		show();
	}
	
    protected final void onSubMenuBack()
    {
        // confirm exit
        ConfirmExitScreen confirmScreen = new ConfirmExitScreen();
        confirmScreen.show();
    }
    
	/**
	 * Entering the submenu opens the settings URL instead of showing a menu.
	 */
	protected final void enterSubMenu()
	{
		String settings = app.getStreamController().getIndexUrl();
		app.openUrl(settings);
	}
	
    public final void onItemSelected( ListItem item )
    {
        if( getItem(getSelectedIndex()) == playButton )
        {
        	// continue
        	callback.checkDuration();
        }
    }
	
	/**
	 * Returns true when this screen can be skipped, false when a file
	 * permission is denied or not yet granted.
	 */
	public final boolean canSkip()
	{
		// True means skip. Permissions are checked only when the service is available or enabled;
		// otherwise the screen is always skipped.
		UtilsService util = (UtilsService)
			ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()");
		
		if( util.hasFileConnectionApi() || util.hasPrivateFileDir() )
		{
			// check if we have edition tag
			app.getContentService();
			String edition;
			// These are substring matches, and "null" and "unknown" match in any case.
			if( (edition = ContentService.getEditionTag()) != null &&
				(	edition.indexOf("Series_40.6th.1") != -1 ||
					edition.indexOf("Series_60.3rd.2") != -1 ||
					edition.toLowerCase().indexOf("null") != -1 ||
					edition.toLowerCase().indexOf("unknown") != -1	)
				)
			{
				// skip screen on these platforms
				return true;
			}
			
			app.getContentService();
			// Storage type 2 also skips the screen.
			if( ContentService.getStorageType() == 2 )
				return true;
			
			String platform;
		    
            // JP-7 and JP-8 platforms skip the permission check
            if	((platform = System.getProperty("com.sonyericsson.java.platform")) == null ||
            	!platform.startsWith("JP-7"))
            {
            	if( (platform = System.getProperty("com.sonyericsson.java.platform")) != null &&
            		platform.startsWith("JP-8"))
            	{
            		return true;
            	}
            	
            	for( int i = 0; i < permissions.length; i++ )
                {
            		// A result of 0 or -1 for either permission shows the screen. Any other result
            		// continues the loop.
            		if( app.getMidlet().checkPermission(permissions[i]) == 0 ||
            			app.getMidlet().checkPermission(permissions[i]) == -1)
            			return false;
                }
            }
			
			return true;
		}
		
		return true;
	}

}
