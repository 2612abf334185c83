package unnamed;

/**
 * Soft key labels the toolkit sets itself: the right key's while the pop-up menu is open
 * (getCancelLabel), and the left and right keys' of a list once it closes (getMenuLabel,
 * getBackLabel), as the screens set them.
 */
public final class UiStrings {

    public final String getCancelLabel() {
        return "Cancel";
    }

    public final String getMenuLabel() {
        return "Menu";
    }

    public final String getBackLabel() {
        return "Back";
    }

}
