package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One entry of a pop-up OptionMenu: a text and an optional icon.
 */
public final class MenuEntry {

    private final String text;
    private Image image;

    public MenuEntry(String text, Image image) {
        this.text = text;
        this.image = image;
    }

    public final String getText() {
        return text;
    }

    public final Image getImage() {
        return image;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

}
