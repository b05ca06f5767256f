/*
 * Lists visual history entries in a vertical RecyclerView backed by VisualHistoryAdapter, with
 * swipes handled by SwipeActionCallback on an ItemTouchHelper. appContext, historyActivity and
 * visualHistoryHelper come from the base class. historyActivity is told whether the list has items
 * when the view is created and again when a selection change finds it empty. Event handlers redraw
 * rows after a history clear or after one entry changes.
 */
package fenromex.msearch.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import events.ClearHistoryEvent;
import events.VisualHistoryItemUpdatedEvent;
import app.handlers.SwipeActionCallback;
import app.handlers.VisualHistoryAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisualHistoryFragment extends VisualHistoryBaseFragment {

	public static final int SILVER_COLOR = Color.parseColor("#C0C0C0");
	public static final int AMBER_COLOR = Color.parseColor("#ffcc00");
	public RecyclerView historyList;
	public VisualHistoryAdapter historyAdapter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vis_history_vertical, null);

		historyList = (RecyclerView) v.findViewById(R.id.rvWebHistory);
		historyAdapter = new VisualHistoryAdapter(this, appContext);
		historyList.setAdapter(historyAdapter);
		// Set from the count at creation. Later emptiness is reported through updateLayout(false).
		historyActivity.updateLayout(historyAdapter.getItemCount() > 0);

		// Reverse layout puts adapter position 0 at the bottom, with later positions stacked above
		// it.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(appContext, 1, false); // 1 vertical
		mLayoutManager.setReverseLayout(true);
		historyList.setLayoutManager(mLayoutManager);
		ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeActionCallback(2, this));
		touchHelper.attachToRecyclerView(historyList);

		return v;
	}

	@Override
	public final void onSelectionChanged(int count) {
		// While items remain, row 0 is redrawn and the helper is marked dirty; an empty list
		// switches the activity's layout instead.
		if (historyAdapter.getItemCount() > 0) {
			historyAdapter.notifyItemChanged(0);
			visualHistoryHelper.dirty = true;
		} else {
			historyActivity.updateLayout(false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ClearHistoryEvent event) {
		// A clear of type 1 leaves the list as it is; any other type redraws every row.
		if (event.type != 1) {
			if (historyAdapter != null) {
				historyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(VisualHistoryItemUpdatedEvent event) {
		VisualHistoryAdapter adapter = historyAdapter;
		VisualHistoryItem item = event.item;
		ArrayList list = adapter.items;
		// Only the first row whose url equals the updated item's url is redrawn; a null item,
		// empty url or null list does nothing.
		if (list != null && item != null && !StringUtils.isEmpty(item.url)) {
			for (int i = 0; i < list.size(); i++) {
				VisualHistoryItem visualHistoryItem = (VisualHistoryItem) list.get(i);
				if (item.url.equals(visualHistoryItem.url)) {
					adapter.notifyItemChanged(i);
					return;
				}
			}
		}
	}
}
