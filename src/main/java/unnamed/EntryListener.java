package unnamed;

/**
 * Told when an entry of a pop-up OptionMenu is chosen.
 */
public interface EntryListener {

    void onEntryActivated(MenuEntry entry);

}
