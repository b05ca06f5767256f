/*
 * Looks up the views of one suggest_item row once, when the holder is created, so each bind in
 * SuggestAdapter reuses them instead of searching the view tree.
 */
package app.suggest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class SuggestViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the same view passed to the base ViewHolder, which keeps its own itemView field.
     */
    public final View itemView;
    public final ImageView historyIcon;
    public final ImageView setQueryIcon;
    public final TextView suggestText ;
    public final TextView searchText ;
    public final TextView favText ;

    public SuggestViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        historyIcon = (ImageView) itemView.findViewById(R.id.ivHistory);
        setQueryIcon = (ImageView) itemView.findViewById(R.id.imgViewSetQuery);
        suggestText = (TextView) itemView.findViewById(R.id.tvSuggest);
        searchText = (TextView) itemView.findViewById(R.id.tvSearch);
        favText = (TextView) itemView.findViewById(R.id.tvFav);

    }
}
