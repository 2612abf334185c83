/*
 * Wraps a CommandItem and keeps a strip on its right for an arrow. The label is sized and painted
 * in the row width minus the arrow and a 4-pixel gap, with 3 pixels of padding above and below it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A channel row: its label with an arrow at the right end, as it opens the channel.
 */
public final class ChannelItem extends ListItem {

    private static final int ARROW = 8;

    private final CommandItem label;

    public ChannelItem(CommandItem label) {
        this.label = label;
        setSelectable(true);
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        int[] size = label.computeSize(theme, w - ARROW - 4, h);
        // The row always takes the full list width, so a tap anywhere across it hits the item. Its
        // height is the label's height plus the 6 pixels of padding.
        return new int[] { w, size[1] + 6 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        super.paintItem(g, theme, list, x, y, w, h, selected);
        label.paintItem(g, theme, list, x, y + 3, w - ARROW - 4, h - 6, selected);
        g.setColor(textColor(theme, selected));
        int cy = y + h / 2;
        int ax = x + w - ARROW - 2;
        // A right-pointing triangle: its base is ARROW pixels high at ax, its tip lies ARROW - 1
        // pixels further right, and it is centred on the row's middle.
        g.fillTriangle(ax, cy - ARROW / 2, ax, cy + ARROW / 2, ax + ARROW - 1, cy);
    }
}
