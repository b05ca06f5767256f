package app.handlers;

import android.view.View;

import app.suggest.TrendAdapter;

/**
 * The "clear history" row of the trend list: the query history is emptied and the chips are built
 * again, so only trend tags remain.
 */
public final class TrendHistoryClearListener implements View.OnClickListener {
    public final TrendAdapter adapter;

    public TrendHistoryClearListener(TrendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.settings.clearQueries();
        adapter.reload();
    }
}
