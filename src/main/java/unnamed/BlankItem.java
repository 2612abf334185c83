package unnamed;

/**
 * An empty row one text line high.
 */
public final class BlankItem extends ListItem {

    public final int[] computeSize(Theme theme, int w, int h) {
        return new int[] { w, theme.getFont().getHeight() };
    }
}
