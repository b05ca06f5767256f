/*
 * Holds the single date TextView of a history date row, looked up once when the holder is created.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.TextView;

import fenromex.msearch.R;

public final class DateHistoryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public final TextView dateText;

   public DateHistoryViewHolder(View view) {
      super(view);
      this.dateText = (TextView)view.findViewById(R.id.tvDateHistory);
   }
}
