/*
 * Looks up the history_item row views once per row: the whole row, its icon, title, divider and
 * set-query button, so TrendAdapter can bind a tag without repeated findViewById calls.
 */
package app.suggest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class HistoryItemHolder extends RecyclerView.ViewHolder {

    /**
     * The whole row view; TrendAdapter sets its background tint and click listener on it.
     */
    public final View root;

    public final ImageView icon;

    public final TextView title;

    public final View divider;

    public final View setQueryButton;

    public HistoryItemHolder(View view) {
        super(view);
        this.root = view;
        this.icon = (ImageView) view.findViewById(R.id.ivHistory);
        this.title = (TextView) view.findViewById(R.id.tvHistoryName);
        this.divider = view.findViewById(R.id.historyDivider);
        this.setQueryButton = view.findViewById(R.id.imgViewSetQuery);
    }
}
