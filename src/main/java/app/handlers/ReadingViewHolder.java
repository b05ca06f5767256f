/*
 * Looks up a reading row's favicon, title, URL, size and delete views once in the constructor so
 * HistoryAdapter's binds can fill them directly. itemView holds the row root, on which the adapter
 * sets the item click.
 */
package app.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenromex.msearch.R;

public final class ReadingViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView deleteButton;
    public final ImageView favicon;
    public final View itemView;
    public final TextView sizeView;
    public final TextView titleView;
    public final TextView urlView;

    public ReadingViewHolder(View view) {
        super(view);
        this.favicon = (ImageView) view.findViewById(R.id.ivFav);
        this.titleView = (TextView) view.findViewById(R.id.tvSiteTitle);
        this.urlView = (TextView) view.findViewById(R.id.tvSiteURL);
        this.itemView = view;
        this.deleteButton = (ImageView) view.findViewById(R.id.ivDel);
        this.sizeView = (TextView) view.findViewById(R.id.tvSize);
    }
}
