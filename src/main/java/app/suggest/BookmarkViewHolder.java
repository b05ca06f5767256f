/*
 * Holds the four views of a bookmark tile, found once when the holder is created. In non-compact
 * mode it also adds top padding and shifts the icon and text block by a fixed offset.
 */
package app.suggest;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public BookmarkViewHolder(BookmarkAdapter bookmarkadapter, View itemview) {
        super(itemview);

        itemView = itemview;
        icon = (ImageView) itemView.findViewById(R.id.ivBookmark);
        title = (TextView) itemView.findViewById(R.id.tvBookmark);
        newLabel = (ImageView) itemView.findViewById(R.id.ivNewLabel);
        layout = itemView.findViewById(R.id.layoutBookmark);
        // Compact holders keep the layout defaults. onBindViewHolder overwrites the icon's top
        // margin set here on each bind, so only the item padding and the layout's bottom margin
        // persist.
        if (!bookmarkadapter.compactMode) {
            itemView.setPadding(0,
                    itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.common_4dp), 0, 0);
            int offset = bookmarkadapter.context
                    .getResources().getDimensionPixelSize(R.dimen.bookmark_margin_top_small_minus);
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            layoutparams.topMargin = offset;
            ((LinearLayout.LayoutParams) layout.getLayoutParams()).bottomMargin = offset;
        }
    }

    public final View itemView;
    public final ImageView icon;
    public final TextView title;
    public final ImageView newLabel;
    public final View layout;
}
