/*
 * Builds a splash layout of a top spacer, an optional logo, a progress indicator and a status
 * line. setStatus updates that line while loading goes on. The spacer is sized so the whole group
 * sits near the middle of the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen.
 * Shows logo, progress bar and loading text.
 *
 */
public final class SplashScreen extends ItemList {

    private ImageItem splashImage;
    private CommandItem loadingText;
    private LoadingItem progressItem = new LoadingItem(this,
            0, true);

    public SplashScreen() {
        Theme ui = Theme.getTheme();

        // screen height
        int h = getHeight();
        int loadingHeight = ui.getTitleFont().getHeight();
        setHeader(null, null);

        int imageHeight = 0;
        // If the logo can't be loaded, splashImage stays null and imageHeight stays 0, so the
        // layout simply leaves the logo out.
        try {

            Image img = UrlUtils.loadScreenImage("/splash.png", true);


            splashImage = new ImageItem(img, 1);

            imageHeight = img.getHeight();
        } catch (Exception e) {
        }

        loadingText = new CommandItem("Loading...", 2);

        // Example: with a height of 320 and a font height of 20, off = (320 - 100) / 2 - 20 = 90,
        // and a 60-pixel logo lowers it to 60.
        int off = (h - loadingHeight * 5) / 2 - loadingHeight;
        if (null != splashImage)
            off -= imageHeight / 2;

        addItem(new Spacer(off));

        if (null != splashImage) {
            addItem(splashImage);
        }

        if (progressItem == null) // in case of error
        {
            progressItem = new LoadingItem(this, 0, true);
        }

        addItem(progressItem);
        addItem(loadingText);

        Theme.showMessage("Welcome!");
    }

    /* sets the status text */
    public final void setStatus(String txt) {
        loadingText.setText(txt);
        repaint();
    }

    /* fills the background with the theme color */
    protected final void paintBackground(Graphics g) {
        // Fills the whole screen, not just the content area, with the theme color.
        g.setColor(Theme.getTheme().getBackgroundColor());

        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

}
