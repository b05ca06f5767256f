/*
 * Undoes a reading-list delete from the snackbar action. It puts the item back at its old adapter
 * position and at its old store index, and shows the list again if the empty view was up.
 */
package app.suggest;

import android.view.View;

import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.fragments.ReadingListFragment;

public final class UndoDeleteListener implements View.OnClickListener {
    public final ReadingListAdapter adapter;
    public final int position;
    public final ReadingItem item;
    public final int index;


    public UndoDeleteListener(ReadingListAdapter adapter, int position, ReadingItem item, int index) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        adapter.items.add(position, item);
        adapter.notifyItemInserted(position);
        adapter.recyclerView.scrollToPosition(position);
        ReadingListFragment fragment = adapter.hostFragment;
        if (fragment.adapter.getItemCount() > 0 && fragment.recyclerView.getVisibility() != View.VISIBLE) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        }
        // The store insert uses the saved store index, which can differ from position when the
        // list is filtered.
        adapter.bookmarkStore.insertItem(index, item,false, adapter.moveHidden);
    }
}
