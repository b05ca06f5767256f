/*
 * Handles a click on one trend tag, bound with its adapter, the query, the tag and the row
 * position. It acts only when the adapter's activity implements SuggestHost, and clicks from any
 * other activity do nothing. It first opens the tag's URL, then reports one AppMetrica event whose
 * name and parameters depend on the tag's element kind and the hosting screen.
 */
package app.suggest;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.dispatch.TaskRunnable;
import app.search.SuggestHost;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StringUtils;

public final class TagClickListener implements View.OnClickListener {
    public TagClickListener(TrendAdapter host, String query, Trend.Tag tag, int position) {
        this.host = host;
        this.query = query;
        this.tag = tag;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ActivityWithSuggest activitywithsuggest = host.activity;
        if (activitywithsuggest instanceof SuggestHost) {
            // An empty tag URL falls back to the typed query, so a tag with no URL under the query
            // "cats" opens "cats".
            String url = StringUtils.isEmpty(tag.getUrl()) ? query : tag.getUrl();
            // No-net tags go through searchText and schedule no delayed task. All other
            // tags open through openSuggest.
            if (tag.isNoNetTag()) {
                host.activity.searchText(url);
            } else {
                ((SuggestHost) (activitywithsuggest)).openSuggest(url, query);
                // TaskRunnable kind 25 gets the adapter and tag and runs 600 ms later on the main
                // looper.
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(25, host, tag), 600L);
            }
            // Names the hosting screen for the analytics "from" parameter, and any other activity
            // class gives "undefined".
            String from;
            if (host.activity instanceof NewMainActivity) {
                from = "main";
            } else if (host.activity instanceof ActivitySearchEngine) {
                from = "browser";
            } else if (host.activity instanceof ActivitySearchResult) {
                from = "search";
            } else {
                from = "undefined";
            }
            switch (tag.getTagElement()) {
                // History clicks report only the row position, without "from".
                case History: {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("item", position);
                    AppMetrica.reportEvent("SearchHistoryClick", params);
                    break;
                }

                case Buffer: {
                    String type;
                    // Clipboard items are typed by whether their text is a URL.
                    if (StringUtils.isUrl(tag.getText()))
                        type = "url";
                    else
                        type = "text";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("from", from);
                    params.put("type", type);
                    AppMetrica.reportEvent("BufferItemClick", params);
                    break;
                }

                // All other tag elements report TrendsClick, split into promo and common tags,
                // with the tag text as title.
                default: {
                    String type;
                    if (tag.isPromo())
                        type = "promo";
                    else
                        type = "common";
                    String text = tag.getText();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("from", from);
                    params.put("type", type);
                    params.put("title", text);
                    AppMetrica.reportEvent("TrendsClick", params);
                    break;
                }
            }
        }
    }

    public final TrendAdapter host;
    public final String query;
    public final Trend.Tag tag;
    public final int position;
}
