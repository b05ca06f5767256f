package stats;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The number of ads blocked so far, across pages and launches. It is kept in memory while pages
 * load; dirty marks a change that the browser writes back under "ads_block_count" when its page
 * pauses.
 */
public final class AdBlockStats {
    public static AdBlockStats instance;

    public final SharedPreferences prefs;
    public int count;
    public boolean dirty = false;

    public AdBlockStats(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        count = prefs.getInt("ads_block_count", 0);
    }
}
