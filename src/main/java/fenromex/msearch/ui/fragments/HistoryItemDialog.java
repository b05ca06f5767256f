package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Opens an entry of the full history: a search entry is run again on the results screen with its
 * engine, a site opens in the browser.
 */
public final class HistoryItemDialog {

    public static void openItem(Activity activity, VisualHistoryItem item, boolean isAnimation) {
        if (activity == null) {
            return;
        }
        if (item.isSearch) {
            VisualHistoryFragment2.startSearchResult(activity, item, isAnimation);
        } else {
            Intent intent = new Intent(activity, ActivitySearchEngine.class);
            intent.putExtra("search_engine_url", item.url);
            activity.startActivity(intent);
        }
    }
}
