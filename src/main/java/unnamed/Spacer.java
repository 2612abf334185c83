package unnamed;

/**
 * Empty vertical room of a fixed height (a negative height pulls the next item up).
 */
public final class Spacer extends ListItem {

    private final int height;

    public Spacer(int height) {
        this.height = height;
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        return new int[] { w, height };
    }
}
