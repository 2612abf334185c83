/*
 * Turns a text into rows for an ItemList. layout splits the text at newlines and either word-wraps
 * each paragraph or cuts it to one row. It caches the rows by width, so computeSize and paintItem
 * share one layout. The height is the number of rows times the font height, plus padding.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text. Made from text alone it wraps to the list width; made with a style it is a label that
 * keeps each line of its text to one row (cut to fit) unless setWrapped is called. Style 1 centres
 * the text, style 2 centres it in the bold title font; alignment 1 centres it too.
 */
public final class CommandItem extends ListItem {

    private static final int PAD = 2;

    private String text;
    private int style;
    private int alignment;
    private boolean wrapped;

    private String[] lines = new String[0];
    /**
     * A value of -1 marks the cached lines as stale; layout rebuilds them whenever the width it is
     * given differs from this one.
     */
    private int linesWidth = -1;

    public CommandItem() {
        this("");
    }

    public CommandItem(String text) {
        this.text = text;
        // Only this constructor turns wrapping on; the styled constructor leaves wrapped false, so
        // each line is cut to fit.
        wrapped = true;
    }

    public CommandItem(String text, int style) {
        this.text = text;
        this.style = style;
    }

    public final void setText(String text) {
        this.text = text;
        linesWidth = -1;
    }

    public final void setStyle(int style) {
        this.style = style;
        linesWidth = -1;
    }

    public final void setAlignment(int alignment) {
        // The cache is not reset here, because alignment changes where rows are drawn, not how the
        // text breaks into them.
        this.alignment = alignment;
    }

    public final void setWrapped() {
        wrapped = true;
        linesWidth = -1;
    }

    private Font font(Theme theme) {
        // Style 2 uses a different font, so the same text can break into a different number of
        // rows; this is why setStyle resets the cache.
        return style == 2 ? theme.getTitleFont() : theme.getFont();
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        Font f = font(theme);
        layout(f, w - PAD * 2);
        // For example, 3 rows in a 14-pixel font give 3 * 14 + 2 * 2 = 46 pixels.
        return new int[] { w, lines.length * f.getHeight() + PAD * 2 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        super.paintItem(g, theme, list, x, y, w, h, selected);
        Font f = font(theme);
        layout(f, w - PAD * 2);
        g.setFont(f);
        g.setColor(textColor(theme, selected));
        boolean centre = style == 1 || style == 2 || alignment == 1;
        int ty = y + PAD;
        for (int i = 0; i < lines.length; i++) {
            if (centre) {
                g.drawString(lines[i], x + w / 2, ty, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(lines[i], x + PAD, ty, Graphics.LEFT | Graphics.TOP);
            }
            ty += f.getHeight();
        }
    }

    /** Breaks the text into the rows it takes at width maxWidth. */
    private void layout(Font f, int maxWidth) {
        // The cache is keyed only on width, so any change to the text, style or wrapping must
        // reset linesWidth, as the setters do.
        if (maxWidth == linesWidth) {
            return;
        }
        Vector out = new Vector();
        String t = text == null ? "" : text;
        int start = 0;
        // Using <= means a trailing newline or an empty text still yields a row. For "a\n", start
        // goes 0, then 2, then 3, which gives the rows "a" and "".
        while (start <= t.length()) {
            int nl = t.indexOf('\n', start);
            if (nl < 0) {
                nl = t.length();
            }
            String para = t.substring(start, nl);
            if (wrapped) {
                wrap(para, f, maxWidth, out);
            } else {
                out.addElement(Theme.fit(para, f, maxWidth));
            }
            start = nl + 1;
        }
        lines = new String[out.size()];
        out.copyInto(lines);
        linesWidth = maxWidth;
    }

    /** Greedy word wrap; a word wider than the row is broken between characters. */
    private static void wrap(String para, Font f, int maxWidth, Vector out) {
        String line = "";
        int i = 0;
        int n = para.length();
        while (i < n) {
            // The text is split on single spaces. Two spaces in a row give an empty word, which
            // leaves an extra space on the line.
            int sp = para.indexOf(' ', i);
            if (sp < 0) {
                sp = n;
            }
            String word = para.substring(i, sp);
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (f.stringWidth(candidate) <= maxWidth) {
                line = candidate;
            } else {
                if (line.length() > 0) {
                    out.addElement(line);
                }
                // A word that does not fit flushes the current line and is then cut into pieces
                // that fit. The cut never goes below 1, so every piece holds at least one
                // character, even when a single character is too wide.
                while (word.length() > 1 && f.stringWidth(word) > maxWidth) {
                    int cut = word.length() - 1;
                    while (cut > 1 && f.substringWidth(word, 0, cut) > maxWidth) {
                        cut--;
                    }
                    out.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                // The last piece, or the whole word, starts a new line so that the following words
                // can join it.
                line = word;
            }
            i = sp + 1;
        }
        // The final line is always added, so an empty paragraph still takes one row.
        out.addElement(line);
    }
}
