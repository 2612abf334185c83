package unnamed;

/**
 * Soft key labels the toolkit sets itself: the right key's while the pop-up menu is open
 * (getMenuLabel), and the left and right keys' of a list once it closes (getBackLabel,
 * getSelectLabel), as the screens set them.
 */
public final class UiStrings {

    public final String getMenuLabel() {
        return "Cancel";
    }

    public final String getBackLabel() {
        return "Menu";
    }

    public final String getSelectLabel() {
        return "Back";
    }

}
