package events;

/**
 * Posted when the saved-pages list enters (true) or leaves (false) selection mode.
 */
public class BookmarkChangedEvent {
    public final boolean isSelecting;

    public BookmarkChangedEvent(boolean isSelecting) {
        this.isSelecting = isSelecting;
    }
}
