/*
 * Draws a ring sized from the theme font, filled with a smaller disc while selected, beside the
 * label fitted to the space left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A choice with a round mark, filled while selected. Activating it toggles it; the list's listener
 * keeps a group of them exclusive.
 */
public final class RadioItem extends ListItem {

    private final String label;
    private boolean selected;

    public RadioItem(String label) {
        this.label = label;
        setSelectable(true);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean activate() {
        selected = !selected;
        // Each activation flips the state, so a second activation clears it; no other item is
        // touched here.
        return true;
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        // Row height is the font height plus 6, e.g. 16 gives 22.
        return new int[] { w, theme.getFont().getHeight() + 6 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean focused) {
        super.paintItem(g, theme, list, x, y, w, h, focused);
        Font f = theme.getFont();
        int d = f.getHeight() - 4;
        // Diameter is the font height less 4, centred: h 22 and font 16 give d 12 and cy at y plus
        // 5.
        int cy = y + (h - d) / 2;
        g.setColor(textColor(theme, focused));
        g.drawArc(x + 2, cy, d, d, 0, 360);
        if (selected) {
            // The disc sits 3 pixels inside the ring on every side.
            g.fillArc(x + 5, cy + 3, d - 6, d - 6, 0, 360);
        }
        g.setFont(f);
        g.drawString(Theme.fit(label, f, w - d - 8), x + d + 6, y + (h - f.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }
}
