package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import fenromex.msearch.R;
import fenromex.msearch.ui.fragments.HistoryFragment;
import fenromex.msearch.util.helpers.HistoryAddMode;

/**
 * Rows of the query-history page. A tap searches the query again (or, while a row shows its
 * delete button, only puts that row back). A long press shows the row's delete button in place of
 * its set-query arrow; HistoryFragment.refreshPendingView puts it back.
 */
public final class HistoryListClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public final HistoryFragment fragment;
    public final int mode;

    public HistoryListClickListener(HistoryFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryFragment fragment = this.fragment;
        // The row after the queries is the "Clear history" footer.
        if (position == fragment.historyItems.size()) {
            fragment.historyStore.clearQueries();
            return;
        }
        if (position < 0 || position > fragment.historyItems.size()) {
            return;
        }
        if (fragment.selectedIndex != -1) {
            fragment.refreshPendingView();
            fragment.selectedIndex = -1;
            return;
        }
        fragment.mainActivity.performSearch((String) fragment.historyItems.get(position), HistoryAddMode.WithDelay, false, null);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryFragment fragment = this.fragment;
        if (position < 0 || position >= fragment.historyItems.size()) {
            return false;
        }
        fragment.refreshPendingView();
        View deleteButton = view.findViewById(R.id.btnDelete);
        View setQueryButton = view.findViewById(R.id.imgViewSetQuery);
        deleteButton.setVisibility(View.VISIBLE);
        setQueryButton.setVisibility(View.GONE);
        // refreshPendingView hides pendingView and shows shownView again.
        fragment.pendingView = deleteButton;
        fragment.shownView = setQueryButton;
        fragment.selectedIndex = position;
        return true;
    }
}
