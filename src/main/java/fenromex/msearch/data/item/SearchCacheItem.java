package fenromex.msearch.data.item;

import java.util.ArrayList;

/**
 * The ad suggestions received for one query, kept (as JSON under the lower-cased query in the
 * suggest_cache_ad prefs) together with the time they arrived.
 */
public class SearchCacheItem {
    public ArrayList<SmartSuggestAd> ads;
    public long time;

    public SearchCacheItem(ArrayList<SmartSuggestAd> ads) {
        this.ads = ads;
        this.time = System.currentTimeMillis();
    }
}
