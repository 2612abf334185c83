/*
 * Shows an image in a list. computeSize reports the image's own size, or 0 by 0 when there is no
 * image. paintItem draws the image at the top of its row, left-aligned for layout 0 and centred on
 * the row's midpoint for any other layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, centred unless the layout is 0. A null image takes no room.
 */
public final class ImageItem extends ListItem {

    private final Image image;
    private final int layout;

    public ImageItem(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        if (image == null) {
            // A zero height means a missing image leaves no gap between the list's rows.
            return new int[] { 0, 0 };
        }
        return new int[] { image.getWidth(), image.getHeight() };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        super.paintItem(g, theme, list, x, y, w, h, selected);
        if (image == null) {
            return;
        }
        if (layout == 0) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(image, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
