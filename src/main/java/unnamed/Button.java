package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button with a centred label. Style 1 makes it as wide as the list; otherwise it is as wide
 * as its label plus a margin. The list's listener tells what it does.
 */
public final class Button extends ListItem {

    private final String label;
    private int style;

    public Button(String label) {
        this.label = label;
        setSelectable(true);
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        Font f = theme.getFont();
        int bw = style == 1 ? w : f.stringWidth(label) + 24;
        if (bw > w) {
            bw = w;
        }
        return new int[] { bw, f.getHeight() + 8 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        int bw = computeSize(theme, w, h)[0];
        int bx = x + (w - bw) / 2;
        g.setColor(selected || pressed ? theme.getSelectionColor() : theme.getBarColor());
        g.fillRoundRect(bx, y, bw - 1, h - 1, 8, 8);
        g.setColor(theme.getBorderColor());
        g.drawRoundRect(bx, y, bw - 1, h - 1, 8, 8);
        Font f = theme.getFont();
        g.setFont(f);
        g.setColor(selected ? theme.getSelectedTextColor() : theme.getTextColor());
        g.drawString(Theme.fit(label, f, bw - 4), x + w / 2, y + (h - f.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }
}
