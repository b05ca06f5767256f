/*
 * Holds the icon and name views of one share-target row, looked up once at creation, and keeps the
 * row's root view as rootView.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenromex.msearch.R;

public final class ShareViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public final ImageView icon;
   public final TextView nameText;
   public final View rootView;

   public ShareViewHolder(View view) {
      super(view);
      this.icon = (ImageView)view.findViewById(R.id.ivShareIcon);
      this.nameText = (TextView)view.findViewById(R.id.tvShareName);
      this.rootView = view;
   }
}
