/*
 * Gives the app's private "suggest_cache_ad" preferences a remove-by-key call, and on creation
 * starts SuggestCacheCleanTask on a new thread with this cache.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import app.handlers.SuggestCacheCleanTask;

public final class SuggestCache {
    public static SuggestCache instance;
    public boolean ready = true;
    public final SharedPreferences prefs;

    public SuggestCache(Context app_context) {
        prefs = app_context.getSharedPreferences("suggest_cache" + "_ad",
                Context.MODE_PRIVATE);

        new Thread(new SuggestCacheCleanTask(this)).start();
    }

    public final void removeKey(String search) {
        prefs.edit().remove(search).apply();
    }
}
