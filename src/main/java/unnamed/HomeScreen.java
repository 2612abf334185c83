package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Home list with one thumbnail item per content entry. Thumbnails not yet cached start as the
 * large loading image and are replaced by onImageLoaded.
 */
public final class HomeScreen extends ItemList implements MenuListener
{
	private AppMain app = AppMain.getInstance();

	private Vector listData;
	private ThumbItem[] entries;

	private final Hashtable entryMap = new Hashtable();

	private Theme ui = Theme.getTheme();
	private int thumbWidth;
	private int thumbHeight;
	
	private static final Image overlayImage = Theme.loadArrow();
	private final int overlayWidth;
	private final int overlayHeight;

	public HomeScreen()
	{
		// Leaves room for the arrow plus a 4 pixel margin. renderThumbnail can only narrow this
		// width.
		thumbWidth = getContentWidth() - Theme.getArrowWidth() - 4;
		// Needs "/Lloading.png" in the jar. This height is replaced in buildItems.
		thumbHeight = UrlUtils.getLargeLoadingImage().getHeight();
		
		overlayWidth = overlayImage.getWidth();
		overlayHeight = overlayImage.getHeight();
		
		buildItems();
	}

	/**
	 * Builds the list of thumbnail items
	 */
	private final void buildItems()
	{
		clearItems();

		setTitle("Home");

		setHeaderVisible(true);
		
		// thumbnail height from thumb size
		String size = UrlUtils.getThumbSize();
		// "220x78" gives 78. The size string must have a numeric height after 'x'.
		thumbHeight = Integer.parseInt(size.substring(size.indexOf('x') + 1));

		// entries and listData share indexes, which onItemSelected relies on.
		listData = app.getHomeChannel().getItems();
		int itemCount = listData.size();
		entries = new ThumbItem[itemCount];

		for( int i = 0; i < itemCount; i++ )
		{
			String imgUrl = UrlUtils.buildRmsUrl(getItemField(i, "thumb"), 1);
			Image img = UrlUtils.loadImage(imgUrl, 1);

			String title = getItemField(i, "title");

			entries[i] = new ThumbItem(title, renderThumbnail(title, img));
			entries[i].setSelectable(true);

			// Reference comparison with the cached placeholder marks the item as pending. The key
			// is the rms URL, so onImageLoaded must receive the same string buildRmsUrl produced.
			if( img == UrlUtils.getLargeLoadingImage() )
				entryMap.put(imgUrl, entries[i]);

			addItem(entries[i]);
		}

		setItemListener(this);
		app.showMenu(this);

		Theme.showMessage("Welcome!");
	}

	private final Image renderThumbnail(String title, Image img)
	{
		// check image size
		int imgWidth = img.getWidth();
		// thumbWidth is a field, so once a small image narrows it, all later thumbnails use the
		// narrower width.
		if (imgWidth < thumbWidth)
			thumbWidth = imgWidth;

		Font ft = ui.getFont();
		title = AppText.truncateToWidth(title, ft, thumbWidth - 8);

		Image out = Image.createImage(thumbWidth, thumbHeight);
		Graphics t = out.getGraphics();
		t.clipRect(0, 0, thumbWidth, thumbHeight);

		// black BG
		t.setColor(0x000000);
		t.fillRect(0, 0, thumbWidth, thumbHeight);

		// draw image
		t.drawImage(img, thumbWidth >> 1, thumbHeight >> 1, Graphics.VCENTER
				| Graphics.HCENTER);

		// draw text
		int titleWidth = ft.stringWidth(title);
		int titleHeight = ft.getHeight();
		int tileY = thumbHeight - titleHeight;

		int leftTiles = 1;
		int topTiles = 1;
		
		// The tiles cover the title: a 100 pixel title with a 30 pixel overlay needs 100 / 30 + 1
		// = 4 tiles, which is 120 pixels.
		if( titleWidth > overlayWidth )
			leftTiles = titleWidth / overlayWidth + 1;
		
		if( titleHeight > overlayHeight )
		    topTiles = titleHeight / overlayHeight + 1;
		
		
		for( int h = 0; h < topTiles; h++ )
		{
		    // Tiles start at the right-aligned title's x on the bottom text row, where drawString
		    // places the title.
		    int tileX = thumbWidth - ft.stringWidth(title);
		    for (int i = 0; i < leftTiles; i++)
		    {
		        t.drawImage(overlayImage, tileX, tileY, Graphics.TOP
		                | Graphics.LEFT);
		        tileX += overlayWidth;
		    }
		    tileY += overlayHeight;
		}

		t.setFont(ft);
		t.setColor(0xffffff);
		t.drawString(title, thumbWidth - ft.stringWidth(title), thumbHeight
				- ft.getHeight(), Graphics.TOP | Graphics.LEFT);

		return out;
	}

	////////////////////////////////////////////////////////////////////////////
	// Event Handlers
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Switches screens on navigation keys while not in the submenu
	 */
	protected final void handleKey(int keyCode)
	{
		// Outside the submenu these two codes leave the screen through onScrollEnd and are not
		// passed on to Item.
		if (keyCode == UiManager.KEY_LEFT && !isInSubMenu())
		{
			onScrollEnd(false);
			return;
		}
		else if (keyCode == UiManager.KEY_RIGHT && !isInSubMenu())
		{
			onScrollEnd(true);
			return;
		}

		super.handleKey(keyCode);
	}

	protected final void onSubMenuBack()
	{
		// At top level, back asks for exit confirmation. Inside the submenu it returns and
		// restores the main softkey labels.
		if (!isInSubMenu())
		{
			ConfirmExitScreen confirmScreen = new ConfirmExitScreen();
			confirmScreen.show();
		}
		else
		{
			super.onSubMenuBack();
			setHeader("Menu", "Exit");
		}
	}

	public final void onItemSelected(ListItem item)
	{
		if (isInSubMenu())
			return;

		try
		{
			// Failures from a bad index or bad data are swallowed, leaving the screen as it was.
			Object selItem = listData.elementAt(getSelectedIndex());
			if (selItem instanceof VideoList)
				openItem((VideoList) selItem);
			else if (selItem instanceof VideoEntry)
			{
				SearchScreen searchScreen = new SearchScreen(app.getHomeChannel(), getSelectedIndex(), this);
				searchScreen.show();
			}
		} catch (Exception e)
		{
		}
	}

	private final synchronized void openItem(VideoList item)
	{
		try
		{
			app.getChannelListScreen().reset();
			app.getChannelListScreen().show();
			// Retrieves the channel details by using the channel key
			app.getStreamController().requestChannel("" + item.get("id"), null, false, (String) item.get("cpkey"));
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Content Events
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Replaces the placeholder thumbnail of the item waiting for the given
	 * image URL and repaints the screen.
	 * 
	 * @param imgUrl
	 */
	public final synchronized void onImageLoaded(String imgUrl)
	{
		if (entryMap.isEmpty())
			return;
		
		try	
		{
			// find and replace image in list item
			if (imgUrl != null && imgUrl.length() > 0)
			{
				Object oldItem = entryMap.get(imgUrl);
				if (oldItem == null)
					return;

				// The entry is removed after one attempt whether or not an image came back, so
				// later notifications for this URL are ignored.
				Image img = UrlUtils.loadImage(imgUrl, 1);
				if (img != null)
				{
					ThumbItem item = (ThumbItem) oldItem;
					item.setImage(renderThumbnail(item.getTitle(), img));

					// force repaint
					repaint();
				}

				// remove the item from list
				entryMap.remove(imgUrl);
			}
		} catch (Exception e)
		{
		}
	}

	private final String getItemField(int index, String field)
	{
		try
		{
			Hashtable item = (Hashtable) listData.elementAt(index);
			// A missing field concatenates to "null". Only a non-Hashtable entry or a bad index
			// gives "".
			return item.get(field) + "";
		} catch (Exception jex)
		{
			// incorrect data, cannot display
			return "";
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Item overridden
	////////////////////////////////////////////////////////////////////////////

	public final void onShow()
	{
		// pause thumbnail downloads while images are pending
		if( entryMap != null && entryMap.size() > 0 )
		{
			// Downloads are paused only while thumbnails are pending, but resumed on every show
			// after ItemList's own onShow.
			app.getStreamController().pauseDownloads();
		}

		super.onShow();
		
        app.getStreamController().processPendingQueue();
	}
	
	public final void show()
	{
		super.show();
		setHeader("Menu", "Exit");
	}

	////////////////////////////////////////////////////////////////////////////
	// Scroller overriden
	////////////////////////////////////////////////////////////////////////////
	protected final void onRelease(int x, int y)
	{
		super.onRelease(x, y);

		if (isInSubMenu())
			setHeader(null, "Cancel");
	}

	protected final void onScrollEnd(boolean top)
	{
		if( top )
		{
            app.getChannelsScreen().show();
		} else
		{
		    // The promo screen when the promo is active
	        if( app.getStreamController().getPromoActive() )
	            app.getPromoScreen().show();
	        else
	            app.getChannelsScreen().show();
		}
		
		// The base class always receives false, whichever end was reached.
		super.onScrollEnd(false);
	}
}
