package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size class, image URL mapping and number glyph rendering. All state is static and filled
 * lazily on first use, and nothing is recomputed afterwards.
 */
public final class UrlUtils
{
	/**
	 * Once set, detectScreenSize keeps returning the first result, so a later rotation changes
	 * neither the size class nor the thumbnail sizes derived from it.
	 */
	private static boolean sizeResolved = false;
	private static String screenSize = "240x320";
	
	private static Image loadingImage;
	private static Image loadingImageLarge;
	
	public static final String getMenuResourcePath()
	{
		// Only the two small size classes use "/s_menu". Both large classes, portrait and
		// landscape, get "/l_menu".
		return (detectScreenSize().equalsIgnoreCase("128x160") || detectScreenSize().equalsIgnoreCase("176x220")) ? "/s_menu" : "/l_menu";
	}
	
	/**
	 * Detected screen size is 240x320 OR 320x240 OR 176x220 OR 128x160
	 */
	public static final String detectScreenSize()
	{
		// A square screen counts as portrait. Examples: 240x320 gives "240x320", 320x240 gives
		// "320x240", 176x208 gives "176x220" and 128x128 gives "128x160".
		if( sizeResolved )
			return screenSize;
		
		// screen dimensions
		final int screenWidth = UiManager.getScreenWidth();
		final int screenHeight = UiManager.getScreenHeight();
			
		// check orientation, i.e. portrait or landscape
		boolean landscape = screenWidth > screenHeight;
		
		// set size class based on dimensions
		if( landscape )
		{
			// check screen height
			if(screenHeight < 208 )
				screenSize = "128x160";
			else if( screenHeight < 240 )
				screenSize = "176x220";
			else if( screenHeight >= 240 )
				screenSize = "320x240";
			else
				screenSize = "240x320";	
		}
		else // portrait
		{
			// check screen width
			if( screenWidth< 176)
				screenSize = "128x160";
			else if( screenWidth < 240)
				screenSize = "176x220";
			else
				screenSize = "240x320";
		}
		
		sizeResolved = true;
		return screenSize;
	}
	
	/**
	 * Builds RMS URL based on given HTTP URL
	 * @param url - HTTP url to build from
	 * @param imageType - 1 for thumbnails, 2 for app previews, otherwise icon
	 * @return RMS url
	 */
	public static final String buildRmsUrl(String url, int imageType)
	{
		if( null != url && url.startsWith("res://") )
			return url;
		
		try
		{
			// strip last path segment off
			url = url.substring(0, url.lastIndexOf('/'));
			// strip everything before last slash
			url = url.substring(url.lastIndexOf('/')+1);
		} catch (Exception e) {
			// leave as-is
		}
		
		// Sizes must be loaded first, otherwise thumbSize and iconSize are still null here.
		initSizes();
		if( imageType == 1 )
		{
			return "rms://" + url + "_" + thumbSize;
		}
		else if( imageType == 2 )
		{
			// App previews use the icon size but carry an "apppr-" marker, so their key differs
			// from the plain icon key.
			return "rms://" + url + "_" + "apppr-" + iconSize;
		}
		else
		{
			return "rms://" + url + "_" + iconSize;
		}
	}
	
	/**
	 * Returns size folder part for given imageType
	 * @param imageType - 1 for thumbnails, otherwise icon
	 */
	public static final String getSizeFolder(byte imageType)
	{
		// Only 1 selects the thumbnail size. Type 2 and every other value map to the icon size.
		initSizes();
		
		if( imageType == 1 )
		{
			return thumbSize;
		}
		else if( imageType == 2 )
		{
			return iconSize;
		}
		else
		{
			return iconSize;
		}
	}
	
	/**
	 * 
	 * Loads image for given URL. Image may be loaded from jar
	 * or from rms store.
	 * Returns image for given URL, a loading image, or null.
	 * 
	 * URL formats:
	 * 	res://image.png - loads from jar
	 * 	rms://... - loads from rms
	 * 	http://... - loads from rms
	 * 
	 * @param imageUrl - URL to fetch image from
	 * @param imageType - 1 for thumbnails, otherwise icon
	 */
	public static final Image loadImage(final String imageUrl, final int imageType)
	{
		if( imageUrl == null )
			return null;

		if( imageUrl.startsWith("res://") )
		{
			// resource, keeping the leading slash
			final String resPath = imageUrl.substring(5);
			return loadResourceImage(resPath);
		}
		
		if( imageUrl.startsWith("rms://") )
		{
			// RMS store
			return loadRmsImage(imageUrl, imageType);
		}
		
		if( imageUrl.startsWith("http://") )
		{
			return loadRmsImage(imageUrl, imageType);
		}

		return null;
	}

	/**
	 * Any missing or undecodable resource falls back to the small loading image, which may itself
	 * be null.
	 */
	private static Image loadResourceImage( final String resPath )
	{
	    try
	    {
	        return Image.createImage(resPath);

	    } catch (Exception e)
	    {
	        return getLoadingImage();
	    }
	}
	
	/**
	 * Lookup order for "/splash.png" on a 240x320 screen: "/240x320/splash.png", then
	 * "//splash.png", then "/splash.png", then the small loading image.
	 */
	public static final Image loadScreenImage(final String relPath, boolean density)
	{
		try
		{
	    	return Image.createImage("/" + detectScreenSize() + relPath);
		} 
		catch (Exception e) 
		{
			try
			{
				// failed, try regular
				return Image.createImage("/" + relPath);
			}
			catch (Exception e2)
			{
			    return loadResourceImage(relPath);
			}
		}
	}	
	
	/**
	 * Loaded once and cached. A failed load leaves it null, so the next call tries again.
	 */
	public static Image getLoadingImage()
	{
		if( loadingImage == null )
		{
			try
			{
				loadingImage = Image.createImage("/loading.png");
			} catch (Exception e)
			{
			}
		}
		return loadingImage;
	}

	/**
	 * HomeScreen detects pending thumbnails by reference against this cached instance, so it must
	 * stay a single shared object once loaded.
	 */
	public static Image getLargeLoadingImage()
	{
		if( loadingImageLarge == null )
		{
			try
			{
				loadingImageLarge = Image.createImage("/Lloading.png");
			} catch (Exception e)
			{
			}
		}
		return loadingImageLarge;		
	}
	
	private static Image loadRmsImage( final String imageUrl, final int imageType )
	{
		UtilsService utils = (UtilsService) ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()");
		CacheStorage cache = utils.getCacheStorage();
		
		// check if in RMS
		if( !cache.exists("rms://" + imageUrl) && !cache.exists(imageUrl) )
		{
			// nope, not there. return default "loading" image
			try
			{
				if( imageType == 1 )
					return getLargeLoadingImage();
				else
					return getLoadingImage();
			} catch (Exception e)
			{
				return null;
			}
		}
		
		Image image = null;
		byte[] data = null;
		try
		{
		    // read from RMS
	        String url  = null;
	        if( imageUrl.startsWith("rms://") )
	            url = imageUrl;
	        else
	            url = "rms://" + imageUrl;
            
	        data = cache.read(url);
			image = Image.createImage(new ByteArrayInputStream(data));
		} catch (Exception e)
		{
		    try
            {
                // failed, return default "loading" image
                if( imageType == 1 )
                    return getLargeLoadingImage();
                else
                    return getLoadingImage();
            } catch (Exception e2)
            {
            }
		}
		finally
		{
			// Runs after every read attempt, including the failure path that returns a
			// placeholder.
			cache.close();
		}
			
		return image;
	}
	
	private static String thumbSize;
	private static String iconSize;
	private static boolean sizesLoaded;

	private static void initSizes()
	{
		if( sizesLoaded )
			return;
		
		// Index roles: 0 is the thumb for 240x320, 1 for 320x240, 2 for 128x160 and the fallback,
		// 3 for 176x220, and 4 is the icon size for every class.
		final String[] sizes = new String[5];
		AppMain.getInstance().getContentService();
		ContentService.getThumbSizes().copyInto(sizes);
		
		// default sizes
		if( sizes[4] == null )
		{
			sizes[0] = "220x78";
			sizes[1] = "300x70";
			sizes[2] = "116x32";
			sizes[3] = "162x56";
			sizes[4] = "55x40";
		}
		
		thumbSize = sizes[2];
		iconSize = sizes[4];
		
		// set specific sizes based on screen size
		String size = detectScreenSize();
		// This is a reference comparison. It matches because detectScreenSize only stores these
		// same literals, which the language interns. A size string built at runtime would match
		// none and keep sizes[2] and sizes[4].
		if( size == "240x320" )
		{
			thumbSize = sizes[0];
			iconSize = sizes[4];
		}
		else if( size == "320x240" )
		{
			thumbSize = sizes[1];
			iconSize = sizes[4];
		}
		else if( size == "176x220" )
		{
			thumbSize = sizes[3];
			iconSize = sizes[4];
		}
		else if( size == "128x160" )
		{
			thumbSize = sizes[2];
			iconSize = sizes[4];
		}
		
		// Set only after both sizes are assigned, so later calls return the same pair.
		sizesLoaded = true;
	}

    public static final String getThumbSize()
    {
        if( !sizesLoaded )
            initSizes();

        return thumbSize;
    }
	
    public static final String getIconSize()
    {
        if( !sizesLoaded )
            initSizes();

        return iconSize;
    }

	////////////////////////////////////////////////////////////////////////////
	// Text
	////////////////////////////////////////////////////////////////////////////
    
    private static boolean fontLoaded;
    
    private static Image fontImage;
    private static int glyphWidth;
    private static int glyphHeight;
    
    private static final void loadFont()
    {
        try
        {
            fontImage = Image.createImage("/jig_n.fnt");
            // Glyphs in the strip: 0-9 are digits, 10 is the colon and 11 the percent sign, as
            // parseDigits emits them. Integer division drops any leftover columns.
            glyphWidth = fontImage.getWidth() / 12; // font strip holds 12 glyphs
            glyphHeight = fontImage.getHeight();
            fontLoaded = true;
        } catch (Exception e)
        {
            fontLoaded = false;
        } 
    }
    
    public static final int getGlyphHeight()
    {
        if( !fontLoaded )
            loadFont();
        
        return glyphHeight;
    }
    
    /**
     * Type 4 formats str as a duration first. Type 5 expects ':' or '%' already in str, and other
     * types a plain integer. Types 0 to 5 also pick the background colour; other types leave the
     * mutable image's initial white.
     */
    public static final Image buildNumberImage( String str, int type )
    {
        if( !fontLoaded )
            loadFont();
        
        if( !fontLoaded )
        {
            // failed
            return null;
        }
        
        int[] nums;
        
        if( type == 4 )
        {
            String playTime = AppText.formatDuration(str, false);
            
            if( playTime == null || playTime.length() <= 0 )
                return null;
            
            nums = parseDigits(playTime, true);
        } 
        else if( type == 5 )
        {
            nums = parseDigits(str, true);
        } else
        {
            // plain number
            nums = parseDigits(str, false);
        }
        
        if( nums == null || nums.length <= 0 )
        {
            // wrong args
            return null;
        }

        
        // create image of proper size
        Image img = Image.createImage(nums.length * glyphWidth, glyphHeight);
        // Width example: "12:34" yields 5 glyphs, so the image is 5 * glyphWidth pixels wide.
        Graphics g = img.getGraphics();

        // draw data
        for( int i = 0; i < nums.length; i++ )
        {
            // set bg color
            switch( type )
            {
                case 0:
                    g.setColor(0xa651);
                    g.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 1:
                    g.setColor(0xff0000);
                    g.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 2:
                    g.setColor(0xcc6600);
                    g.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 3:
                    g.setColor(0x666666);
                    g.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 4:
                    g.setColor(0x000000);
                    g.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 5:
                    g.setColor(0x3b3b3b);
                    g.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
            }
            
            // The source x is the glyph index times glyphWidth. If a glyph cannot be cut, its cell
            // keeps only the background.
            try
            {
                // draw current glyph
                g.drawImage(Image.createImage(fontImage, nums[i] * glyphWidth, 0, // 
                    glyphWidth, glyphHeight, 0), i * glyphWidth, 0, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e)
            {
                // skip this glyph
            }
        }
        
        // done
        return img;
    }
    
    /**
     * With hasSeparator true the string must contain ':' or '%', otherwise substring(0, -1) throws. A
     * non-numeric string throws NumberFormatException to the caller. Example: "12:34" gives value
     * 1234 and [1, 2, 10, 3, 4].
     */
    private static int[] parseDigits(String str, boolean hasSeparator)
    {
        int dpSeparatorIdx = -1;
        int value;
        boolean dpIsColon = false;
                
        if( str == null || str.length() <= 0 )
        {
            // wrong args
            return null;
        }
        
        if( hasSeparator )
        {
            if( (dpSeparatorIdx = str.indexOf(":")) != -1 )
                dpIsColon = true;
            else
                dpSeparatorIdx = str.indexOf('%');
            
            String preColon = str.substring(0, dpSeparatorIdx);
            String postColon = str.substring(dpSeparatorIdx + 1);
                
            value = Integer.parseInt(preColon + postColon);
            
        } else
        {
            value = Integer.parseInt(str);
        }
        
        // Sized from the string, not the value, so leading zeros survive: "0:05" parses as 5 and
        // yields [0, 10, 0, 5].
        int[] vals = new int[str.length()];
        // digits from the right, separator glyph at its index
        for( int pos = vals.length - 1; pos >= 0; pos-- )
        {
            if( pos == dpSeparatorIdx )
            {
                if( dpIsColon )
                    vals[pos] = 10;
                else
                    vals[pos] = 11;
            } else
            {
                vals[pos] = value % 10;
                value /= 10;
            }
        }
        
        return vals;
    }

}
