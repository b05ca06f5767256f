/*
 * Handles a tap on a suggestion's set-query icon by copying the stored query into the activity's
 * search field, with the cursor placed at its end. For items other than type 2, it then reports a
 * SmartHistoryShow event to AppMetrica for the adapter's selectedItem, if there is one.
 */
package app.suggest;

import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

public final class SuggestClickListener implements View.OnClickListener {

    public final SuggestAdapter adapter;
    public final String query;
    public final SuggestItem item;

    public SuggestClickListener(SuggestAdapter adapter, String query, SuggestItem item) {
        this.adapter = adapter;
        this.query = query;
        this.item = item;
    }

    @Override
    public void onClick(final View anchor1) {
        ActivityWithSuggest activityWithSuggest = adapter.activity;
        activityWithSuggest.searchInput.setText(query);
        activityWithSuggest.searchInput.setSelection(activityWithSuggest.searchInput.getText().length());

        // The event describes selectedItem, not the tapped item; a null query is sent as an empty
        // string.
        if (item.type != 2) {
            SuggestItem si = adapter.selectedItem;
            if (si != null) {
                String url = si.url;
                HashMap<String, Object> eventAttributes = new HashMap<String, Object>();
                eventAttributes.put("url", url);
                String query;
                if (si.query != null)
                    query = si.query;
                else
                    query = "";
                eventAttributes.put("query", query);
                AppMetrica.reportEvent("SmartHistoryShow", eventAttributes);
            }

        }
    }

}
