/*
 * Holds the icon and title of a history row for TrendAdapter. The click listener is attached once,
 * when the holder is created, not on each bind, so it stays the same for every row the holder
 * shows.
 */
package app.suggest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public HistoryViewHolder(TrendAdapter adapter, View itemview) {
        super(itemview);
        host = adapter;
        icon = (ImageView) itemview.findViewById(R.id.ivHistoryPage);
        title = (TextView) itemview.findViewById(R.id.tvHistoryPage);
        itemview.setOnClickListener(new EmptyHistoryClickListener(adapter));
    }

    public final TrendAdapter host;
    public final ImageView icon;
    public final TextView title;
}
