/*
 * A long press on a row outside edit mode, in a list opened from bookmarks inside
 * ActivityBookmarks, returns the item's url with the flag true, where a plain tap passes false.
 */
package app.suggest;

import android.view.View;

import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;

public final class ReadingItemLongClickListener implements View.OnLongClickListener {
    public final ReadingListAdapter adapter;
    public final int position;

    public ReadingItemLongClickListener(ReadingListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (adapter.editMode) return false;
        if (adapter.fromBookmarks) {
            if (adapter.activity instanceof ActivityBookmarks) {
                ActivityBookmarks.finishWithUrl((ActivityBookmarks) adapter.activity, ((ReadingItem) adapter.items.get(position)).getUrl(),true);
                return true;
            }
        }
        // Returning false leaves the long press unconsumed in every other case.
        return false;
    }
}
