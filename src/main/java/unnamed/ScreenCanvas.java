package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. Full-screen mode is set before reading the size, so UiManager gets
 * full-screen dimensions. It paints UiManager's current screen and turns device input into the
 * toolkit's calls: soft keys and taps on the header bar call enterSubMenu (left) and
 * onSubMenuBack (right), game actions become the toolkit key codes, and other pointer events go
 * to the screen in its content coordinates.
 */
public final class ScreenCanvas extends Canvas {

    /** The host's soft key codes (MicroEmulator, most handsets). */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** True while the current press started on the header bar; its drag and release are eaten. */
    private boolean headerPress;

    public ScreenCanvas() {
        super();
        UiManager.setPointerEnabled(hasPointerEvents());
        setFullScreenMode(true);
        UiManager.setScreenWidth(getWidth());
        UiManager.setScreenHeight(getHeight());
    }

    protected final void paint(Graphics g) {
        UiManager.getTheme().paintScreen(g, UiManager.getScreen());
    }

    /**
     * A soft key acts only while it has a label. Keys that are no game action and no character are
     * dropped, so host codes never pass for toolkit codes.
     */
    public final void keyPressed(int keyCode) {
        BaseScreen s = UiManager.getScreen();
        if (s == null) {
            return;
        }
        if (keyCode == SOFT_LEFT) {
            softKey(s, true);
            return;
        }
        if (keyCode == SOFT_RIGHT) {
            softKey(s, false);
            return;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        int code;
        switch (action) {
            case UP:
                code = UiManager.KEY_UP;
                break;
            case DOWN:
                code = UiManager.KEY_DOWN;
                break;
            case LEFT:
                code = UiManager.KEY_LEFT;
                break;
            case RIGHT:
                code = UiManager.KEY_RIGHT;
                break;
            case FIRE:
                code = UiManager.KEY_FIRE;
                break;
            default:
                if (keyCode <= 0) {
                    return;
                }
                code = keyCode;
        }
        s.handleKey(code);
    }

    private void softKey(BaseScreen s, boolean left) {
        if (left && s.getLeftLabel() != null) {
            s.enterSubMenu();
        } else if (!left && s.getRightLabel() != null) {
            s.onSubMenuBack();
        }
    }

    public final void pointerPressed(int x, int y) {
        BaseScreen s = UiManager.getScreen();
        if (s == null) {
            return;
        }
        headerPress = s.isHeaderVisible() && y >= getHeight() - UiManager.getTheme().getHeaderHeight();
        if (headerPress) {
            softKey(s, x < getWidth() / 2);
            return;
        }
        s.onPress(x, y - s.getContentTop());
    }

    public final void pointerDragged(int x, int y) {
        BaseScreen s = UiManager.getScreen();
        if (s != null && !headerPress) {
            s.onDrag(x, y - s.getContentTop());
        }
    }

    public final void pointerReleased(int x, int y) {
        BaseScreen s = UiManager.getScreen();
        if (s != null && !headerPress) {
            s.onRelease(x, y - s.getContentTop());
        }
        headerPress = false;
    }

}
