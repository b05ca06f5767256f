/*
 * Caches the child views of one bookmark or history row, namely the favicon, title, URL, date and
 * delete icon, so an adapter can fill them without repeated lookups, and keeps the row's root view
 * as rootView. SiteTitleUpdater writes into its urlText and titleText once its result arrives.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenromex.msearch.R;

public final class BookmarkViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public final ImageView deleteButton;
   public final ImageView favicon;
   public final TextView dateText;
   public final View rootView;
   public final TextView titleText;
   public final TextView urlText;

   public BookmarkViewHolder2(View view) {
      super(view);
      this.favicon = (ImageView)view.findViewById(R.id.ivFav);
      this.titleText = (TextView)view.findViewById(R.id.tvSiteTitle);
      this.urlText = (TextView)view.findViewById(R.id.tvSiteURL);
      this.dateText = (TextView)view.findViewById(R.id.tvDate);
      this.deleteButton = (ImageView)view.findViewById(R.id.ivDel);
      this.rootView = view;
   }
}
