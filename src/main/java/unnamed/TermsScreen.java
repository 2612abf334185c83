/*
 * Presents the terms of service and the welcome step that follows acceptance. Back (Decline) opens
 * a confirmation form with this screen as its listener. That form's Yes reaches onAction, which
 * starts the app's background load, and its No reaches onButton, which shows the terms again.
 * Select (Accept) replaces the list with a welcome page that offers an audio test. Picking from
 * that page records acceptance and goes either home or to TipsScreen.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public final class TermsScreen extends ItemList implements MenuListener, ButtonListener {
	private final Button yesCommand;
	private final Button noCommand;

	public TermsScreen() {
		noCommand = new Button("No");
		yesCommand = new Button("Yes");
		
		
		setTitle("Terms of Service");

		setHeader("Accept","Decline");
		
		Theme.showMessage( "Welcome!" );
		
		String termsUrl = null;
	    // The Minezo-App-TnC application property, when present, replaces the built-in terms
	    // address in the text.
	    if ((termsUrl = AppMain.getInstance().getMidlet().getAppProperty("Minezo-App-TnC")) != null) {
	    	
	    	termsUrl = "Please read the service agreement provided on our website at \n" +
	    					termsUrl + "\n" +
	    					"By clicking on accept, you declare that you have read the document and agree to be bound by the terms specified in it.";
			}
		
		else {
			termsUrl = "Please read the service agreement provided on our website at \n" +
			"www.clipora.example/terms.html" + "\n" +
			"By clicking on accept, you declare that you have read the document and agree to be bound by the terms specified in it.";
		}
	    
	    addItem( new CommandItem( termsUrl ) );

	}
	
	// Asks for confirmation before declining the terms
	protected final void onSubMenuBack()
	{
		// ConfirmForm(0) starts empty, so the title, message, header and listener are set here
		// before show; without the listener, its actions do nothing.
		final ConfirmForm f = new ConfirmForm( 0 );
		f.setTitle( "Confirm?" );		
		f.addItem( new CommandItem( "Are you sure you want to decline?\nDeclining will exit the application.", Item.HYPERLINK ) );	
        f.setHeader( "Yes", "No" );
        
        f.setListener( this );
        f.show();
	}


    protected final void enterSubMenu() {
    	clearItems();
    	setTitle("Welcome!");
    	setHeader(null, null);
    	
    	Theme.showMessage( "Welcome!" );
    	
		final Image image;
		image = UrlUtils.loadScreenImage( "/logo.png", true );
		if(image != null) addItem( new ImageItem( image, Item.HYPERLINK ) );
		
        addItem( new CommandItem( "You're New!", Item.HYPERLINK ) );
        addItem( new CommandItem( "Do you want to test your phone's Audio?", Item.HYPERLINK ) );
        addItem( yesCommand );
        addItem( noCommand );
    	
    	setItemListener( this );
    }
  
  public final void onItemSelected( final ListItem cmd )
  {
	final AppMain main = AppMain.getInstance();
				// Acceptance is recorded for any selected item, including the logo and text rows,
				// and this resets the usage count; only yes and no then navigate.
				main.getUsageSettings().acceptTnc(true);
	        if ( cmd == noCommand )
	        {
	        	main.showHome();
	        }
	        else if( cmd == yesCommand )
	        {
	        	createTipsScreen( true );
	        }
  }

	private void createTipsScreen(boolean startTest) {
		TipsScreen tipsScreen = new TipsScreen( this, startTest );
		tipsScreen.show();

	}
	
	public final void onAction( final int actionId )
	{
		AppMain.getInstance().startBackgroundLoad();
	}
	
	public final void onButton( final int actionId )
	{
		show();
	}
  
  }
