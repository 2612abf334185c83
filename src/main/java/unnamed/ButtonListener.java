package unnamed;

/**
 * Told which way a ConfirmForm was left: onButton for back (right soft key), onAction for the
 * positive choice (left soft key). The id is the one the form was built with.
 */
public interface ButtonListener {

    void onButton(int id);

    void onAction(int id);

}
