/*
 * Walks one clip through the checks before playback and then hands it to VideoLauncher. The
 * constructor defers to PermissionScreen when that screen cannot be skipped. Otherwise
 * checkDuration sends clips with a duration of 60 or more to LongClipDialog and shorter ones to
 * checkAvailability, which applies the region rule, asks for 18+ confirmation when the clip
 * carries an advisory, or reports the clip and shows an unavailable notice. The dialogs call back
 * into onAction or onButton, with action 1 for the age prompt and 2 for the notice.
 */
package unnamed;

import java.util.Hashtable;

public final class ClipPresenter implements MenuListener, ButtonListener
{
	private AppMain app = AppMain.getInstance();
	
	private final VideoEntry clip;
	private VideoList videoList;
	
	private int duration;
	private int state;
	
	public static boolean playerReady=false;
    
    /**
     * Screen to return to after a dialog. It is static, so the newest presenter's screen wins;
     * onButton falls back to the app's active screen when it is null.
     */
    public static BaseScreen listener;
    
    private final Button requestVideoButton = new Button( "My Clipora" );
    private final Button getAppButton = new Button( "Learn More" );
    private final Button detailsButton = new Button( "More details" );
    

	public ClipPresenter(final VideoEntry clip, final VideoList videoList, BaseScreen listener, final int state )
	{
		this.clip = clip;
		this.videoList = videoList;
		
		this.state = 1;
		
		clip.get("id");
		
		ClipPresenter.listener = listener;

		final PermissionScreen permissionScreen = new PermissionScreen();
		// Unless it can be skipped, PermissionScreen takes over with this object as its callback.
		if ( permissionScreen.canSkip() ) {
			switch( this.state ) {
				case 1:
					checkDuration();
					break;
			}
		} else {
			permissionScreen.start( this );
		}
		
	}

	/**
	 * Keeps the looked-up duration in the field, since launchPlayer later passes it to
	 * VideoLauncher.
	 */
	public final void checkDuration() {
		duration = app.getContentService().getDuration(clip);
		
		if(duration>=60)
		{
			new LongClipDialog(clip, duration , this).show();
		}
		else 
		{
			checkAvailability();
		}
	}
	
	public final void checkAvailability()
	{
		// A clip without an active geo restriction, or a device with no known region, counts as
		// allowed; see isAllowedInRegion.
		if(isAllowedInRegion(clip))
		{
			// Source is available in region, play it if no age confirmation required
			final UsageSettings usage = UsageSettings.getInstance(app);
			
			if ( usage.isAgeConfirmed()) {
				// Age already confirmed, play the clip
				launchPlayer();
			} else if ( hasAgeAdvisory( clip ) ) {
				// Age is not confirmed on this device, confirm it first
				new ConfirmForm("Confirm 18+", "The following content may not be suitable for all audiences.\n"+ "Please confirm your age is 18 or more to continue watching.", "Yes", "No", this, 1).show();
			} else {
				launchPlayer();
			}
		}
		else
		{
			reportContentRequest();
			
			String message = "Sorry, this video is currently unavailable in your region [Country: ";
			
			message += AppMain.getInstance().getUsageSettings().getCountry();
			message += "].\nIf we have identified your country incorrectly, you can write to us through \"Help\" - \"Contact Us\"";
			
			// Action 2 with no positive label, so only Back is offered; that leads to onButton,
			// which returns to the previous screen.
			ConfirmForm confirmForm = new ConfirmForm("Unavailable", message, null, "Back", this, 2);
			confirmForm.show();

		}

	}
	
	private final void launchPlayer()
	{
		switch( state ) {
			case 1:
				new VideoLauncher(clip, duration, app, videoList, state );
				
				break;
					
		}
	
	  }
	
	// Reports the unavailable clip together with the detected location
	private void reportContentRequest()
	{
		// Any failure while building or sending the request is swallowed, so the unavailable
		// notice is still shown afterwards.
		try {
			final ContentService service = app.getContentService();
			final StringBuffer buffer = new StringBuffer().append("Instance: ");
			service.buildEmailRequest("requests@clipora.example", "Content request",
					buffer.append(ContentService.getDeviceId()).append("Clip-Title: ").append((String) clip.get("title")).append("Clip-ID: ")
					.append((String) clip.get("id")).append("Location: ").append(app.getUsageSettings().getCountry()).append("-").append(app.getUsageSettings().getRegion())
					.append("-").append(app.getUsageSettings().getCity()).toString());
		}
		catch (Exception ex)
		{
		}
	}
	
	public final void setDuration(int duration){
		this.duration=duration;
	}
	
	public static final BaseScreen getListener()
	{
		return listener;
	}
	
	public final int getState()
	{
		return state;
	}
	
	public final void onItemSelected( final ListItem button ) {
		if ( !( button instanceof Button ) ) {
			return;
		}
	}
	
	/**
	 * Every id, including 1 and 2, returns to listener when it is set, else to the app's active
	 * screen; nothing is launched from here.
	 */
	public final void onButton( final int actionId )
	{ 
		switch ( actionId ) {
		case 1:
		case 2:
			if ( listener != null ) {
				listener.show();
				return;
			}
			app.getActiveScreen().show();
			return;
		default:
			if ( listener != null ) {
				listener.show();
				return;
			}
			app.getActiveScreen().show();
			return;
		}
	}

	/**
	 * Only action 1, the Yes of the 18+ prompt, marks age as confirmed and launches; other ids do
	 * nothing. The flag lasts only for the run, because UsageSettings does not save it.
	 */
	public final void onAction( final int actionId )
	{
		switch ( actionId ) {
		case 1:
			UsageSettings.getInstance(app).setAgeConfirmed(true);
			launchPlayer();
			break;
		}		
	}

	/**
	 * True only for the exact string "true" under "padvisory". A missing key, "false", "null",
	 * empty text or a non-string value gives false; the cast error is caught.
	 */
	private static boolean hasAgeAdvisory( final Hashtable dataItem )
	{
		try {
			final Object value = dataItem.get( "padvisory" );
			if(value == null) { return false; }
			final String advisory = (String) value;
			if ( ( advisory == null ) || advisory.equals( "null" ) || advisory.equals("false") || (advisory.length() <= 0 ) ) return false;
			
			return advisory.equals( "true" );
		} catch ( Exception ex ) {
			return false;
		}
	}
	
	/**
	 * Same rule as hasAgeAdvisory, applied to "georestrictionenabled", with "unknown" also read as
	 * false.
	 */
	private static boolean hasGeoRestriction( final Hashtable dataItem )
	{
		try {
			final Object value = dataItem.get( "georestrictionenabled" );
			if(value == null) { return false; }
			final String restriction = (String) value;
			if ( ( restriction == null ) || restriction.equals("null") || restriction.equals("false") || restriction.equals("unknown") || (restriction.length() <= 0 ) ) return false;
			
			return restriction.equals("true");

		} catch ( Exception ex ) {
			return false;
		}
	}
	
	/**
	 * With a restriction and a known region, geoallow decides when present, and geoblock is
	 * consulted only when geoallow is absent; matching is an upper-cased substring search.
	 * Example: region "de" with geoallow "FR,DE" finds "DE" and allows the clip. With geoallow
	 * absent and geoblock "DE", the clip is refused. With neither list, it is allowed.
	 */
	public static final boolean isAllowedInRegion(final Hashtable clip)
	{
		//assume allowed by default
		boolean allowed = true;

		if (hasGeoRestriction(clip)) {
			// Fetch region from device, could be unknown/null as well
			final String currentRegion = AppMain.getInstance().getUsageSettings().getRegion();
			if ((currentRegion != null) && !currentRegion.equalsIgnoreCase("null") && !currentRegion.equalsIgnoreCase("unknown")) {
				allowed = false;
				final String compareRegion = currentRegion.toUpperCase();

				// Check if the region is in allowed list
				final Object tmpAllowedRegions = clip.get("geoallow");
				if (tmpAllowedRegions != null) {
					final String allowedRegions = ((String) tmpAllowedRegions).toUpperCase();
					if ((allowedRegions != null) && (allowedRegions.indexOf(compareRegion) != -1)) {
						allowed = true;
					}
				} else {
					// Check if region is in the denied list
					allowed = true;
					final Object tmpDeniedRegions = clip.get("geoblock");
					if (tmpDeniedRegions != null) {
						final String deniedRegions = ((String) tmpDeniedRegions).toUpperCase();
						if ((deniedRegions != null) && (deniedRegions.indexOf(compareRegion) != -1)) {
							allowed = false;
						}
					}
				}
			}
		}
		return allowed;
	}

}
