/*
 * Keeps recent search queries in memory, newest first and capped at 30, and stores them as one
 * newline-joined string under pref_history in the default preferences. addQuery and clearQueries
 * set the changed flag and post a HistoryChangedEvent. saveQueries writes only when that flag is
 * set, so added queries are lost on restart unless saveQueries runs afterwards; clearQueries saves
 * at once.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import events.HistoryChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class SearchHistory {

    public static SearchHistory instance;

    public final Object prefs;
    public final Object separator;
    public Object items;
    public boolean changed;

    public final String getLatestQuery() {
        List<String> list = (List) this.items;
        return list != null && list.size() > 0 ? (String) list.get(0) : "";
    }

    /**
     * With delay, the add runs 600 ms later on the main thread, so getLatestQuery does not yet
     * return the query when this method returns.
     */
    public final void addQueryWithDelay(final String query, boolean delay) {
        if (delay) {
            (new Handler(Looper.getMainLooper())).postDelayed(() -> addQuery(query), 600L);
        } else {
            this.addQuery(query);
        }

    }

    /**
     * A repeated query moves to the front instead of appearing twice: with a, b, c, adding b gives
     * b, a, c. A 31st entry drops the oldest one at the end.
     */
    public final void addQuery(String query) {
        this.changed = true;
        List list = (List) this.items;
        if (list.contains(query)) {
            list.remove(query);
        }

        list.add(0, query);
        if (list.size() > 30) {
            list.remove(list.size() - 1);
        }

        EventBus.getDefault().post(new HistoryChangedEvent());
    }

    public final void clearQueries() {
        ((List) this.items).clear();
        this.changed = true;
        EventBus.getDefault().post(new HistoryChangedEvent());
        this.saveQueries();
    }

    /**
     * Joins entries with a newline and no trailing separator, e.g. x and y become "x\ny"; an empty
     * list stores the empty string.
     */
    public final void saveQueries() {
        if (this.changed) {
            this.changed = false;
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < ((List) this.items).size(); ++i) {
                if (i < ((List) this.items).size() - 1) {
                    builder.append((String) ((List) this.items).get(i) + "\n");
                } else {
                    builder.append((String) ((List) this.items).get(i));
                }
            }

            ((SharedPreferences) this.prefs).edit().putString("pref_history", builder.toString()).apply();
        }

    }

    /**
     * Synchronized, so concurrent first calls build one instance; the first Context opens the
     * preferences.
     */
    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }

        return instance;
    }

    /**
     * StringTokenizer skips empty tokens, so an empty query is not restored, and a query
     * containing a newline comes back as separate entries.
     */
    public SearchHistory(Context context) {
        super();
        this.items = new ArrayList();
        this.separator = "\n";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> list = new ArrayList<String>();
        String saved = preferences.getString("pref_history", "");
        if (!saved.equals("")) {
            StringTokenizer tokenizer = new StringTokenizer(saved, "\n", false);

            while(tokenizer.hasMoreTokens()) {
                list.add(tokenizer.nextToken());
            }
        }

        this.items = list;
    }

}
