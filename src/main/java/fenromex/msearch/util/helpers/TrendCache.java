/*
 * Keeps one cached Trend object for the app, loaded from a JSON file in the files directory and
 * refreshed from the search server on a background thread. The preference
 * last_update_time_trends_new, in seconds, drives freshness: the constructor reads the file only
 * if that time is within a day, loadInBackground fetches once it is older than the trend's
 * timeout, and scheduleRetry moves it so the next attempt comes half an hour later. getTrend does
 * not wait for the network; it returns an empty Trend while nothing is cached.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import androidx.preference.PreferenceManager;

import fenromex.msearch.data.item.rest.Trend;

import retrofit2.Response;

public final class TrendCache {
    public static final Object LOCK = new Object();
    public static TrendCache instance;
    public final SharedPreferences prefs;
    public final File filesDir;
    public Trend trend = null;
    public boolean pending;

    /**
     * A missing trend gives one hour and a timeout under 60 s gives a day (86,400 s); otherwise
     * the trend's own timeout in seconds is kept, e.g. 7200 stays 7200.
     */
    public static long getSafeTimeout(Trend trend) {
        if (trend == null) return 3600L;
        return trend.getUpdate_timeout() < 60L ? 60L * 60 * 24 : trend.getUpdate_timeout();
    }

    public final void loadInBackground(final Context context, final boolean booleanValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A true flag skips both checks. Otherwise a fetch runs only when none is marked
                // pending and now minus the timeout is past the stored time: with a 3600 s timeout
                // and a stored 1,000 it runs from second 4,601 on.
                if (booleanValue || (!pending && System.currentTimeMillis() / 1000L - getSafeTimeout(trend) > prefs.getLong("last_update_time_trends_new", 0L))) {
                    pending = true;
                    fetchTrends(TrendCache.this, context);
                    pending = false;
                }
            }
        }).start();

    }

    public static void fetchTrends(TrendCache cache, Context context) {
        try {
            Response<Trend> jsonResponse = SearchServerClient.getInstance().requestSearchTrends(context).execute();
            Trend async = jsonResponse.body();
            if (async != null && jsonResponse.isSuccessful()) {
                // A server timeout below 60 s or above a day is replaced by the cached trend's
                // safe timeout, e.g. server 10 with cached 7200 gives 7200; with no cached trend
                // the server value is kept as it is.
                if (async.getUpdate_timeout() < 60L) {
                    if (cache.trend != null) {
                        async.setUpdate_timeout(getSafeTimeout(cache.trend));
                    }
                } else if (async.getUpdate_timeout() > 60L * 60 * 24) {
                    if (cache.trend != null) {
                        async.setUpdate_timeout(getSafeTimeout(cache.trend));
                    }
                }
                cache.trend = async;
                cache.saveToFile();
                // Written with commit, synchronously, after the file has been saved.
                cache.prefs.edit().putLong("last_update_time_trends_new", System.currentTimeMillis() / 1000L).commit();
            } else { //Error, retry later
                cache.scheduleRetry(context);
            }
        } catch (Exception ignore) { //Error, retry later
            cache.scheduleRetry(context);
        }
    }

    public final void scheduleRetry(Context context) {
        if (context != null && prefs != null) {
            if (ToastHelper.isOnline(context)) {
                // Stores now minus the timeout plus 1,800, which makes the staleness test in
                // loadInBackground pass 30 minutes from now; when offline nothing is stored.
                long last_update_time = System.currentTimeMillis() / 1000L - getSafeTimeout(trend) + 60L * 30;
                prefs.edit().putLong("last_update_time_trends_new", last_update_time).commit();
            }
        }
    }

    public static TrendCache getInstance(final Context context) {
        if (instance == null) {
            synchronized (TrendCache.class) {
                if (instance == null) {
                    instance = new TrendCache(context);
                }
            }
        }
        return instance;
    }

    public TrendCache(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        filesDir = context.getFilesDir();
        File file = new File(filesDir, "web_trends_new.json");
        if (file.exists()) {
            // The file is read only if the last update is less than a day away in either
            // direction; a background refresh starts in any case, forced when there is no file.
            if (Math.abs(System.currentTimeMillis() / 1000 - prefs.getLong("last_update_time_trends_new", 0)) < 60 * 60 * 24) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new FileReader(file));
                    trend = gson.fromJson(bufferedReader, Trend.class);
                } catch (Exception e) {
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            loadInBackground(context, false);
        } else {
            loadInBackground(context,true);
        }
    }

    public final void saveToFile() {
        FileWriter fw = null;
        try {
            File file = new File(filesDir, "web_trends_new.json");
            // Write errors are ignored here; fetchTrends still updates the timestamp afterwards.
            file.createNewFile();

            Gson gson = new Gson();
            String s = gson.toJson(trend);

            fw = new FileWriter(file);
            fw.write(s);

        } catch (Exception e) {
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final Trend getTrend(Context context) {
        // With no trend loaded a background load starts and the caller gets an empty Trend for
        // now.
        if(trend!=null) return trend;
        loadInBackground(context, false);
        return new Trend();
    }
}
