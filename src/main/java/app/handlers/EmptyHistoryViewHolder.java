/*
 * Prepares the placeholder row that HistoryAdapter shows when its item list is empty. The
 * constructor sets the empty icon and message, shows the download layout and sends its clicks to a
 * MultiClickListener of kind 2 that wraps this holder.
 */
package app.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenromex.msearch.R;

public final class EmptyHistoryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final HistoryAdapter adapter;
    public final View downloadLayout;
    public final ImageView emptyIcon;
    public final TextView emptyText;

    public EmptyHistoryViewHolder(HistoryAdapter adapter2, View view) {
        super(view);
        this.adapter = adapter2;
        view.setVisibility(0);
        ImageView page = (ImageView) view.findViewById(R.id.ivHistoryPage);
        page.setImageResource(R.drawable.offline_empty_icon);
        TextView title = (TextView) view.findViewById(R.id.tvHistoryPage);
        title.setText(R.string.SaveBookmarkEmpty);
        View downloadLayout2 = view.findViewById(R.id.layoutDownload);
        this.downloadLayout = downloadLayout2;
        // Visible is only the starting state: HistoryAdapter's bind hides the layout again when a
        // save-page extension is present.
        downloadLayout2.setVisibility(0);
        downloadLayout2.setOnClickListener(new MultiClickListener(this, 2));
        // emptyIcon and emptyText are kept so that bind can tint them with the toolbar color.
        this.emptyIcon = (ImageView) view.findViewById(R.id.ivEmptyOffline);
        this.emptyText = (TextView) view.findViewById(R.id.tvEmptyOffline);
    }
}
