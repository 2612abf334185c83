/*
 * Lays out a selectable row from right to left: the icon against the right edge, then the arrow
 * for a folder, then the label cut to whatever width is left. The row height is the font height
 * plus 8 or the icon height plus 4, whichever is larger.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list row: its label on the left and an optional icon on the right. A folder (an entry that
 * opens another page) has a small arrow before its icon.
 */
public final class LabelItem extends ListItem {

    private final String label;
    private Image image;
    private final boolean folder;

    public LabelItem(String label, Image image) {
        this(label, image, false);
    }

    public LabelItem(String label, Image image, boolean folder) {
        this.label = label;
        this.image = image;
        this.folder = folder;
        setSelectable(true);
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        int rh = theme.getFont().getHeight() + 8;
        // For example, a 16-pixel font gives 24, but a 30-pixel icon raises the row to 34.
        if (image != null && image.getHeight() + 4 > rh) {
            rh = image.getHeight() + 4;
        }
        return new int[] { w, rh };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        super.paintItem(g, theme, list, x, y, w, h, selected);
        int right = x + w - 2;
        if (image != null) {
            g.drawImage(image, right, y + h / 2, Graphics.RIGHT | Graphics.VCENTER);
            // right moves left past each part that is drawn, so the label's width leaves room for
            // the icon and the arrow.
            right -= image.getWidth() + 2;
        }
        g.setColor(textColor(theme, selected));
        if (folder) {
            int cy = y + h / 2;
            g.fillTriangle(right - 6, cy - 4, right - 6, cy + 4, right - 1, cy);
            right -= 8;
        }
        Font f = theme.getFont();
        g.setFont(f);
        // The width right - x - 4 allows for the label's 4-pixel left indent. The text is centred
        // vertically in the row.
        g.drawString(Theme.fit(label, f, right - x - 4), x + 4, y + (h - f.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }
}
