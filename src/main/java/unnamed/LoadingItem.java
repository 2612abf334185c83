package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation that shows work in progress: a progress bar with a sliding block (bar true), or
 * the small loading image over a row of dots lit in turn. While the item is visible a thread
 * steps the animation and repaints its list; stop() ends it for good.
 */
public final class LoadingItem extends ListItem implements Runnable {

    private static final int STEPS = 8;
    private static final long FRAME_MS = 150L;

    private final ItemList list;
    private final boolean bar;
    private volatile int step;
    private volatile boolean stopped;
    private boolean running;

    public LoadingItem(ItemList list, int step, boolean bar) {
        this.list = list;
        this.step = step % STEPS;
        this.bar = bar;
    }

    /** Starts the animation thread when the item comes into view. */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        synchronized (this) {
            if (!visible || stopped || running) {
                return;
            }
            running = true;
        }
        new Thread(this).start();
    }

    public final void stop() {
        stopped = true;
    }

    public final void run() {
        while (!stopped && isVisible()) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
            }
            step = (step + 1) % STEPS;
            list.repaint();
        }
        synchronized (this) {
            running = false;
        }
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        if (bar) {
            return new int[] { w, 12 };
        }
        Image img = UrlUtils.getLoadingImage();
        return new int[] { w, (img == null ? 0 : img.getHeight() + 4) + 10 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        int s = step;
        if (bar) {
            int bw = w * 2 / 3;
            int bx = x + (w - bw) / 2;
            g.setColor(theme.getScrollTrackColor());
            g.fillRect(bx, y + 2, bw, 8);
            int block = bw / 4;
            g.setColor(theme.getSelectionColor());
            g.fillRect(bx + s * (bw - block) / (STEPS - 1), y + 2, block, 8);
            return;
        }
        Image img = UrlUtils.getLoadingImage();
        int dy = y;
        if (img != null) {
            g.drawImage(img, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
            dy += img.getHeight() + 4;
        }
        int dx = x + w / 2 - (STEPS * 8) / 2;
        for (int i = 0; i < STEPS; i++) {
            g.setColor(i == s ? theme.getSelectionColor() : theme.getScrollTrackColor());
            g.fillArc(dx + i * 8, dy + 2, 6, 6, 0, 360);
        }
    }
}
