/*
 * Runs one of two deferred jobs chosen by kind. One reports the result of a bookmark export from
 * the settings screen. The other looks up the newest history entry whose search text starts with a
 * typed prefix and hands it to the suggestion list. The four-argument constructor always selects
 * the export branch; the five-argument one takes kind from the caller, and any value other than 1
 * falls to the history lookup. The lookup queries the database on the calling thread, then posts a
 * SuggestListRunnable back to the UI thread.
 */
package scheduler;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.download.ImageFiles;

import app.handlers.SuggestListRunnable;

import app.history.HistoryItem;
import app.history.ModelBuilder;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;
import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.ExportBookmarksDialog;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * One Runnable for unrelated actions. kind selects the branch, and each branch casts target,
 * argument and extra to its own types.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run: 1 is the export result, and anything else is the history lookup.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    /**
     * In the export branch this is the count reported as the event's "items" value; in the lookup
     * branch it is passed unchanged to SuggestListRunnable.
     */
    public final int number;
    public final Object extra;


    public ActionRunnable(ActivitySettings activitySettings, Uri path, String filePath, int count) {
        kind = 1;
        this.target = activitySettings;
        this.argument = path;
        this.extra = filePath;
        this.number = count;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                ActivitySettings activitySettings = (ActivitySettings) target;
                Uri path = (Uri) argument;
                String filePath = (String) extra;
                // A null Uri marks a failed export, so only the error toast is shown, with no
                // dialog, notification or analytics event.
                if (path != null) {
                    ExportBookmarksDialog.showExportDialog(activitySettings, filePath);
                    ImageFiles.showDownloadNotification(activitySettings, filePath);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("items", number);
                    AppMetrica.reportEvent("ExportBookmarksSuccess", hashMap);
                } else {
                    ToastHelper.showToast(R.string.SVExportToHtmlError, 1, activitySettings.getApplicationContext());
                }
                return;
            }
            default: {
                ActivityWithSuggest activityWithSuggest = (ActivityWithSuggest) target;
                String str = (String) argument;
                List list = (List) extra;
                ModelBuilder modelBuilder = activityWithSuggest.historyRepository.database.historyDao();
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM History WHERE search LIKE ? ORDER BY timestamp DESC LIMIT 1", 1);
                // The trailing % makes this a prefix match: typing "wea" binds "wea%", which
                // matches searches such as "weather", and ORDER BY with LIMIT 1 keeps only the
                // newest row.
                query.bindString(1, str + "%");
                ((RoomDatabase) modelBuilder.primary).assertNotMainThread();
                Cursor cursor = DBUtil.query((RoomDatabase) modelBuilder.primary, query, false, null);
                HistoryItem historyItem = null;
                try {
                    // Each of these lookups throws if the result set lacks that column, before any
                    // row is read.
                    int n = CursorUtil.getColumnIndexOrThrow(cursor, "url");
                    int n2 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int n3 = CursorUtil.getColumnIndexOrThrow(cursor, "favUrl");
                    int n4 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int n5 = CursorUtil.getColumnIndexOrThrow(cursor, "engine");
                    int n6 = CursorUtil.getColumnIndexOrThrow(cursor, "search");
                    int n7 = CursorUtil.getColumnIndexOrThrow(cursor, "referrer_url");
                    // With no matching row, historyItem stays null and is still passed on to the
                    // suggestion list.
                    if (cursor.moveToFirst()) {
                        historyItem = new HistoryItem(cursor.getString(n), cursor.getString(n2), cursor.getString(n3), cursor.getLong(n4), cursor.getString(n5), cursor.getString(n6), cursor.getString(n7));
                    }
                } finally {
                    cursor.close();
                    // Doing this in finally returns the pooled query even when reading a column
                    // throws.
                    query.release();
                }
                // The post is skipped while the activity is finishing, so no suggestion update is
                // queued for a screen that is closing.
                if (!activityWithSuggest.isFinishing()) {
                    activityWithSuggest.runOnUiThread(new SuggestListRunnable(activityWithSuggest, historyItem, number, list, str));
                }
                return;
            }
        }
    }

    public ActionRunnable(Object target, Object argument, int number, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.number = number;
        this.extra = extra;
    }
}
