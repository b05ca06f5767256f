/*
 * Holds one bookmark row's icon and title views, looked up once here, so the adapter can restyle
 * them on each bind.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenromex.msearch.R;

public final class BookmarkViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{

    public BookmarkViewHolder(View view)
    {
        super(view);

        this.icon = view.findViewById(R.id.ivBookmark);
        this.title = view.findViewById(R.id.tvBookmark);
        // This field hides the base class's own itemView; both hold the same row view.
        this.itemView = view;
    }

    public final ImageView icon;
    public final View itemView;
    public final TextView title;
}
