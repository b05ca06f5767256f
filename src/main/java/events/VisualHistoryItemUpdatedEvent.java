package events;

import fenromex.msearch.data.item.VisualHistoryItem;

/**
 * Posted when a visual history item got its thumbnail or colours; views showing it redraw it.
 */
public class VisualHistoryItemUpdatedEvent {
    public final VisualHistoryItem item;

    public VisualHistoryItemUpdatedEvent(VisualHistoryItem item) {
        this.item = item;
    }
}
