/*
 * Vertical RecyclerView version of visual history. It builds a VisualHistoryListAdapter over the
 * app context, attaches a swipe helper built from VisualHistorySwipeCallback, and answers both
 * single-item and whole-list update events. The static getters expose private fields to code that
 * holds the fragment, which the adapter and the callback receive. The clq.a() calls in
 * onCreateView and onDestroyView are paired.
 */
package fenromex.msearch.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.StringUtils;
import core.VisualHistoryItemUpdateEvent;
import core.VisualHistoryListAdapter;
import core.VisualHistoryManager;
import core.VisualHistorySwipeCallback;
import core.VisualHistoryUpdateEvent;
import o.ahg;
import o.clq;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.VisualHistoryActivity;

public class FragmentVisualHistoryVertical extends FragmentVisualHistory {
    public final static int COLOR_SILVER = Color.parseColor("#C0C0C0");
    public final static int COLOR_YELLOW = Color.parseColor("#ffcc00");

    private RecyclerView recyclerView;
    private VisualHistoryListAdapter adapter;
    private VisualHistoryActivity activity;
    private VisualHistoryManager historyStore;

    /**
     * Static accessors give outside code that holds this fragment its otherwise private store,
     * adapter and activity.
     */
    public static VisualHistoryManager getHistoryStore(FragmentVisualHistoryVertical vertical) {
        return vertical.historyStore;
    }

    public static VisualHistoryListAdapter getAdapter(FragmentVisualHistoryVertical vertical) {
        return vertical.adapter;
    }

    public static VisualHistoryActivity getHistoryActivity(FragmentVisualHistoryVertical vertical) {
        return vertical.activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clq.a().a(this);
        final View mainView = inflater.inflate(R.layout.fragment_vis_history_vertical, null);
        activity = (VisualHistoryActivity) getActivity();
        historyStore = VisualHistoryManager.getInstance(appContext);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.rvWebHistory);
        // Адаптер
        adapter = new VisualHistoryListAdapter(this, appContext);
        recyclerView.setAdapter(adapter);
        activity.setHistoryAvailable(adapter.a() > 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(1, false);
        layoutManager.b(true);
        recyclerView.setLayoutManager(layoutManager);
        // Свайпы для удаления
        final ahg swipeToDismissTouchHelper = new ahg(
                new VisualHistorySwipeCallback(this));
        swipeToDismissTouchHelper.a(recyclerView);
        return mainView;
    }

    /**
     * The position argument is ignored. When adapter.a() is positive, it calls adapter.d(0) and
     * marks history as changed; otherwise it reports empty history to the activity.
     */
    @Override
    public final void onSwipeDismiss(int position) {
        if (adapter.a() > 0) {
            adapter.d(0);
            historyStore.historyChanged = true;
        } else {
            activity.onHistoryEmpty();
        }
    }

    /**
     * Scans for the first item whose id equals the event item's non-empty id and passes that index
     * with a count of 1 to adapter.d.a; an event with a null or empty id does nothing.
     */
    public void onEvent(final VisualHistoryItemUpdateEvent action) {
        VisualHistoryListAdapter adapter = FragmentVisualHistoryVertical.this.adapter;
        if (adapter.items != null) {
            final VisualHistoryItem newItem = action.item;
            if (newItem != null && !StringUtils.isEmpty(newItem.id)) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    final VisualHistoryItem oldItem = adapter.items.get(i);
                    if (newItem.id.equals(oldItem.id)) {
                        adapter.d.a(i, 1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every update type except 1 triggers adapter.d.a(); nothing happens before onCreateView has
     * built the adapter.
     */
    public void onEvent(VisualHistoryUpdateEvent action) {
        if (action.type != 1) {
            if (adapter != null) {
                adapter.d.a();
            }
        }
    }

    @Override
    public void onDestroyView() {
        clq.a().c(this);
        super.onDestroyView();
    }
}
