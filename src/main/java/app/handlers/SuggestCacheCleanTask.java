package app.handlers;

import android.content.SharedPreferences;

import app.network.SuggestCache;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

/**
 * Runs on a worker thread when the suggest cache is created: the ad suggestions cached per query
 * are dropped once they are a day old, so the ads are asked for again. The opened ads that
 * ActivityWithSuggest keeps stay.
 */
public final class SuggestCacheCleanTask implements Runnable {
    public static final String CACHE_TIME = "cache_time";
    public final SuggestCache cache;

    public SuggestCacheCleanTask(SuggestCache cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        SharedPreferences prefs = cache.prefs;
        long now = System.currentTimeMillis();
        long cacheTime = prefs.getLong(CACHE_TIME, 0L);
        if (cacheTime == 0L || Math.abs(now - cacheTime) > 24L * 60 * 60 * 1000) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (!ActivityWithSuggest.SAVED_AD_SUGGESTS.equals(key)) {
                    editor.remove(key);
                }
            }
            editor.putLong(CACHE_TIME, now).apply();
        }
    }
}
