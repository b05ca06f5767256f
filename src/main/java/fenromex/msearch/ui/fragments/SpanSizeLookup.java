/*
 * Tells a GridLayoutManager how many columns each item takes, using the item view types of the
 * owner fragment's adapter.
 */
package fenromex.msearch.ui.fragments;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final VisualHistoryFragment4 owner;
    public final int spanCount;

    public SpanSizeLookup(VisualHistoryFragment4 owner, int spanCount) {
        super();
        this.owner = owner;
        this.spanCount = spanCount;
    }

    /**
     * With spanCount 4, a type-1 item fills a row alone and every other item takes one cell, so
     * four fit per row.
     */
    @Override
    public final int getSpanSize(int position) {
        // Items of view type 1 take the whole row
        return owner.adapter.getItemViewType(position) == 1 ?
                spanCount
                : 1;
    }
}
