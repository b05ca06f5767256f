package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keeps the sites the browser went to, newest first, at most 30 of them, for the recent-site
 * suggestions of the bookmark editor. They are stored under "pref_history_urls" as one string with
 * a newline between entries, like the query history under "pref_history".
 */
public final class PreferencesHelper {
    public static PreferencesHelper instance;
    public final SharedPreferences prefs;
    public final List<String> urls = new ArrayList<>();

    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context.getApplicationContext());
        }
        return instance;
    }

    public PreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // StringTokenizer skips empty tokens, so blank lines never become entries.
        StringTokenizer tokenizer = new StringTokenizer(prefs.getString("pref_history_urls", ""), "\n", false);
        while (tokenizer.hasMoreTokens()) {
            urls.add(tokenizer.nextToken());
        }
    }

    /** The saved sites, newest first. */
    public synchronized List<String> getUrls() {
        return new ArrayList<>(urls);
    }

    /**
     * Called on every navigation to a new URL. A URL already in the list moves to the front
     * instead of appearing twice, and the oldest one drops off past 30.
     */
    public synchronized void saveUrl(Context context, String url) {
        urls.remove(url);
        urls.add(0, url);
        if (urls.size() > 30) {
            urls.remove(urls.size() - 1);
        }
        prefs.edit().putString("pref_history_urls", String.join("\n", urls)).apply();
    }
}
