package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen painted on the theme's canvas: a title row at the top (unless full screen or without a
 * title), the content view, and the header bar at the bottom with the soft key labels. Content
 * coordinates start at the top-left of the view.
 */
public abstract class BaseScreen {

    private String title;
    private String leftLabel, rightLabel;
    private boolean headerVisible = true;
    private boolean fullScreen;
    private int x, y, width, height;
    private boolean shown;
    private BaseScreen shownBefore;

    /** Horizontal swipes switch screens (ItemList reads it). */
    protected boolean swipeEnabled = true;

    public BaseScreen() {
        width = UiManager.getScreenWidth();
        height = UiManager.getScreenHeight();
    }

    /** Makes this the current screen; the screen shown before it is kept for dismiss. */
    public void show() {
        BaseScreen current = UiManager.getScreen();
        if (current != this) {
            shownBefore = current;
        }
        UiManager.showScreen(this, UiManager.getTheme().getCanvas());
    }

    /** Goes back to the screen shown before this one, if this one is showing. */
    public void dismiss() {
        if (UiManager.getScreen() == this && shownBefore != null) {
            shownBefore.show();
        }
    }

    /** Called by UiManager when this screen becomes the current one. */
    public void onShow() {
        shown = true;
    }

    /** Called by UiManager when another screen replaces this one. */
    public void hideItems() {
        shown = false;
    }

    /** Repaints the canvas while this screen is showing. */
    public void repaint() {
        if (shown) {
            UiManager.getTheme().getCanvas().repaint();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    /** Sets the soft key labels; a null label leaves its soft key without action. */
    public void setHeader(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        repaint();
    }

    public final String getLeftLabel() {
        return leftLabel;
    }

    public final String getRightLabel() {
        return rightLabel;
    }

    public final void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        repaint();
    }

    public final boolean isHeaderVisible() {
        return headerVisible;
    }

    /** A full-screen screen has no title row; the content starts at the top. */
    public final void setFullScreen(boolean full) {
        fullScreen = full;
        repaint();
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getContentWidth() {
        return width;
    }

    /** Canvas y of the content view: below the title row, if there is one. */
    final int getContentTop() {
        if (fullScreen || title == null) {
            return y;
        }
        return y + UiManager.getTheme().getRowHeight();
    }

    /** Height of the content view between the title row and the header bar. */
    public final int getViewHeight() {
        int h = height - (getContentTop() - y);
        if (headerVisible) {
            h -= UiManager.getTheme().getHeaderHeight();
        }
        return h;
    }

    public final int getContentHeight() {
        return getViewHeight();
    }

    public final int getLineHeight() {
        return UiManager.getTheme().getFont().getHeight();
    }

    /** Key in toolkit codes (UiManager.KEY_*); the base repaints. */
    protected void handleKey(int code) {
        repaint();
    }

    protected void onPress(int x, int y) {
        repaint();
    }

    protected void onDrag(int x, int y) {
        repaint();
    }

    protected void onRelease(int x, int y) {
        repaint();
    }

    /** Left soft key (or a tap on the left half of the header bar). */
    protected abstract void enterSubMenu();

    /** Right soft key (or a tap on the right half of the header bar). */
    protected abstract void onSubMenuBack();

    /** Fills the whole canvas with the theme background. */
    protected void paintBackground(Graphics g) {
        g.setColor(UiManager.getTheme().getBackgroundColor());
        g.fillRect(0, 0, UiManager.getTheme().getCanvas().getWidth(), UiManager.getTheme().getCanvas().getHeight());
    }

    /** Paints the content view, in content coordinates. */
    protected abstract void paint(Graphics g);

    /** Does the rectangle meet the clip of g? */
    public final boolean isInClip(Graphics g, int x, int y, int w, int h) {
        int cx = g.getClipX(), cy = g.getClipY();
        return x < cx + g.getClipWidth() && x + w > cx && y < cy + g.getClipHeight() && y + h > cy;
    }
}
