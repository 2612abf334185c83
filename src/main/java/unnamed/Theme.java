package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The theme: fonts, colours and metrics of the toolkit, and the one full-screen canvas that paints
 * UiManager's current screen. Screens have a title row at the top and the header bar with the soft
 * key labels and one line of message text at the bottom.
 */
public final class Theme {

    private static final int SCROLLBAR_WIDTH = 4;
    private static final int ARROW_WIDTH = 8;

    private static String message;
    private static Image titleTile;

    private final ScreenCanvas canvas;
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private final Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private Theme(ScreenCanvas canvas) {
        this.canvas = canvas;
    }

    static Theme create(ScreenCanvas canvas) {
        return new Theme(canvas);
    }

    public static Theme getTheme() {
        return UiManager.getTheme();
    }

    public final ScreenCanvas getCanvas() {
        return canvas;
    }

    public final Font getFont() {
        return font;
    }

    public final Font getTitleFont() {
        return titleFont;
    }

    public final Font getItemFont() {
        return itemFont;
    }

    public final int getBackgroundColor() {
        return 0x1a1a1a;
    }

    public final int getTextColor() {
        return 0xffffff;
    }

    public final int getTitleColor() {
        return 0xffffff;
    }

    public final int getBarColor() {
        return 0x00507f;
    }

    public final int getBorderColor() {
        return 0x808080;
    }

    public final int getSelectionColor() {
        return 0x0080c0;
    }

    public final int getSelectedTextColor() {
        return 0xffffff;
    }

    public final int getScrollTrackColor() {
        return 0x404040;
    }

    public final int getScrollThumbColor() {
        return 0xc0c0c0;
    }

    /** Height of the bottom bar holding the soft key labels and the message line. */
    public final int getHeaderHeight() {
        return font.getHeight() + 4;
    }

    /** Height of the title row. */
    public final int getRowHeight() {
        return titleFont.getHeight() + 6;
    }

    public static int getScrollbarWidth() {
        return SCROLLBAR_WIDTH;
    }

    /**
     * Draws a scrollbar along the right edge of the rectangle; the thumb shows which part of total
     * starts at offset, the rectangle's height being the visible part.
     */
    public final void drawScrollbar(Graphics g, int x, int y, int w, int h, int offset, int total) {
        int sx = x + w - SCROLLBAR_WIDTH;
        g.setColor(getScrollTrackColor());
        g.fillRect(sx, y, SCROLLBAR_WIDTH, h);
        if (total <= 0) {
            return;
        }
        int thumbH = h * h / total;
        if (thumbH < 6) {
            thumbH = 6;
        }
        if (thumbH > h) {
            thumbH = h;
        }
        int thumbY = y + offset * h / total;
        if (thumbY + thumbH > y + h) {
            thumbY = y + h - thumbH;
        }
        g.setColor(getScrollThumbColor());
        g.fillRect(sx, thumbY, SCROLLBAR_WIDTH, thumbH);
    }

    /**
     * The tile laid behind a thumbnail's title: a small translucent dark square, built once.
     */
    public static Image loadArrow() {
        if (titleTile == null) {
            int[] rgb = new int[ARROW_WIDTH * ARROW_WIDTH];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = 0x99000000;
            }
            titleTile = Image.createRGBImage(rgb, ARROW_WIDTH, ARROW_WIDTH, true);
        }
        return titleTile;
    }

    /** Room ThumbItem keeps beside a thumbnail for its selection arrow. */
    public static int getArrowWidth() {
        return ARROW_WIDTH;
    }

    /** Sets the one line of text shown in the header bar; null clears it. */
    public static void showMessage(String text) {
        message = text;
        Theme theme = getTheme();
        if (theme != null) {
            theme.canvas.repaint();
        }
    }

    /**
     * Paints the screen: background, title row, the screen's content clipped to its view, then the
     * header bar.
     */
    final void paintScreen(Graphics g, BaseScreen s) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        g.setClip(0, 0, w, h);
        if (s == null) {
            g.setColor(getBackgroundColor());
            g.fillRect(0, 0, w, h);
            return;
        }
        s.paintBackground(g);

        int top = s.getContentTop();
        if (top > 0) {
            g.setColor(getBarColor());
            g.fillRect(0, 0, w, top);
            g.setFont(titleFont);
            g.setColor(getTitleColor());
            g.drawString(fit(s.getTitle(), titleFont, w - 4), w / 2, (top - titleFont.getHeight()) / 2,
                    Graphics.HCENTER | Graphics.TOP);
        }

        g.translate(0, top);
        g.clipRect(0, 0, w, s.getViewHeight());
        s.paint(g);
        g.translate(0, -top);
        g.setClip(0, 0, w, h);

        if (s.isHeaderVisible()) {
            int hh = getHeaderHeight();
            int hy = h - hh;
            g.setColor(getBarColor());
            g.fillRect(0, hy, w, hh);
            g.setFont(font);
            g.setColor(getTextColor());
            int ty = hy + 2;
            int lw = 0, rw = 0;
            if (s.getLeftLabel() != null) {
                g.drawString(s.getLeftLabel(), 2, ty, Graphics.LEFT | Graphics.TOP);
                lw = font.stringWidth(s.getLeftLabel()) + 4;
            }
            if (s.getRightLabel() != null) {
                g.drawString(s.getRightLabel(), w - 2, ty, Graphics.RIGHT | Graphics.TOP);
                rw = font.stringWidth(s.getRightLabel()) + 4;
            }
            if (message != null) {
                int side = lw > rw ? lw : rw;
                g.drawString(fit(message, font, w - side * 2), w / 2, ty, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /** The text cut to maxWidth with AppText.truncateToWidth; null and "" stay "". */
    static String fit(String text, Font f, int maxWidth) {
        if (text == null || text.length() == 0) {
            return "";
        }
        if (f.stringWidth(text) <= maxWidth) {
            return text;
        }
        return AppText.truncateToWidth(text, f, maxWidth);
    }
}
