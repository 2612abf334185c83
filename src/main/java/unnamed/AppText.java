/*
 * Supplies the app's user-facing text and two display helpers. Each message is built once, at
 * class load, around appName, which is read from the running MIDlet's "MIDlet-Name" property.
 * AppMain must therefore already hold its MIDlet before any member of this class is first touched.
 * formatDuration turns a duration string into "Xhr Ymin", "Xmin Ysec" or "m:ss" text, and
 * truncateToWidth shortens text to fit a pixel width for a given font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class AppText {
	// Player notices
	public static final String appName = AppMain.getInstance().getMidlet().getAppProperty("MIDlet-Name");
	private static final String accessSettingsMessage = new StringBuffer().append(appName).append(" requires access settings to be adjusted to play video.").toString();
	public static final String videoRetryMessage = new StringBuffer().append("Could not play video. \n\n").append(appName).append(" will now retry with alternate settings.").toString();
	
	
	// Access prompts
	public static final String internetAccessMessage  = 
    	new StringBuffer().append(appName)
    					  .append(" requires to access the internet to stream videos.")
    					  .append("\n\nPlease exit and restart the application. ")
	                      .append("Select \"allow\" when prompted on internet access, ")
	                      .append("or modify the application access settings to always allow ").append(appName)
	                      .append(" to connect to the internet.")
	                      .toString();
	
	public static final String dataAccessMessage = 
			new StringBuffer().append("Please change the \"read user data\" and \"edit user data\" data access settings for ").append(appName).append(" to \"always allow\". ")
					  .append("Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.").toString();
	
	
	// About
	public static final String versionLabel = new StringBuffer().append(appName).append("\nVersion ").toString();
	
	
	// Feedback
	public static final String feedbackPrompt = new StringBuffer().append("How do you like ").append(appName). append("?\nTell us about it!").toString();
	
	// Permissions
	private static final String permissionIntro = new StringBuffer().append("\n").append(appName). append(" needs data access permissions to avoid interruptions to your experience.").toString();
	private static final String permissionNoScroll  = new StringBuffer().append("Please change the \"read user data\" and \"edit user data\" data access settings for ").append(appName).append(" to \"always allow\". ")
					  .append("Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.").toString();
	
	public static final String dataAccessTipsMessage = new StringBuffer().append("Please change the \"read user data\" and \"edit user data\" data access settings for ").append(appName).append(" to \"always allow\". ")
			  .append("\n\nSelect 'More' to read detailed instructions.\n").toString();
	
	// Support/Help
	public static final String[] menuItems = { 
			"No Audio","Finding Videos","No Video","Networking","Prompts/Alerts","Navigation & Controls",
			"Contact Us","About"
	};

	/**
	 * Help bodies paired with menuItems by position. The fifth is the only entry built from
	 * appName, so its wording follows the MIDlet name, while the last two are one-line texts.
	 */
	public static final String[] helpTexts = {
			"Please check that the phone is not in \"SILENT MODE\".\n" +
			"Profile settings should have \"Application Audio\" or \"Warning Tones\" set to \"ON\".\n" +
			"Media Player on phone should have volume at maximum.",
	
			"Videos are organized under various channel categories/genres. Select a channel of interest to see lists of videos within that category.\n" +
			"Content under each each channel is refreshed often to provide access to the latest and best videos!\n" + 
			"Stay tuned!",

			"In case of no video (Error or only audio) post buffering to 100%, press \"Change Encoding\" button below & try again.\n",
			
			"Please verify that the \"Internet Settings\" or \"Access Point Settings\" on your phone are set correctly to access the network.\n" +
			"Select 'Tips' to read detailed instructions.\n",
			new StringBuffer().append("Please change the \"read user data\" and \"edit user data\" data access settings for ").append(appName).append(" to \"always allow\". ")
			.append("\nSelect 'Tips' to read detailed instructions.\n").toString(),
			
			"Use Left/Right /Top/Bottom arrow keys for navigation. Pressing Middle Key [Select/OK] will always open the selected item. " +
			"Pressing \"Back\" command lets you back to previous screen.\n" +
			"Press any key on Player to see the available commands, use Left/Right to navigate on various player buttons. Use Middle Key for action.",
			
			"Contact Us",
			"About Clipora"
	};
		
	
	// Sharing Messages
	public static final String shareMessage  =
		new StringBuffer().append(" has shared ").append(appName) .append(" with you").toString();

	/**
	 * Begins with a space and ends with " Visit ", and downloadMessage begins with " to download",
	 * so each is a fragment that reads as a sentence only with other text placed before or after
	 * it.
	 */
	public static final String inviteMessage  = new StringBuffer()
		.append(" wants you to try out ").append(appName).append("!")
		.append(" Visit ").toString();

	public static final String downloadMessage  = new StringBuffer()
	.append(" to download ").append(appName)
	.append(" and enjoy watching premium video content on your phone!").toString();
	
	private static final String instructionsMessage =	new StringBuffer().append("Do you want to watch a video about how to use ").append(appName).append("?").toString();								   
	
	public static final String exitConfirmMessage = new StringBuffer().append("Are you sure you want to exit ").append(appName).append("?").toString();
	
	// Video duration formatting, either as "Xhr Ymin" / "Xmin Ysec" or as "m:ss"
	public static final String formatDuration(String duration, boolean fullString) {
		// Stays null for null or empty input and for any exception thrown below, so callers must
		// be ready for a null result.
		String formatted = null;
		
		if (duration == null || duration.length() <= 0) {
			return formatted;
		}
		
		try {
			// Without a comma, lastIndexOf returns -1, so sec below takes the whole string.
			int len = duration.length();

			int min = len / 3;

			// Seconds are taken from the part after the last comma
			String sec = duration.substring(duration.lastIndexOf(',') + 1);
			
			if (fullString) {
				// Hour form: seconds are dropped, except that "60" adds one minute before the
				// split. For example, min 74 with sec "60" becomes 75 and is shown as "1hr 15min".
				if (min >= 60) {
					
					if (sec.equals("60")) {
						min++;
					}

					int hr = min / 60;
					min = min % 60;

					formatted = hr + "hr " + min+"min";
				} else {
					
					// Below an hour, "60" seconds also become one more minute and the seconds part
					// is left out: min 4 with sec "60" gives "5min", while sec "30" gives "4min
					// 30sec".
					if (sec.equals("60")) {
						min++;
						formatted = min+"min";
					} else {
						formatted = min + "min " + sec+"sec";
					}
				}
			} else {
				if (sec.length() <= 1) {
					// one digit seconds are padded, e.g. 7 becomes 07
					sec = "0" + sec;
					formatted = min + ":" + sec;
				} else {

					// Short form: sec "60" carries into the minute, so min 4 with "60" gives
					// "5:00"; any other seconds text of two or more characters passes through
					// unchanged.
					if (sec.equals("60")) {
						min++;
						formatted = min + ":" + "00";
					} else {
						formatted = min + ":" + sec;
					}
				}
			}
		} catch (Exception ex) {
			formatted = null;
		}

		return formatted;
	}
	
	/**
	 * Returns value unchanged when it is narrower than maxWidth. Otherwise it returns the longest
	 * prefix that fits beside a reserve of four dot widths, followed by "..". Null or empty input
	 * gives ".." alone. Example: with dots 3 px wide, letters 10 px wide and maxWidth 50, the
	 * reserve is 12 px. "abcdef" is 60 px wide, so the loop stops at cLen 4 because 40 + 12 > 50,
	 * and the result is "abc..". A text exactly maxWidth wide takes the loop, because the first
	 * test is strict.
	 */
	public static final String truncateToWidth( String value, Font font, int maxWidth ) {
        String s = null;

        if ( ( value != null) && ( value.length() > 0 ) ) {
            char[] valueChars = value.toCharArray();
            int length = value.length();

            if ( font.charsWidth( valueChars, 0, length ) < maxWidth ) {
                s = value;
            } else {
                int dotWidth = font.charWidth( '.' );
                // room reserved for the trailing dots
                int trailingDotWidth = dotWidth << 2;

                int cLen = 1;

                // Keeps the longest prefix whose width plus the reserve stays within maxWidth. If even
                // the first character passes, the result is just "..".
                while ( cLen <= length ) {
                    int c1Len = cLen - 1;
                    if ( font.charsWidth( valueChars, 0, cLen ) + trailingDotWidth > maxWidth ) {
                        s = new StringBuffer().append( new String( valueChars, 0, c1Len ) ).append( ".." ).toString();
                        break;
                    }
                    cLen++;
                }

                // Reached only when the whole text plus the reserve stays within maxWidth. The full
                // text is then returned.
                if ( s == null ) {
                    s = value;
                }
            }
        } else {
            s = "..";
        }
        return s;
    }

}
