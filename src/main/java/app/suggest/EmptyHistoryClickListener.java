package app.suggest;

import android.view.View;

import app.search.SuggestHost;

/**
 * Tap on the "no recent searches" row of the trend list: there is nothing to open, so the
 * suggestion panel and keyboard are closed.
 */
public final class EmptyHistoryClickListener implements View.OnClickListener {
    public final TrendAdapter adapter;

    public EmptyHistoryClickListener(TrendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.activity instanceof SuggestHost) {
            ((SuggestHost) adapter.activity).hideSuggest();
        }
    }
}
