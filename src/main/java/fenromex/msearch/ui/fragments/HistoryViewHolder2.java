/*
 * Holds the title, icon and close button of one history row, looked up once by id so binding does
 * not repeat findViewById.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class HistoryViewHolder2 extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView iconView;
    public final View closeButton;

    /**
     * Any of the three ids missing from the row layout leaves that field null.
     */
    public HistoryViewHolder2(View v) {
        super(v);
        titleView = v.findViewById(R.id.tvVisHistoryTitle);
        iconView = v.findViewById(R.id.ivVisHistory);
        closeButton = v.findViewById(R.id.ivClose);
    }
}
