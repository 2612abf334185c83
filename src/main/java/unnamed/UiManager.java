package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Static setup and access point for the user interface.
 */
public final class UiManager {

    private static Display display;
    private static BaseScreen currentScreen;
    private static Theme theme;
    private static UiStrings strings;
    private static boolean initialized;
    private static String sizeName;
    private static boolean pointerEnabled;
    private static int screenWidth, screenHeight;

    /**
     * Initializes the environment in which the UI components can be created.
     *
     * @param main the MIDlet instance that will have control over the display
     * @throws java.lang.IllegalArgumentException if <code>main == null</code>
     */
    public static void init(MIDlet main) {
        // The ScreenCanvas records screen size and pointer support and becomes the theme's canvas.
        // Until init runs, the size getters return 0.
        if (main == null) {
            throw new IllegalArgumentException();
        }
        display = Display.getDisplay(main);
        // Measures the screen and pointer support
        theme = Theme.create(new ScreenCanvas());
        strings = new UiStrings();
    }

    /**
     * Retrieves the theme with all the drawing parameters.
     *
     * @return the <code>Theme</code> instance
     */
    public static Theme getTheme() {
        return theme;
    }

    /**
     * Serialised on the display. Errors from the old screen's hideItems and the new screen's
     * onShow are swallowed so the switch always completes. currentScreen changes before onShow
     * runs.
     */
    protected static void showScreen(BaseScreen screen, Displayable canvas) {
        if (display == null) {
            throw new IllegalStateException("Must first call UIManager.init");
        }

        if (canvas == null) {
            throw new IllegalArgumentException();
        }

        synchronized (display) {

            // Close any previous screen gracefully
            if (currentScreen != null) {
                try {
                    currentScreen.hideItems();
                } catch (Throwable t) {
                }
            }

            currentScreen = screen;

            // Activate new screen
            try {
                screen.onShow();
            } catch (Throwable t) {
            }
            display.setCurrent(canvas);
            screen.repaint();
        }
    }

    /**
     * Get the screen that is currently active.
     *
     * @return the current visible screen
     */
    public static BaseScreen getScreen() {
        return currentScreen;
    }

    /**
     * Gets the <code>javax.microedition.lcdui.Display</code> instance used by
     * the UI component manager.
     *
     * @return the <code>Display</code> instance
     * @see javax.microedition.lcdui.Display
     */
    public static Display getDisplay() {
        if (display == null) {
            throw new IllegalStateException("Must first call UIManager.init");
        }
        return display;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final int getScreenHeight() {
        return screenHeight;
    }

    public static final int KEY_UP = -1, KEY_DOWN = -6, KEY_FIRE = -8, KEY_LEFT = -2, KEY_RIGHT = -5;

    /**
     * Loads the toolkit's images: the thumbnail title tile and the small loading image that
     * LoadingItem shows. Both are cached where they are kept.
     */
    public static void initResources() {
        Theme.loadArrow();
        UrlUtils.getLoadingImage();
    }

    public static final boolean isPointerEnabled() {

        return pointerEnabled;

    }

    public static UiStrings getStrings() {

        return strings;

    }

    /**
     * Computed once and cached, so a call before init caches the result for a 0x0 screen,
     * "128x160". Landscape is graded by height, portrait by width. Example: portrait 200 wide
     * gives "176x220".
     */
    public static final String getSizeName() {

        if (!initialized) {

            boolean isLandscape = screenWidth > screenHeight;

            if (isLandscape) {

                if (screenHeight < 208) {
                    sizeName = "128x160";
                } else if (screenHeight < 240) {
                    sizeName = "176x220";
                } else if (screenHeight >= 240) {
                    sizeName = "320x240";
                } else {
                    sizeName = "240x320";
                }

            } else {

                if (screenWidth < 176) {
                    sizeName = "128x160";
                } else if (screenWidth < 240) {
                    sizeName = "176x220";
                } else {
                    sizeName = "240x320";
                }

            }

            initialized = true;

        }

        return sizeName;

    }

    /**
     * These setters return their argument. ScreenCanvas sets them while measuring.
     */
    static boolean setPointerEnabled(boolean enabled) {
        pointerEnabled = enabled;
        return enabled;
    }

    static int setScreenWidth(int width) {
        screenWidth = width;
        return width;
    }

    static int setScreenHeight(int height) {
        screenHeight = height;
        return height;
    }
}
