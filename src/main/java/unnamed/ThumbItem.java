/*
 * Lays out and draws one thumbnail list entry: computeSize reserves the image plus the arrow width
 * and a 2-pixel margin on each side, and paintItem centres that block, framing it and pointing an
 * arrow at it when selected or pressed. Without an image, the title is drawn in its place, one
 * font line tall.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thumbnail with its title (the title is drawn into the image by its screen). The selected one is
 * framed and has an arrow beside it, in the room Theme.getArrowWidth keeps.
 */
public final class ThumbItem extends ListItem {

    private final String title;
    private Image image;

    public ThumbItem(String title, Image image) {
        this.title = title;
        this.image = image;
    }

    public final String getTitle() {
        return title;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        int iw = image == null ? 0 : image.getWidth();
        int ih = image == null ? theme.getFont().getHeight() : image.getHeight();
        return new int[] { iw + Theme.getArrowWidth() + 4, ih + 4 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        int iw = image == null ? 0 : image.getWidth();
        int aw = Theme.getArrowWidth();
        // Centres the image-plus-arrow block in w: with w=100, image 60 and arrow 8, ix = x+16,
        // the frame spans x+14 to x+78 and the arrow x+79 to x+86, leaving 14 on each side.
        int ix = x + (w - iw - aw - 4) / 2 + 2;
        if (selected || pressed) {
            g.setColor(theme.getSelectionColor());
            g.fillRect(ix - 2, y, iw + 4, h);
            int ay = y + h / 2;
            int ax = ix + iw + 3;
            g.fillTriangle(ax, ay - aw / 2, ax, ay + aw / 2, ax + aw - 1, ay);
        }
        if (image != null) {
            g.drawImage(image, ix, y + 2, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setFont(theme.getFont());
            g.setColor(theme.getTextColor());
            g.drawString(Theme.fit(title, theme.getFont(), w), x + w / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
