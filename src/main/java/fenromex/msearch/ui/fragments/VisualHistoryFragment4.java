/*
 * Fragment that lays out the visual history tiles in a vertical grid. The column count is derived
 * from screen width in dp divided by the configured tile width. A ClearHistoryEvent of any type
 * other than 2 refreshes the grid and returns the host to its main view once no cells remain. A
 * VisualHistoryItemUpdatedEvent redraws the first tile whose imageUrl matches.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import events.ClearHistoryEvent;
import events.VisualHistoryItemUpdatedEvent;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisualHistoryFragment4 extends VisualHistoryBaseFragment {

    public RecyclerView recyclerView;
    public VisualHistoryAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.recyclerView = (RecyclerView) inflater
                .inflate(R.layout.fragment_vis_history_vertical, null);
        int t = this.getResources().getDimensionPixelOffset(R.dimen.common_16dp);
        int lra = this.getResources().getDimensionPixelOffset(R.dimen.common_8dp);
        // Padding of 8dp on the sides and 16dp top and bottom, with clipping off, lets tiles
        // scroll into the padded area.
        this.recyclerView.setPadding(lra, t, lra, t);
        this.recyclerView.setClipToPadding(false);
        this.adapter = new VisualHistoryAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        // Tells the host whether there is anything to show, before the layout manager is attached.
        historyActivity.updateLayout(this.adapter.getItemCount() > 0);
        Context context = this.requireContext();
        float dimension = this.getResources().getInteger(R.integer.vis_history_tile_width);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width in dp divided by tile width. Example: 1080px at density 2.625 is about
        // 411.4dp; with a tile width of 120 that gives about 3.43.
        double columns = metrics.widthPixels / metrics.density / dimension;
        // Adding 0.5 before the int cast rounds the positive ratio to the nearest whole number, so
        // 3.43 becomes 3. The grid never has fewer than 2 columns.
        int columnCount = Math.max((int) (columns + 0.5), 2);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), columnCount);
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(this, columnCount));
        this.recyclerView.setLayoutManager(layoutManager);
        return this.recyclerView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearHistoryEvent deletionEvent) {
        // Type 2 events are ignored, as are events that arrive before onCreateView has created the
        // adapter.
        if (deletionEvent.type != 2 && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            // Zero cells only happens when the item list is empty, because the clear cell needs at
            // least two items.
            if (this.adapter.getItemCount() == 0) {
                historyActivity.returnToMain();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VisualHistoryItemUpdatedEvent event) {
        VisualHistoryAdapter adapter = this.adapter;
        VisualHistoryItem updateRequest = event.item;
        ArrayList otherItems = adapter.items;
        // Updates without an image URL are skipped, so items without an image are never redrawn
        // this way.
        if (otherItems != null && updateRequest != null && !StringUtils.isEmpty(updateRequest.imageUrl)) {
            for (int i = 0; i < otherItems.size(); ++i) {
                boolean success = updateRequest.imageUrl.equals(((VisualHistoryItem) otherItems.get(i)).imageUrl);
                if (success) {
                    // Only the first match is redrawn, and the loop stops there.
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
