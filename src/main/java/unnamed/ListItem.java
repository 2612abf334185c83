package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of an ItemList. The list lays items out with computeSize and paints the visible ones
 * with paintItem; FIRE on the selected item and a press on an item reach handleKey and activate.
 */
public abstract class ListItem {

    private boolean visible;
    private boolean selectable;
    protected boolean enabled = true;
    /** True between onTouchDown and onTouchUp/onTouchCancel. */
    protected boolean pressed;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Runs the item's own action (toggle, edit). Returns whether the item has one; the base has
     * none.
     */
    public boolean activate() {
        return false;
    }

    /** FIRE activates the item; other keys are not the item's. */
    public boolean handleKey(int code) {
        if (code == UiManager.KEY_FIRE) {
            return activate();
        }
        return false;
    }

    public final void onTouchDown() {
        pressed = true;
    }

    public final void onTouchUp() {
        pressed = false;
    }

    public final void onTouchCancel() {
        pressed = false;
    }

    /**
     * The size the item takes in a list of width w and view height h: {width, height}. The width
     * is the band, centred in the list, where a tap hits the item.
     */
    public abstract int[] computeSize(Theme theme, int w, int h);

    /**
     * Paints the item in the rectangle; the base fills the selection (or press) highlight of a
     * selectable item.
     */
    public void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        if (isSelectable() && (selected || pressed)) {
            g.setColor(theme.getSelectionColor());
            g.fillRect(x, y, w, h);
        }
    }

    /** Text colour for a selectable item in the given state. */
    protected final int textColor(Theme theme, boolean selected) {
        return isSelectable() && selected ? theme.getSelectedTextColor() : theme.getTextColor();
    }
}
