/*
 * Declares adding an entry by preference key and listing VisualHistoryItem entries.
 */
package app.location;

import java.util.ArrayList;

import fenromex.msearch.data.item.VisualHistoryItem;

public interface RecentItems {
    void add2(final String prefKey);
    ArrayList<VisualHistoryItem> getItems();
}
