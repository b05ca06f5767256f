package events;

/**
 * Reading list changed. Type 1: items added, 2: an item edited, 3: items removed.
 */
public class ReadingListChangedEvent {
    public final int type;

    public ReadingListChangedEvent(int type) {
        this.type = type;
    }
}
