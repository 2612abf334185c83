package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Exists only to measure. Full-screen mode is set before reading the size, so UiManager gets
 * full-screen dimensions.
 */
final class ScreenCanvas extends Canvas {

    public ScreenCanvas() {
        super();
        UiManager.setPointerEnabled(hasPointerEvents());
        setFullScreenMode(true);
        UiManager.setScreenWidth(getWidth());
        UiManager.setScreenHeight(getHeight());
    }

    protected final void paint(Graphics g) {
    }

}
