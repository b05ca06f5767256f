package lists;

import android.widget.BaseAdapter;

import java.util.List;

import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SearchEngine;

/**
 * Base of the reorderable lists shown in a DynamicListView (speed-dial bookmarks, search engines).
 * items is the list itself, not a copy: a drag moves its elements in place. The visible entries
 * come first, then a placeholder row, then the hidden entries; subclasses keep that shape in
 * notifyDataSetChanged.
 */
public abstract class BaseItemListAdapter extends BaseAdapter {
    public List items;

    public BaseItemListAdapter(List items) {
        this.items = items;
    }

    /**
     * Swaps the dragged row with its neighbour. Passing the placeholder changes the side the row is
     * on: moved below it the entry becomes hidden, moved above it visible again.
     */
    @SuppressWarnings("unchecked")
    public final void swapItems(int from, int to) {
        Object moved = items.get(from);
        Object other = items.get(to);
        items.set(from, other);
        items.set(to, moved);
        if (isPlaceholder(other)) {
            setHidden(moved, to > from);
        }
        notifyDataSetChanged();
    }

    /**
     * The placeholder row: the "not active" bookmark (id -100) or the engine with the empty search
     * url. It is never dragged itself.
     */
    public static boolean isPlaceholder(Object item) {
        if (item instanceof Bookmark) {
            return ((Bookmark) item).getId() == -100;
        }
        return item instanceof SearchEngine && "empty_search_url".equals(((SearchEngine) item).getSearchUrl());
    }

    public static void setHidden(Object item, boolean hidden) {
        if (item instanceof Bookmark) {
            ((Bookmark) item).setHidden(hidden);
        } else if (item instanceof SearchEngine) {
            ((SearchEngine) item).setHidden(hidden);
        }
    }
}
