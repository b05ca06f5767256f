/*
 * Retrofit callback that parses a suggestion response into SmartSuggestAd items and caches them in
 * shared preferences under the lower-cased query. It shows the list only if the input still holds
 * that query. The append flag picks the parser and, on an unsuccessful HTTP response, marks the
 * search cache as not ready.
 */
package app.handlers;

import java.util.ArrayList;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import fenromex.msearch.data.item.SearchCacheItem;
import fenromex.msearch.data.item.SmartSuggestAd;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SuggestResponseCallback implements Callback {
    public final ActivityWithSuggest suggest;
    public final boolean append;
    public final String query;

    public SuggestResponseCallback(ActivityWithSuggest suggest, boolean append, String query) {
        this.suggest=suggest;
        this.append=append;
        this.query=query;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        t.printStackTrace();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    ArrayList<SmartSuggestAd> smartSuggestAds = new ArrayList<>();
                    // The OkHttp body can be read only once, so the string is taken here and
                    // handed to whichever parser the flag picks.
                    String json = ((ResponseBody) response.body()).string();
                    if (append) {
                        ActivityWithSuggest.parseResolutions(suggest, json, smartSuggestAds, query);
                    } else {
                        ActivityWithSuggest.parseSmartAds(suggest, json, smartSuggestAds);
                    }
                    try {
                        // The key is lower-cased, so "Cat" and "cat" share one cache entry.
                        suggest.searchCache.prefs.edit()
                                .putString(query.toLowerCase(), new Gson().toJson(new SearchCacheItem(smartSuggestAds)))
                                .apply();
                    } catch (Exception e) {
                        // caching is best-effort
                    }
                    // Drops stale results: if the user kept typing before the response arrived,
                    // the input no longer equals query and nothing is shown, though the list stays
                    // cached.
                    if (!StringUtils.isEmpty(query) && query.equals(suggest.searchInput.getText().toString())) {
                        suggest.showAdSuggests(query, smartSuggestAds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Transport failures only reach onFailure and are logged. Only an HTTP error with
            // append set clears ready.
            if (append) {
                suggest.searchCache.ready = false;
            }
        }
    }
}
