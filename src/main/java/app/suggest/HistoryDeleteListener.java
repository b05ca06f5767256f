/*
 * Deletes one history query when a row's delete button is tapped. It removes the row's string from
 * SearchHistory's list, posts a HistoryChangedEvent, restores the row's buttons, clears the
 * fragment's selection, swaps the list for the empty layout when the adapter's list is empty, and
 * refreshes the adapter.
 */
package app.suggest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import events.HistoryChangedEvent;
import fenromex.msearch.ui.fragments.HistoryFragment;
import fenromex.msearch.util.helpers.SearchHistory;
import org.greenrobot.eventbus.EventBus;

public final class HistoryDeleteListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final ImageView iconView;
    public final int position;
    public final TextView titleView;

    public HistoryDeleteListener(HistoryAdapter historyAdapter, int i, TextView textView, ImageView imageView) {
        this.adapter = historyAdapter;
        this.position = i;
        this.titleView = textView;
        this.iconView = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HistoryAdapter historyAdapter = this.adapter;
        SearchHistory searchHistory = historyAdapter.settings;
        List list = historyAdapter.items;
        String str = (String) list.get(this.position);
        List queries = (List) searchHistory.items;
        // The changed flag is raised only when the query was actually present, so a string already
        // gone leaves it untouched.
        if (queries.contains(str)) {
            queries.remove(str);
            searchHistory.changed = true;
        }
        EventBus.getDefault().post(new HistoryChangedEvent());
        // titleView holds the row's delete button and iconView its set-query button, so this hides
        // the delete button and shows the set-query icon again.
        this.titleView.setVisibility(8);
        this.iconView.setVisibility(0);
        // the deleted row is no longer selected, so the next tap on a row searches it
        historyAdapter.fragment.selectedIndex = -1;
        // Checks the adapter's own list, not SearchHistory's, before showing the empty layout in
        // place of the list.
        if (list.size() == 0) {
            HistoryFragment historyFragment = historyAdapter.fragment;
            historyFragment.listView.setVisibility(8);
            historyFragment.emptyLayout.setVisibility(0);
        }
        historyAdapter.notifyDataSetChanged();
    }
}
