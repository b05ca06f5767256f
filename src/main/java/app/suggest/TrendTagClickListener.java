/*
 * Puts a trend tag's text into the host activity's search field, focuses it, and posts a follow-up
 * task to that view's queue. If the activity has no search field, the click does nothing.
 */
package app.suggest;

import android.view.View;
import android.widget.TextView;

import app.handlers.BackgroundTaskRunnable;

import fenromex.msearch.data.item.rest.Trend;

public final class TrendTagClickListener implements View.OnClickListener {
    public TrendTagClickListener(TrendAdapter host, Trend.Tag tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        TrendAdapter host2 = host;
        TextView textview = host2.activity.searchInput;
        if (textview != null) {
            textview.setText(tag.getText());
            host2.activity.searchInput.requestFocus();
            // post defers the task until after the current UI work, so it runs once the new text
            // and focus are in place.
            host2.activity.searchInput.post(new BackgroundTaskRunnable(this, 9));
        }
    }

    public final TrendAdapter host;
    public final Trend.Tag tag;
}
