/*
 * Keeps an ordered Vector of ListItem entries, a selected index and a cached layout. computeLayout
 * fills itemTops and itemWidths, needsScrolling decides whether a scrollbar is needed and narrows
 * the layout for it, and paint draws the items that intersect the window starting at scrollOffset.
 * Mutators only set dirty; paint then calls resetLayout, which rebuilds the layout and keeps the
 * selected item at the same screen position. Keys page through items with animateScroll, while
 * pointer input runs press, drag, release: a tap selects, a vertical drag scrolls during the next
 * paint, and a horizontal swipe calls onScrollEnd. An OptionMenu, once opened and shown, takes
 * keys, drags, taps and painting while inSubMenu is set.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertically scrolling list of ListItem entries with touch dragging, key paging and an optional
 * pop-up sub-menu. Layout is cached in itemTops and itemWidths and is rebuilt lazily when dirty
 * is set.
 */
public abstract class ItemList extends BaseScreen {

    /**
     * Marks every item invisible before the base class hides the screen; paint sets visibility
     * again for the items in view.
     */
    public void hideItems() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            ListItem item = (ListItem) e.nextElement();
            item.setVisible(false);
        }
        super.hideItems();
    }

    /**
     * Ordered entries; an item's position here is also its index in itemTops, itemWidths and
     * selectedIndex.
     */
    private final Vector items = new Vector();

    public final void addItem(ListItem item) {
        // Adding only flags the layout; itemTops gains the new entry at the next paint or layout
        // call.
        dirty = true;
        items.addElement(item);
    }

    public final void removeItem(ListItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.removeElementAt(index);
            // Keeps selectedIndex on the same item: a removed selection becomes -1, and selections
            // after the removed slot shift down one. Example: removing index 1 while index 3 is
            // selected leaves index 2 selected.
            if (selectedIndex == index) {
                selectedIndex = -1;
            } else if (selectedIndex > index) {
                selectedIndex--;
            }
            dirty = true;
        }
    }

    public final void clearItems() {

        items.removeAllElements();

        // -1 means no selection yet; computeLayout turns it into 0.
        selectedIndex = -1;
        dirty = true;

    }

    public final ListItem getItem(int index) {
        ListItem item = null;
        try {
            // Out-of-range indices, including the -1 from indexAt, yield null instead of throwing.
            if (index >= 0 && index < items.size()) {
                item = (ListItem) items.elementAt(index);
            }
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * padding insets the content on the left, right and top; gap is vertical space after each item
     * and is counted inside its itemTops span.
     */
    private int padding = 4, gap = 2;

    public final int getContentWidth() {
        // Calling this may rebuild the layout, since needsScrolling lays out when dirty. Example:
        // base width 240, padding 4 and a scrollbar width of 6 give 226.
        int w = super.getContentWidth() - padding * 2;
        if (needsScrolling()) {
            w -= Theme.getScrollbarWidth();
        }
        return w;
    }

    /**
     * Sets the vertical gap between list items to a fixed value of 4; the
     * argument is not used.
     */
    public final void setGap(int gap) {
        if (this.gap != 4) {
            this.gap = 4;
            invalidate();
        }
    }

    /**
     * Content y shown at the top of the view; items are drawn at itemTops[i] - scrollOffset.
     */
    private int scrollOffset = 0;

    /**
     * Both arrays hold items.size() + 1 entries, and the last itemTops entry is the total content
     * height; null means no layout yet.
     */
    private int[] itemWidths = null, itemTops = null;

    /**
     * Copy of the trailing itemTops value, used to clamp drag scrolling; -1 before the first
     * layout.
     */
    private int contentHeight = -1;

    /**
     * Set when a layout is rebuilt or onScrollEnd runs; makes onDrag and onRelease ignore the
     * pointer until onPress clears it.
     */
    private boolean ignorePointer;

    /**
     * Does the contents of this list need scrolling in order to be fully shown?
     *
     * @return <code>true</code> if scrolling is needed.
     */
    private synchronized boolean needsScrolling() {
        int viewH = getViewHeight();
        int cw = super.getContentWidth() - padding * 2;
        Theme theme = UiManager.getTheme();

        boolean adjustWidth = false;
        // Layout is rebuilt only when dirty or never computed. ignorePointer blocks drags until
        // the next press.
        if (dirty || itemTops == null) {
            // dirty is not cleared here, so every call recomputes the layout until paint clears it
            // after resetLayout.
            computeLayout(theme, cw, viewH);
            adjustWidth = true;
            ignorePointer = true;
        }

        // When the layout was just rebuilt at full width and overflows the view, it is rebuilt
        // once more at the width left beside the scrollbar, so items do not lie under it. A cached
        // layout is reused as it is.
        if (itemTops[itemTops.length - 1] > viewH) {
            // Needs a scrollbar: adjust width to accomodate for it
            if (adjustWidth) {
                // Recompute layout
                cw -= Theme.getScrollbarWidth();
                computeLayout(theme, cw, viewH);
            }
            return true;
        } else {
            // No need for scrolling
            return false;
        }
    }

    /**
     * itemTops gets each item's top y plus one trailing entry for the total height. size[0] goes
     * into itemWidths, which indexAt uses as the item's horizontal extent; size[1] plus gap
     * advances y. Example: padding 4, gap 2, two items of size[1] 20 give tops 4, 26 and a
     * trailing 48.
     */
    private synchronized void computeLayout(Theme theme, int cw, int viewH) {
        // One extra slot holds the running height after the last item; an empty list gets arrays
        // of length 1 with itemTops[0] equal to padding.
        itemWidths = new int[items.size() + 1];
        itemTops = new int[itemWidths.length];
        int index = 0;
        int y = padding;
        for (Enumeration e = items.elements(); e.hasMoreElements(); index++) {
            itemTops[index] = y;
            ListItem item = (ListItem) e.nextElement();
            int[] size = item.computeSize(theme, cw, viewH);
            itemWidths[index] = size[0];
            y += size[1] + gap;
        }

        // An unset selection becomes the first item whenever a layout is built, even for an empty
        // list.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        itemTops[itemTops.length - 1] = y;
        contentHeight = y;
    }

    /**
     * Maps a view point to an item index, or -1. y is shifted into content coordinates. A hit must
     * fall inside the item's height minus the gap and inside a horizontally centred band of width
     * itemWidths[i]. Since tops only increase, the loop stops at the first item whose next top is
     * below y. Requires a computed layout.
     */
    private final int indexAt(int x, int y) {
        int index = -1;

        // Converts the view y into content y, matching itemTops.
        y += scrollOffset;

        for (int indx = 0; indx < itemTops.length - 1; indx++) {
            int iy = itemTops[indx];
            int ny = itemTops[indx + 1];
            int ey = ny - gap;
            // Horizontal hit band centred in the content width. Example: content width 226 and
            // item width 100 give x from 63 up to 162.
            int ix = getContentWidth() / 2 - itemWidths[indx] / 2;
            int ex = ix + itemWidths[indx];
            if (y >= iy && y < ey && x >= ix && x < ex) {
                index = indx;
            }
            if (y < ny) {
                break;
            }
        }

        return index;

    }

    private boolean dirty;
    private boolean painting;

    private volatile int pressX, pressY;
    private int dragDeltaY;
    private int dragDeltaX;

    private int lastY, lastX;
    private boolean released;

    private volatile boolean dragging;

    protected final void onPress(int x, int y) {

        ignorePointer = false;

        released = false;

        dragging = false;
        dragDirection = 0;
        // Each press starts a fresh timer thread; if the press has not been released when the
        // timer's delay ends, it forces dragging without the 30 pixel vertical move.
        new Thread(new LongPressTimer(this)).start();

        pressX = x;
        pressY = y;

        // Clears the deltas so a paint before the first drag event does not scroll.
        lastX = lastY = dragDeltaX = dragDeltaY = 0;

        if (!inSubMenu) {
            Theme theme = UiManager.getTheme();
            // w is the width of the edge bands, twice the canvas height, and h is the canvas
            // height.
            int w = theme.getCanvas().getHeight() * 2;
            int h = theme.getCanvas().getHeight();

            // A press just above the list near the left or right edge
            // scrolls to the neighbouring screen
            int top = y + h * 2;
            // y is relative to the content top, so this accepts y from 5 - 2h up to 0, a press at
            // or above the content top. Example: h 320 admits y from -635 to 0. Such a press never
            // activates an item, even when it falls between the edge bands.
            if (top > 4 && top <= h * 2) {
                if (x <= w) {
                    onScrollEnd(false);
                    return;
                }
                if (x >= getContentWidth() - w) {
                    onScrollEnd(true);
                    return;
                }
                return;
            }
        }

        // Activate the item pressed
        try {

            // While the pop-up is open, presses do nothing here; the menu handles the release.
            if (inSubMenu) {
                return;
            }

            int index = indexAt(x, y);
            ListItem item = getItem(index);
            // An item is activated on press only if it is both enabled and selectable; a miss
            // gives index -1 and so a null item.
            if (item != null && item.isEnabled() && item.isSelectable()) {
                item.activate();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Minimum horizontal move for a swipe, a quarter of the line height, evaluated once at
     * construction. Example: line height 20 gives 5.
     */
    private final int dragThreshold = getLineHeight() >> 2;

    /**
     * 0 for none, otherwise DRAG_LEFT or DRAG_RIGHT as chosen in onDrag.
     */
    private int dragDirection;

    private final static int DRAG_LEFT = 1, DRAG_RIGHT = 2;

    protected final synchronized void paint(Graphics g) {

        // While dragging, a paint is skipped if the painting flag is still set.
        if (dragging && painting) {
            return;
        }

        painting = true;

        // Drag scrolling is applied here rather than in onDrag, so the list moves once per
        // repaint.
        if (dragging) {

            if (needsScrolling() && !inSubMenu) {

                // Moving the press point to the last drag point makes the next dragDeltaY count
                // only the movement since this paint.
                pressX = lastX;
                pressY = lastY;

                // dragDeltaY is pressY - lastY, so moving the finger up gives a positive delta;
                // both branches add it to scrollOffset.
                if (dragDeltaY != 0) {

                    if (dragDeltaY < 0) {
                        scrollOffset -= Math.abs(dragDeltaY);
                    } else {
                        scrollOffset += dragDeltaY;
                    }

                    // Clamps to the top, and at the bottom allows 6 pixels past the content.
                    // Example: contentHeight 500 and view height 300 cap scrollOffset at 206.
                    if (scrollOffset < 0) {

                        scrollOffset = 0;

                    } else if (scrollOffset + getViewHeight() > contentHeight + 6) {

                        scrollOffset = contentHeight - getViewHeight() + 6;

                    }
                }

            }

        }

        // Deferred relayout requested by addItem, removeItem, clearItems, invalidate or setTitle;
        // resetLayout runs before the sizes below are read.
        if (dirty) {
            resetLayout();
            dirty = false;
        }

        Theme theme = UiManager.getTheme();

        int w = getContentWidth();
        int h = getViewHeight();

        if (needsScrolling()) {

            // The scrollbar spans the unpadded base content width and is given the offset and the
            // total content height.
            theme.drawScrollbar(g, 0, 1, super.getContentWidth(), h - 1, scrollOffset, itemTops[itemTops.length - 1]);

        }

        // Find out which indices are within the visible region
        int y1 = scrollOffset;
        // Visible window in content coordinates, from scrollOffset to scrollOffset plus the view
        // height.
        int y2 = y1 + h;

        Enumeration e = items.elements();
        // The enumeration and the index advance together, so itemTops must match the item count;
        // paint relies on the layout rebuilt just above.
        for (int indx = 0; indx < itemTops.length - 1; indx++) {
            ListItem item = (ListItem) e.nextElement();
            int iy = itemTops[indx];
            int ny = itemTops[indx + 1];
            int ey = ny - gap;
            // An item is shown when its top is above y2 and its bottom, excluding the gap, is
            // below y1. Example: scrollOffset 100 and view height 300 show an item spanning 390 to
            // 410 but hide one ending at 100.
            if (iy >= y2) {
                // This item starts below the visible region
                item.setVisible(false);
                continue;
            }
            if (ey <= y1) {
                // This item ends above the visible region
                item.setVisible(false);
                continue;
            }

            // This item is visible
            item.setVisible(true);

            int tx = padding;
            int ty = iy - scrollOffset;
            int th = ey - iy;

            // Items outside the clip are still marked visible but are not drawn.
            if (isInClip(g, tx, ty, w, th)) {
                item.paintItem(g, theme, this, tx, ty, w, th, indx == selectedIndex);
            }
        }

        // The pop-up is drawn last, over the items, and only after openSubMenu built it and
        // enterSubMenu showed it.
        if (subMenuReady && inSubMenu) {
            subMenu.paint(g);
        }

        // Each paint consumes the deltas; the next drag event sets fresh ones.
        dragDeltaY = 0;
        dragDeltaX = 0;

        painting = false;

    }

    private synchronized void resetLayout() {

        // Remember previous set y position
        int selIndex = 0;
        int deltaY = 0;
        // Records how far the selected item's top sits below the view top. Example: old top 240
        // and scrollOffset 200 give deltaY 40.
        if (this.itemTops != null) {
            selIndex = selectedIndex >= 0 ? selectedIndex : 0;
            deltaY = itemTops[selIndex] - scrollOffset;
        }

        // Reset
        itemWidths = null;
        // Clearing the arrays forces needsScrolling to rebuild the layout at full width, narrowing
        // it if a scrollbar appears.
        itemTops = null;

        scrollOffset = 0;

        // Relayout
        needsScrolling();

        // Restores that on-screen position: a new top of 260 with deltaY 40 gives scrollOffset
        // 220. With selection index 0 the offset stays 0.
        if (selIndex != 0) {
            selectedIndex = selIndex;
            scrollOffset = itemTops[selIndex] - deltaY;
        }

    }

    /**
     * Subclasses override this to change screens. The base only sets ignorePointer, which ignores
     * drags until the next press.
     */
    protected void onScrollEnd(boolean right) {

        ignorePointer = true;

    }

    public ItemList() {
        super();
    }

    /**
     * Only flags the layout; nothing is recomputed until the next paint or layout call.
     */
    public final void invalidate() {
        dirty = true;
    }

    private void animateScroll(boolean next) {

        // Builds the layout on first use so itemTops can be indexed below.
        if (itemTops == null) {
            needsScrolling();
        }

        if (items.size() == 0) {
            return;
        }

        int viewH = getViewHeight();
        // Largest offset that still fills the view; used to clamp the final scroll.
        int maxScrollY = itemTops[itemTops.length - 1] - viewH;
        int bottomY = scrollOffset + viewH;

        // One page step is 90 percent of the view height. Example: view height 300 gives 270.
        int fraction = viewH * 9 / 10;

        // Selection before moving, used to decide how far to scroll
        int previousIndex = selectedIndex;

        int index;
        // Scans forward from the item after the selection for the first selectable one, but stops
        // at the item whose bottom passes targetY and backs up one unless that is the current
        // selection; past the end it settles on the last item. targetY is the view bottom plus a
        // page step, or just a page step below the offset when nothing is selected.
        if (next) {
            // Next page
            int targetY = scrollOffset
                    + (selectedIndex < 0 ? 0 : getViewHeight())
                    + fraction;
            index = selectedIndex + 1;
            int numItems = items.size();
            while (true) {
                if (index >= numItems) {
                    index = numItems - 1;
                    break;
                }
                int top = itemTops[index + 1];
                if (top > targetY) {
                    if (index - 1 != selectedIndex) {
                        index--;
                    }
                    break;
                }
                if (getItem(index).isSelectable()) {
                    break;
                }
                index++;
            }
        } else {
            // Previous page
            if (selectedIndex > 0) {
                // Mirror of the forward scan: walks back to the first selectable item, but stops
                // at the first whose top lies above targetY, a page step above the view top, and
                // steps forward one unless that is the current selection; before the start it
                // settles on index 0.
                int targetY = scrollOffset - fraction;
                index = selectedIndex - 1;
                while (true) {
                    if (index < 0) {
                        index = 0;
                        break;
                    }
                    int top = itemTops[index];
                    if (top < targetY) {
                        if (index + 1 != selectedIndex) {
                            index++;
                        }
                        break;
                    }
                    if (getItem(index).isSelectable()) {
                        break;
                    }
                    index--;
                }
            } else {
                index = 0;
            }
        }

        // The selection moves even when nothing scrolls.
        selectedIndex = index;

        if (needsScrolling()) {

            int delta;
            if (next) {

                // If the old selection's bottom was already below the view, scroll a full page
                // step; otherwise scroll only as far as needed to show the new item's bottom, or
                // not at all when it is fully visible. A previousIndex of -1 reads itemTops[0].
                int top = itemTops[previousIndex + 1];
                if (top > bottomY) {
                    delta = fraction;
                } else {
                    int selY = itemTops[selectedIndex];
                    int selY2 = itemTops[selectedIndex + 1];
                    if (selY > scrollOffset && selY2 < bottomY) {
                        // This item is entirely visible
                        delta = 0;
                    } else {
                        // Item extends to next screen
                        delta = selY2 - top;
                    }
                }

            } else {

                // Going up: scroll a page step if the old selection's top is above the view;
                // otherwise go to the top for the first item, bring the new item's top minus the
                // gap to the view top, or stay when it already lies inside.
                int top = itemTops[previousIndex < 0 ? 0 : previousIndex];
                if (top < scrollOffset) {
                    delta = fraction;
                } else {
                    if (selectedIndex == 0) {
                        // First item
                        delta = scrollOffset;
                    } else {
                        // Fully scroll up to previous item
                        top = itemTops[selectedIndex] - gap;
                        delta = scrollOffset - top;
                        if (top >= scrollOffset) {
                            delta = 0;
                        }
                    }
                }

            }

            // One key press never scrolls more than a page step; the sign is then set for the
            // direction and the offset clamped to 0 through maxScrollY.
            if (delta > fraction) {
                delta = fraction;
            }

            if (!next) {
                delta = -delta;
            }

            scrollOffset += delta;

            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > maxScrollY) {
                scrollOffset = maxScrollY;
            }

        }

        repaint();

    }

    public final void setTitle(String title) {
        super.setTitle(title);
        // Force relayout
        dirty = true;
    }

    public final void setHeader(String leftLabel, String rightLabel) {

        super.setHeader(leftLabel, rightLabel);

    }

    protected void handleKey(int code) {

        // While the pop-up is open every key goes to it, and the list repaints only when the menu
        // reports a change.
        if (inSubMenu) {
            subMenu.handleKey(code);
            if (subMenu.isDirty()) {
                subMenu.clearDirty(false);
                repaint();
                return;
            }
        } else {

            // Fire goes to the selected item and then to the item listener; it neither moves the
            // selection nor reaches the base handler.
            if (code == UiManager.KEY_FIRE) {

                ListItem item = getItem(getSelectedIndex());
                if (item != null) {
                    item.handleKey(code);
                }

                if (listener != null && item != null) {

                    listener.onItemSelected(item);

                }

                return;

            }

            ListItem item = getItem(selectedIndex);
            if (item != null) {
                item.handleKey(code);
            }
            // Index to jump to after paging, -1 for none, so up on the first item or down on the
            // last wraps around.
            int reselect = -1;

            if (code == UiManager.KEY_UP) {

                // Wrap around from the first to the last item
                if (getSelectedIndex() == 0 && items.size() > 1) {
                    reselect = items.size() - 1;
                }
                animateScroll(false);
            } else if (code == UiManager.KEY_DOWN) {

                // Wrap around from the last to the first item
                if (getSelectedIndex() == items.size() - 1) {
                    reselect = 0;
                }
                animateScroll(true);
            }

            super.handleKey(code);

            // The wrap is applied after paging and the base handler, and is skipped when the item
            // then selected is a CommandItem.
            if (reselect != -1 && !(getItem(getSelectedIndex()) instanceof CommandItem)) {
                selectIndex(reselect);
            }

        }

    }

    private int selectedIndex = -1;

    /**
     * The item at getSelectedIndex, or null for an empty list.
     */
    public final ListItem getSelectedItem() {
        return getItem(getSelectedIndex());
    }

    public final int getSelectedIndex() {
        // An unset selection reads as 0, so callers never see -1; on an empty list getItem then
        // returns null.
        if (selectedIndex < 0) {
            return 0;
        } else {
            return selectedIndex;
        }
    }

    public final void selectIndex(int index) {

        // Out-of-range indices are ignored and leave the selection and scroll unchanged.
        if (index < 0 || index >= items.size()) {
            return;
        }

        selectedIndex = index;

        int scrollY = scrollOffset;

        // Make sure height for items is calculated
        if (dirty || itemTops == null) {
            // Ensures itemTops exists before it is indexed below.
            computeLayout(UiManager.getTheme(), getContentWidth(), getViewHeight());
        }

        if (index == 0) {

            // Scroll to top
            scrollY = 0;

        } else {

            // Put the selected item on top of screen
            scrollY = itemTops[index] - gap;

        }

        // The selected item's top minus the gap goes to the view top, capped so the last page
        // stays full. Example: tops 4, 26, 48 and gap 2 give 24 for index 1, but with a view 40
        // high maxScroll is 8 and caps it there.
        int maxScroll = itemTops[itemTops.length - 1] - getViewHeight();

        // Make sure there is a valid scroll offset
        if (maxScroll > 0) {
            if (scrollY > maxScroll) {
                scrollY = maxScroll;
            }
            scrollOffset = scrollY;
        } else {
            // Everything fits on screen, so start at top
            scrollOffset = 0;
        }

    }

    /**
     * Matches by identity; when the item is absent the loop ends with index equal to the size and
     * nothing is selected.
     */
    public final void selectItem(ListItem item) {
        int index = 0;
        for (Enumeration e = items.elements(); e.hasMoreElements(); index++) {
            ListItem i = (ListItem) e.nextElement();
            if (i == item) {
                break;
            }
        }
        if (index < items.size()) {
            selectIndex(index);
        }
    }

    public final void fitToScreen() {
        setBounds(0, 0, getContentWidth(), UiManager.getTheme().getRowHeight());
    }

    /**
     * Read by LongPressTimer to tell whether the press it timed has ended.
     */
    static boolean isReleased(ItemList l) {
        return l.released;
    }

    /**
     * Called by LongPressTimer to force dragging for a held press.
     */
    static boolean setDragging(ItemList l, boolean drag) {
        l.dragging = true;
        return true;
    }

    protected final void onDrag(int x, int y) {

        // After a relayout or onScrollEnd, drags are ignored until the next press.
        if (ignorePointer) {
            return;
        }

        lastX = x;
        lastY = y;
        // Deltas are the press point minus the current point, so moving up or left gives positive
        // values.
        dragDeltaX = pressX - lastX;
        dragDeltaY = pressY - lastY;

        // A vertical move of more than 30 pixels starts a drag scroll; otherwise a horizontal move
        // of at least dragThreshold may become a swipe. A leftward move past the threshold gives
        // DRAG_RIGHT and a rightward one DRAG_LEFT, and neither is set unless swiping is enabled.
        if (Math.abs(dragDeltaY) > 30) {

            dragging = true;

        } else if (Math.abs(dragDeltaX) >= dragThreshold) {

            dragDirection = 0;
            if (swipeEnabled) {
                if (dragDeltaX > dragThreshold) {
                    dragDirection = DRAG_RIGHT;
                } else if (dragDeltaX < -dragThreshold) {
                    dragDirection = DRAG_LEFT;
                }
            }

        }

        // A swipe in progress suppresses scrolling. In the pop-up, a move that changed the menu
        // resets pressY so the next delta starts from here.
        if (dragging && dragDirection == 0) {

            if (inSubMenu) {

                subMenu.onDrag(dragDeltaY);

                if (subMenu.isDirty()) {
                    subMenu.clearDirty(false);
                    repaint();
                    pressY = lastY;
                    return;
                }

            } else {
                // The scrolling itself happens in paint, using the deltas set above.
                repaint();
            }
        }
    }

    protected void onRelease(int x, int y) {

        // Tells a pending LongPressTimer not to force dragging.
        released = true;

        // In the pop-up the release is the tap; otherwise only a release that was neither a drag
        // nor a swipe selects an item.
        if (inSubMenu) {
            subMenu.handlePointer(x, y);
        } else if (!dragging && dragDirection == 0 && !ignorePointer) {
            selectAt(x, y);
        }

        // DRAG_LEFT, from a rightward finger move, calls onScrollEnd(false); DRAG_RIGHT calls
        // onScrollEnd(true).
        if (dragDirection != 0 && !inSubMenu && !ignorePointer) {
            if (dragDirection == DRAG_LEFT) {
                onScrollEnd(false);
            } else {
                onScrollEnd(true);
            }
        }

        // dragging ends with each release; dragDirection is reset on the next press.
        dragging = false;

    }

    private final synchronized void selectAt(int x, int y) {

        if (inSubMenu) {
            repaint();
            return;
        }

        // A tap outside every item sets selectedIndex to -1 and notifies no one.
        selectedIndex = indexAt(x, y);
        ListItem item = getItem(selectedIndex);
        if (item != null) {
            // The item gets a complete touch sequence at once, and the listener is then told of
            // the choice.
            item.onTouchDown();
            item.onTouchUp();
            item.onTouchCancel();
            if (listener != null && item != null) {
                listener.onItemSelected(item);
            }
        }
        super.onPress(x, y);

    }

    private boolean subMenuReady, inSubMenu;
    private OptionMenu subMenu;

    /**
     * Builds the menu without a title and does not show it; enterSubMenu does. The list passed in
     * is the one the menu closes when an entry is activated.
     */
    public final void openSubMenu(ItemList list, String title, Vector options) {

        super.setHeader(UiManager.getStrings().getMenuLabel(), UiManager.getStrings().getBackLabel());
        subMenu = new OptionMenu(list, null, options);
        subMenuReady = true;

    }

    protected final boolean isInSubMenu() {
        return inSubMenu;
    }

    /**
     * Restores the menu and back labels; the menu object is kept, so enterSubMenu can show it
     * again.
     */
    protected final void closeSubMenu() {
        super.setHeader(UiManager.getStrings().getMenuLabel(), UiManager.getStrings().getBackLabel());
        inSubMenu = false;
        repaint();
    }

    /**
     * Requires openSubMenu to have run first, since subMenu is null until then.
     */
    public final void setSubMenuListener(EntryListener listener) {
        subMenu.setListener(listener);
    }

    private MenuListener listener;

    /**
     * The listener told when an item of this list is chosen.
     */
    public final void setItemListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Back closes the pop-up only when one exists and is open.
     */
    protected void onSubMenuBack() {
        if (subMenu != null) {
            if (inSubMenu) {
                closeSubMenu();
            }
        }
    }

    /**
     * Shows a built pop-up and swaps the header to a single cancel label.
     */
    protected void enterSubMenu() {
        if (subMenu != null) {
            if (!inSubMenu) {
                super.setHeader(null, UiManager.getStrings().getCancelLabel());
                inSubMenu = true;
                repaint();
            }
        }
    }
}
