package app.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.protobuf.b0_2;

import common.Contract;

import features.FeatureSettings;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import session.SessionSettings;

import settings.SettingsParser;

import settingsmodel.CachedSettings;
import settingsmodel.SettingsEntry;

import text.StringMatcher;

import theme.ThemeSettings;

import tuples.KeyValue;

public final class DataUtils implements SettingsParser, b0_2, Contract {
    public static final DataUtils instance = new DataUtils();
    public static final DataUtils shared = new DataUtils();
    public static final DataUtils standard = new DataUtils();

    public DataUtils() {}

    /**
     * Sums file lengths recursively. A directory whose listing returns null counts as 0.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                length += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return length;
    }

    /**
     * Bounds are checked before order. An empty range is allowed: (2,2,5) passes, (0,6,5) throws
     * IndexOutOfBounds, and (3,2,5) throws IllegalArgumentException.
     */
    public static void checkSubListRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    // Deletes files and emptied folders, leaving anything whose name matches "Cookie" in place.
    public static void deleteRecursively(File file) {
        // A matching directory is skipped together with everything inside it.
        if (!StringMatcher.matches(file.getName(), "Cookie", true)) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                // The directory is re-listed after its children are deleted. It is removed only if
                // now empty, so a kept Cookie entry also keeps its parent folders.
                File[] remainingChildren = file.listFiles();
                if (remainingChildren != null && remainingChildren.length == 0) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }

    public static File getWebViewDataDir(Context context) {
        // Context.getDataDir exists only from API 24; earlier versions use the parent of the files
        // directory.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            return new File(context.getDataDir(), "app_webview");
        }
        return new File(context.getFilesDir().getParentFile(), "app_webview");
    }

    /**
     * A directory is listed with its total size and then each of its entries, so summing the list
     * overcounts. For example, dir d holding a 10-byte file f gives (d,10) and (f,10).
     */
    public static void collectFileSizes(File directory, ArrayList fileList) {
        if (directory.isDirectory()) {
            fileList.add(new KeyValue(directory.getAbsolutePath(), Long.valueOf(folderSize(directory))));
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        collectFileSizes(file, fileList);
                    } else {
                        fileList.add(new KeyValue(file.getAbsolutePath(), Long.valueOf(file.length())));
                    }
                }
            }
        } else {
            fileList.add(new KeyValue(directory.getAbsolutePath(), Long.valueOf(directory.length())));
        }
    }

    public boolean isLoggable(int level) {
        // Levels 4 (INFO) and above are always loggable; lower levels depend on the
        // "FirebaseCrashlytics" tag.
        return 4 <= level || Log.isLoggable("FirebaseCrashlytics", level);
    }

    @Override
    public CachedSettings parseSettings(DataUtils context, JSONObject json) throws JSONException {
        json.optInt("settings_version", 0);
        int cacheDuration = json.optInt("cache_duration", 3600);
        json.getJSONObject("app").getString("status");
        json.getJSONObject("app").getString("url");
        json.getJSONObject("app").getString("reports_url");
        json.getJSONObject("app").getString("ndk_reports_url");
        json.getJSONObject("app").optBoolean("update_required", false);
        SettingsEntry settings = new SettingsEntry(0);
        int maxCustomExceptions = json.getJSONObject("session").optInt("max_custom_exception_events", 8);
        SessionSettings sessionData = new SessionSettings(maxCustomExceptions, 4);
        boolean collectReports = json.getJSONObject("features").optBoolean("collect_reports", true);
        FeatureSettings reportData = new FeatureSettings(collectReports);
        // expires_at is taken as given. Otherwise it is now plus cache_duration seconds; the
        // default 3600 gives 3,600,000 ms ahead.
        long expiresAt = json.has("expires_at") ? json.optLong("expires_at") : System.currentTimeMillis() + (cacheDuration * 1000L);
        return new CachedSettings(expiresAt, settings, sessionData, reportData);
    }

    public DataUtils(ThemeSettings themeSettings) {}
}
