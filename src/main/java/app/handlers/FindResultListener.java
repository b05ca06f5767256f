/*
 * Shows WebView find-in-page progress in the search activity's counter text.
 */
package app.handlers;

import android.webkit.WebView;
import android.widget.TextView;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class FindResultListener implements WebView.FindListener {
    public final ActivitySearchEngine searchEngine;

    public FindResultListener(ActivitySearchEngine searchEngine) {
        this.searchEngine = searchEngine;
    }

    @Override
    public void onFindResultReceived(int currentIndex, int total, boolean isDone) {
        int index = currentIndex;
        // currentIndex is zero-based and is shifted only when there are matches: 0 of 3 shows as 1
        // of 3, while no matches shows 0 of 0.
        if (total > 0) {
            index++;
        }
        TextView textView = searchEngine.searchCountView;
        textView.setText(searchEngine.getString(R.string.WBVFindInPageCount,
                index, total));
    }
}
