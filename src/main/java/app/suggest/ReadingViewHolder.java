/*
 * Looks up the title, url, favicon, move and delete views of one reading-list row once, when the
 * row is inflated, so binding can set them without searching again.
 */
package app.suggest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class ReadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the same view as the inherited itemView field.
     */
    public final View itemView;

    public final TextView titleView;
    public final TextView urlView;
    public final ImageView faviconView;
    public final ImageView moveButton;
    public final ImageView deleteButton;

    public ReadingViewHolder(final View itemView) {
        super(itemView);
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.tvSiteTitle);
        urlView = itemView.findViewById(R.id.tvSiteURL);
        faviconView = itemView.findViewById(R.id.ivFav);
        moveButton = itemView.findViewById(R.id.ivMove);
        deleteButton = itemView.findViewById(R.id.ivDel);
    }

}
