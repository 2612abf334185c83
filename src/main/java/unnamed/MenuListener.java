package unnamed;

/**
 * Told when an item of an ItemList is chosen (FIRE or a tap).
 */
public interface MenuListener {

    void onItemSelected(ListItem item);

}
