package unnamed;

import javax.microedition.lcdui.Image;

public final class MyPageScreen extends ItemList implements MenuListener, ButtonListener
{
    private final Image[] images = new Image[4];
    private final CommandItem hiText = new CommandItem("Hi, Tessera Friend!", 1);
    private final CommandItem comingSoonText = new CommandItem("\n" + "Coming soon..." + "\n", 1);
    private boolean imagesLoaded = false;
    private final AppMain app =  AppMain.getInstance();
    
    /**
     * loadImages must run before the ImageItem is built, since it fills images[0]. If loading
     * fails the item gets null.
     */
    public MyPageScreen() {
        // Setup
        setTitle("My Tessera");
        app.showMenu( this );
        setHeader( "Menu", "Back" );
        setHeaderVisible( true );
        
        // Images
        loadImages();
        addItem( new ImageItem(images[0], 1) );
        hiText.setAlignment(1);
        addItem( hiText );
        addItem( new BlankItem() );
        comingSoonText.setAlignment(1);
        addItem( comingSoonText );
        
        // Menu listener
        setItemListener( this );
    }
    
    /**
     * Loads images for this screen
     */ 
    private final void loadImages()
    {
    	if( imagesLoaded )
    		return;
    	
        try
        {
            UrlUtils.getMenuResourcePath();
            images[0] = Image.createImage("/myjigsee.png");
            
        }
        catch( Exception e )
        {
        }
        // Set even after a failed load, so the image is never retried.
        imagesLoaded = true;
    }
    
    public final void onItemSelected( ListItem item )
    {
        if( isInSubMenu() )
        return;
    }
    
    protected final void onSubMenuBack()
    {
        if( isInSubMenu() )
        {
            super.onSubMenuBack();
            return;
        }
        // Back to home screen
        app.getHomeScreen().show();
    }
    
    protected final void handleKey( int keyCode )
    {
        // Outside the submenu these codes navigate away. FIRE only resets the labels and still
        // reaches Item.
        if( keyCode == UiManager.KEY_RIGHT && !isInSubMenu() )
        {
            onScrollEnd( true );
            return;
        }
        else if( keyCode == UiManager.KEY_LEFT && !isInSubMenu() )
        {
            onScrollEnd( false );
            return;
        }
        else if( keyCode == UiManager.KEY_FIRE )
        {
            // force
            setHeader( "Menu", "Back" );
        }
        super.handleKey( keyCode );
    }
    
    /**
     * A dialog answer simply shows this screen again.
     */
    public final void onButton( int id )
    {
        show();

    }
    public final void onAction( int action )
    {
    }
    
    
    protected final void onRelease(int x, int y)
    {
        super.onRelease( x, y );
        if( isInSubMenu() )
            setHeader( null, "Cancel" );
        else
            setHeader( "Menu", "Back" );
    }
    
    protected final void onScrollEnd(boolean top)
    {
      // Top returns home. The other end opens the promo screen when the promo is active, otherwise channels.
      if( top )
         app.getHomeScreen().show();
      else if( app.getStreamController().getPromoActive() )
          app.getPromoScreen().show();
      else
          app.getChannelsScreen().show();
      super.onScrollEnd(false);
    }
}
