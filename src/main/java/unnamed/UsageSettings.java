/*
 * Holds the app's usage settings in one lazily created instance. Usage count, terms acceptance and
 * video encoding are saved to and loaded from the "appusage" store. Country, region, city, age
 * confirmation, feedback and limit live only in memory and start empty or at their defaults on
 * each run.
 */
package unnamed;

public final class UsageSettings
{
	private static UsageSettings instance;
	
	private final SettingsStore store;
	private AppMain app;
	
	private boolean tncAccepted;
	private int usageCount;
	private byte videoEncoding;
	
	private String country;
	private String region;
	private String city;
	
	private boolean ageConfirmed;
	private int limit = 5;
	
	private boolean feedbackGiven;
	
	private UsageSettings( final AppMain app )
	{
		store = new SettingsStore();
		this.app = app;
	}
	
	/**
	 * The app argument is used only by the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static final UsageSettings getInstance( final AppMain app )
	{
		if ( instance == null ) {
			instance = new UsageSettings( app );
		}
		
		return instance;
	}
	
	public final void load()
	{
		final String usage = "UsageCount";
		final String tnc = "Tnc";
		final String videoEncode = "VideoEncoding";
		
		// Reads run in order, and the first exception, such as from a number that fails to parse,
		// skips the rest and leaves those fields as they were.
		try {
				store.open( "appusage" );
				usageCount = Integer.parseInt( store.read( usage ) );
				final String accept = store.read(tnc);
				if ( accept.equalsIgnoreCase( "true" ) ) {
					tncAccepted = true;
				} else {
					tncAccepted = false;
				}
				videoEncoding = Byte.parseByte( store.read( videoEncode ) );
		} catch (Exception ex) { }
	}
	
	public final boolean isAgeConfirmed() {
		return ageConfirmed;
	}
	
	public final void setAgeConfirmed(boolean value) {
		ageConfirmed = value;
	}
	
	public final void setFeedbackGiven( final boolean value )
	{
		feedbackGiven = value;
	}
	
	public final boolean isFeedbackGiven()
	{
		return feedbackGiven;
	}
	
	public final void incrementUsage()
	{
		usageCount ++;
		
		save();
	}
	
	public final boolean isTncAccepted()
	{
		return tncAccepted;
	}
	
	/**
	 * Marks the terms accepted, resets the usage count to 0 and saves all three stored values.
	 */
	public final void acceptTnc( final boolean checkAndSend )
	{
		tncAccepted = true;
		
			usageCount = 0;
			
			app.getMidlet().getAppProperty( "MIDlet-Version" );
		
		save();
	}
	
	public final String getCountry()
	{
		return country;
	}
	
	public final void setCountry( final String value )
	{
		country = value;
	}
	
	public final String getRegion()
	{
		return region;
	}
	
	public final void setRegion( final String value )
	{
		region = value;
	}
	
	public final String getCity()
	{
		return city;
	}
	
	public final void setCity( final String value )
	{
		city = value;
	}
	
	public final void setLimit( final int limitValue )
	{
		limit = limitValue;
	}
	
	public final int getLimit()
	{
		return limit;
	}
	
	/**
	 * Writes all three keys on every call; any store failure is ignored.
	 */
	private void save()
	{
		final String usage = "UsageCount";
		final String tnc = "Tnc";
		final String videoEncode = "VideoEncoding";
		
		try {
			store.open( "appusage" );
			store.write( usage, Integer.toString( usageCount ) );
			store.write( tnc, new Boolean( tncAccepted ).toString() );
			store.write( videoEncode, new Byte( videoEncoding ).toString() );
		} catch ( Exception ex ) { }
	}
	
}
