package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A labelled text entry. Activating it edits the text in the host's TextBox (OK keeps the text,
 * Cancel drops the edit), then the toolkit's canvas comes back. Constraints are the lcdui
 * TextField ones (0 any, 1 e-mail, 3 phone number).
 */
public final class TextField extends ListItem implements CommandListener {

    static final Command OK = new Command("OK", Command.OK, 1);
    static final Command CANCEL = new Command("Cancel", Command.CANCEL, 2);

    private String label;
    private String text = "";
    private final int maxSize;
    private final int constraints;
    private TextBox editor;

    public TextField(String label) {
        this(label, 256, 0);
    }

    public TextField(String label, int maxSize, int constraints) {
        this.label = label;
        this.maxSize = maxSize;
        this.constraints = constraints;
        setSelectable(true);
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /** Never null; null sets "". */
    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** Opens the TextBox; the field is disabled until the edit ends. */
    public final boolean activate() {
        enabled = false;
        editor = new TextBox(label, text, maxSize, constraints);
        editor.addCommand(OK);
        editor.addCommand(CANCEL);
        editor.setCommandListener(this);
        UiManager.getDisplay().setCurrent(editor);
        return true;
    }

    /** Ends the edit in the TextBox and shows the toolkit's canvas again. */
    public final void commandAction(Command c, Displayable d) {
        if (c == OK) {
            setText(editor.getString());
        }
        editor = null;
        enabled = true;
        UiManager.getDisplay().setCurrent(UiManager.getTheme().getCanvas());
    }

    public final int[] computeSize(Theme theme, int w, int h) {
        return new int[] { w, theme.getFont().getHeight() * 2 + 10 };
    }

    public final void paintItem(Graphics g, Theme theme, ItemList list, int x, int y, int w, int h, boolean selected) {
        super.paintItem(g, theme, list, x, y, w, h, selected);
        Font f = theme.getFont();
        g.setFont(f);
        g.setColor(textColor(theme, selected));
        g.drawString(Theme.fit(label, f, w - 4), x + 2, y + 2, Graphics.LEFT | Graphics.TOP);
        int by = y + f.getHeight() + 4;
        int bh = f.getHeight() + 4;
        g.setColor(0xffffff);
        g.fillRect(x + 2, by, w - 4, bh);
        g.setColor(selected ? theme.getSelectionColor() : theme.getBorderColor());
        g.drawRect(x + 2, by, w - 5, bh - 1);
        g.setColor(0x000000);
        g.drawString(Theme.fit(text, f, w - 10), x + 5, by + 2, Graphics.LEFT | Graphics.TOP);
    }
}
