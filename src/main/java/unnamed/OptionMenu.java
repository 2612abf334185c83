/*
 * Shows a pop-up list of MenuEntry options, centred horizontally and placed just above the header,
 * for an ItemList that forwards keys, drags, taps and paint calls to it. The constructor copies
 * the options and layout fixes the geometry once; paint then scrolls by whole rows so the selected
 * entry stays inside the list band. Keys and drags move the selection and set dirty, which the
 * owner reads to decide on a repaint. Fire or a tap closes the owner's pop-up and then reports the
 * chosen entry to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A modal pop-up menu with simple options to choose from.
 */
public final class OptionMenu {

    private ItemList list;

    private final Theme theme;
    private final Font titleFont;
    private final Font itemFont;

    /**
     * Geometry from layout: the box size, listTop where rows begin below the title, textWidth the
     * row width, and thumbHeight the scrollbar thumb length.
     */
    private int width, height, totalHeight, listTop, itemHeight, textWidth, thumbHeight;

    private int originX, originY;

    private int selectedIndex;
    /**
     * Box y of entry 0's top; row i is drawn at i * itemHeight + scrollY, so this goes below
     * listTop as the list scrolls.
     */
    private int scrollY;

    private String title;
    private MenuEntry[] entries;
    private int entryCount;

    /**
     * Set when keys or drags change the selection; paint and clearDirty reset it.
     */
    private boolean dirty;

    private boolean scrollable;

    private EntryListener listener;

    /**
     * Creates a new modal pop-up menu.
     *
     * @param list the list that owns this menu
     * @param title the title of the popup menu, may be <code>null</code>
     * @param options the options to be shown in the popup menu
     */
    public OptionMenu(ItemList list, String title, Vector options) {

        this.theme = UiManager.getTheme();
        this.titleFont = theme.getTitleFont();
        this.itemFont = theme.getItemFont();

        this.list = list;
        this.title = title;
        this.entries = new MenuEntry[options.size()];
        // Vector.copyInto needs every option to be a MenuEntry, or it throws ArrayStoreException.
        options.copyInto(entries);
        this.entryCount = entries.length;
        layout();

    }

    /**
     * Paints the pop-up menu.
     */
    public final void paint(Graphics g) {

        // All drawing below is in box coordinates; the translation is undone at the end.
        g.translate(originX, originY);

        // Without scrolling, row 0 sits at listTop. Otherwise scrollY shifts one row at a time
        // until the selected row lies in the band from listTop up to height - listTop.
        if (!scrollable) {
            scrollY = listTop;
        } else if (selectedIndex * itemHeight + scrollY >= height - listTop) {
            while (selectedIndex * itemHeight + scrollY >= height - listTop) {
                scrollY -= itemHeight;
            }
        } else if (selectedIndex * itemHeight + scrollY < listTop) {
            while (selectedIndex * itemHeight + scrollY < listTop) {
                scrollY += itemHeight;
            }
        }

        // Background
        g.setColor(theme.getBackgroundColor());
        g.fillRect(0, 0, width, height);
        g.setColor(theme.getBorderColor());
        g.drawRect(0, 0, width - 1, height - 1);

        // Title
        if (title != null && title.trim().length() > 0) {
            g.setFont(titleFont);
            g.setColor(theme.getTitleColor());
            g.drawString(AppText.truncateToWidth(title, titleFont, textWidth - 8),
                    width / 2,
                    listTop / 2 - titleFont.getHeight() / 2,
                    Graphics.HCENTER | Graphics.TOP);

            // Divider for the title end
            g.setColor(theme.getBorderColor());
            int off = 2;
            g.drawLine(2, listTop - off - 1, 1 + width - 4, listTop - off - 1);
            g.drawLine(2, listTop - off, 1 + width - 4, listTop - off);
        }

        // Lines
        g.setFont(itemFont);
        g.setColor(0xff0000);

        for (int i = 0; i < entries.length; i++) {
            int textColor = theme.getTextColor();
            // Rows outside that band are skipped, including rows that would be partly cut.
            if (i * itemHeight + scrollY >= listTop
                    && i * itemHeight + scrollY < height - listTop) {
                if (i == selectedIndex) {
                    g.setColor(theme.getSelectionColor());
                    g.fillRect(3, i * itemHeight + scrollY,
                            textWidth, itemHeight - 1);
                    g.setColor(theme.getBorderColor());
                    textColor = theme.getSelectedTextColor();
                } else {
                    g.setColor(theme.getBorderColor());
                }
                // Each visible row ends with a separator on its last pixel line.
                g.drawLine(3,
                        (i + 1) * itemHeight + scrollY - 1,
                        2 + textWidth,
                        (i + 1) * itemHeight + scrollY - 1);
                // Text
                g.setColor(textColor);


                try {

                    final int off = 6;

                    int xoff = off;
                    int yoff = i * itemHeight + scrollY;

                    Image img = entries[i].getImage();
                    // An image sits left of the text, vertically centred, and pushes the text
                    // right by its width plus 6.
                    if (img != null) {

                        g.drawImage(img, xoff, yoff + (itemHeight / 2 - 1), Graphics.LEFT | Graphics.VCENTER);
                        xoff += img.getWidth() + off;

                    }

                    String txt = entries[i].getText();
                    if (txt != null) {
                        // Text is cut to fit the row width left after any image.
                        int maxWidth = textWidth - xoff - 2;
                        if (itemFont.stringWidth(txt) > maxWidth) {
                            txt = AppText.truncateToWidth(txt, itemFont, maxWidth);
                        }
                        g.drawString(txt, xoff, yoff + (itemHeight / 2 - itemFont.getHeight() / 2) - 2, Graphics.LEFT | Graphics.TOP);

                    }

                } catch (Exception e) {
                }

            }
        }

        // Scrollbar
        if (scrollable) {

            int sw = 2;

            g.setColor(theme.getScrollTrackColor());
            g.fillRect(width - 2 - sw, listTop, sw, height - listTop - 2);
            g.setColor(theme.getScrollThumbColor());
            // The thumb moves thumbHeight per selected index and is pinned to the bottom once it
            // would run past the track.
            if (listTop + selectedIndex * thumbHeight + thumbHeight > height - 2) {
                g.fillRect(width - 2 - sw, height - 2 - thumbHeight,
                        sw, thumbHeight);
            } else {
                g.fillRect(width - 2 - sw, listTop + selectedIndex * thumbHeight,
                        sw, thumbHeight);
            }

        }

        dirty = false;

        g.translate(-originX, -originY);

    }

    /**
     * Clear the dirty flag for this menu; the argument is not used.
     */
    public final void clearDirty(boolean status) {
        dirty = false;
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Moving up from the first entry wraps to the last; moveDown wraps the other way.
     */
    private final void moveUp() {
        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = entryCount - 1;
        }
        dirty = true;
    }

    private final void moveDown() {
        if (selectedIndex < entryCount - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }
        dirty = true;
    }

    /**
     * Registers an event handler for this menu object that will be notified if
     * an option from this menu is activated.
     *
     * @param listener the event handler to this menu
     */
    public final void setListener(EntryListener listener) {
        this.listener = listener;
    }

    /**
     * Performs a layout of this menu's title and items.
     */
    private final void layout() {
        if (title != null) {
            // A title band two font heights tall plus 2, or a 2 pixel top margin without a title.
            listTop = (titleFont.getHeight() << 1) + 2;
        } else {
            listTop = 2;
        }
        // Get item height
        itemHeight = (int) (itemFont.getHeight() * 1.25) + 2;
        // Check image sizes
        try {

            // Rows are 1.25 font heights plus 2, e.g. 22 for a 16 pixel font, and grow to fit the
            // first entry's image plus 4; a null image or no entries leave the font-based height.
            int h = entries[0].getImage().getHeight() + 4;
            if (h > itemHeight) {
                itemHeight = h;
            }

        } catch (Exception e) {
        }

        // Box width is 90 percent of the screen; the maximum height is 84 percent of the space
        // left after the header and one and a half rows.
        width = UiManager.getScreenWidth() * 90 / 100;
        height = (UiManager.getScreenHeight()
                - theme.getHeaderHeight()
                - theme.getRowHeight() * 3 / 2)
                * 84 / 100;
        // Make sure height is a multiple of the item height
        height += itemHeight - height % itemHeight;
        // The rounding always adds something: 200 with rows of 22 becomes 220, and an exact
        // multiple gains a full row; then one more pixel.
        height++;

        // Check whether this option menu can be shown completely
        totalHeight = listTop;
        // totalHeight is the title band plus one row per entry.
        int numEntries = entryCount;
        while (numEntries-- > 0) {
            totalHeight += itemHeight;
        }

        // Too many rows: keep the height and narrow the rows for the scrollbar; otherwise shrink
        // the box to fit its rows.
        if (totalHeight > height) {
            scrollable = true;
            textWidth = width - 2 - 6;
            height += 2;
        } else {
            scrollable = false;
            textWidth = width - 6;
            height = totalHeight + 2;
        }

        scrollY = listTop;
        // Centred horizontally; vertically the box bottom sits one row and a pixel above the
        // header.
        originX = (UiManager.getScreenWidth() - width) >> 1;

        originY = UiManager.getScreenHeight()
                - height - theme.getHeaderHeight() - theme.getRowHeight()
                - 1;
        // Thumb height
        thumbHeight = (height - listTop) / entryCount + 1;
    }

    /**
     * Handles a key event that is relevant for the current pop-up menu
     */
    public final void handleKey(int k) {
        switch (k) {
            case UiManager.KEY_FIRE:
                activateSelected();
                break;
            case UiManager.KEY_DOWN:
                moveDown();
                break;
            case UiManager.KEY_UP:
                moveUp();
                break;
        }
    }

    private final void activateSelected() {
        // The owner's pop-up is closed before the listener runs.
        list.closeSubMenu();
        if (listener != null) {
            listener.onEntryActivated(entries[selectedIndex]);
        }
    }

    private boolean skipNextPress;

    public final void handlePointer(int x, int y) {
        // Swallows the release that ends a drag which moved the selection.
        if (skipNextPress) {
            skipNextPress = false;
            return;
        }
        if (x < originX || x > originX + width) {
            return;
        }
        // Taps outside the box, on the title band, or in a bottom margin of listTop height are
        // ignored.
        if (y < originY + listTop || y >= originY + height - listTop) {
            return;
        }
        // Row from the tap's box y. Example: originY 50, scrollY 24, rows of 22 and y 100 give
        // (100 - 50 - 24) / 22 = 1.
        selectedIndex = (y - originY - scrollY) / itemHeight;
        activateSelected();
    }

    public final void onDrag(int deltaY) {
        if (deltaY == 0) {
            return;
        }
        // Only a drag longer than one row moves the selection, one entry per call and without
        // wrapping; a negative delta, from the finger moving down, selects the next entry.
        if (Math.abs(deltaY) > itemHeight) {
            skipNextPress = true;
            if (deltaY < 0 && selectedIndex < entryCount - 1) {
                moveDown();
            } else if (deltaY > 0 && selectedIndex > 0) {
                moveUp();
            }
        }
    }

}
