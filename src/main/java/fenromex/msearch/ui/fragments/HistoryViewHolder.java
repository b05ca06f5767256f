/*
 * Row holder with two uses: for a ShareAppsAdapter row it attaches a MultiClickListener to the
 * whole view, and for a HistoryListFragment it shows the empty-history message. data keeps
 * whichever owner was passed.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.TextView;

import app.handlers.MultiClickListener;
import fenromex.msearch.R;

public final class HistoryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public final Object data;

   public HistoryViewHolder(ShareAppsAdapter adapter, View view) {
      super(view);
      this.data = adapter;
      view.setOnClickListener(new MultiClickListener(this, 4));
   }

   public HistoryViewHolder(HistoryListFragment fragment, View view) {
      super(view);
      this.data = fragment;
      // 0 is View.VISIBLE, so the row is shown even if its layout starts hidden.
      view.setVisibility(0);
      ((TextView)view.findViewById(R.id.tvHistoryPage)).setText(R.string.HistoryListEmpty);
   }
}
