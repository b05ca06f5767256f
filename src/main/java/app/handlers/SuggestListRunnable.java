/*
 * Adds an optional history hit to a suggestion list and hands the result to the activity. When
 * source is set, it becomes a type 2 SuggestItem appended to the caller's list in place, and the
 * index passed on grows by one; for example, index 3 becomes 4. With no source, the list and index
 * pass unchanged and the item argument is null.
 */
package app.handlers;

import java.util.List;

import app.history.HistoryItem;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

public final class SuggestListRunnable implements Runnable {
    public final ActivityWithSuggest activity;
    public final HistoryItem source;
    public final int index;
    public final List list;
    public final String query;

    @Override
    public final void run() {
        ActivityWithSuggest activity = this.activity;
        SuggestItem item = null;
        int i2 = 0;
        if (source != null) {
            item = new SuggestItem(2, source.title, source.url, source.favUrl, source.search, source.timestamp);
            i2 = 1;
        }
        if (item != null) {
            list.add(item);
        }
        activity.fillSuggestions(query, list, index + i2, item);
    }

    public SuggestListRunnable(ActivityWithSuggest activity, HistoryItem source, int index, List list, String query) {
        this.activity = activity;
        this.source = source;
        this.index = index;
        this.list = list;
        this.query = query;
    }
}
