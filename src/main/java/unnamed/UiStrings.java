package unnamed;

/**
 * Soft key labels the toolkit sets itself.
 */
public final class UiStrings {

    public final String getMenuLabel() {
        return "Menu";
    }

    public final String getBackLabel() {
        return "Back";
    }

    public final String getSelectLabel() {
        return "Select";
    }

}
