package unnamed;

/**
 * Runs once per press. After 260 ms it switches the list into dragging unless released.
 */
final class LongPressTimer implements Runnable {

    private final ItemList list;

    LongPressTimer(ItemList list) {
        this.list = list;
    }

    public final void run() {
        // Force dragging if the press is held long enough
        try {
            Thread.sleep(260L);
        } catch (Exception e) {
        }
        if (!ItemList.isReleased(list)) {
            ItemList.setDragging(list, true);
        }
    }

}
