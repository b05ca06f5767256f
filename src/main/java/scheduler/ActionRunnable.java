package scheduler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import app.dispatch.f0_2;
import app.dispatch.h0_2;

import app.download.ImageFiles;

import app.handlers.SuggestListRunnable;

import app.history.HistoryItem;
import app.history.ModelBuilder;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;
import java.util.List;

import okio.w_2;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.ExportBookmarksDialog;
import fenromex.msearch.util.helpers.ToastHelper;

import y9.t_2;

/**
 * One Runnable for three unrelated actions. kind selects the branch, and each branch casts target,
 * argument and extra to its own types.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int number;
    public final Object extra;


    /**
     * Export-result form: kind 1, with path in argument and filePath in extra. count is the number
     * of exported items.
     */
    public ActionRunnable(ActivitySettings activitySettings, android.support.v4.media.session.j_2 path, String filePath, int count) {
        kind = 1;
        this.target = activitySettings;
        this.argument = path;
        this.extra = filePath;
        this.number = count;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                r3.k_2 bannerState = (r3.k_2) target;
                n3.c_2 jobEvent = (n3.c_2) argument;
                Runnable runnable = (Runnable) extra;
                r3.m_2 filterBannerLoader = bannerState.d;
                s3.h_2 eventStore = (s3.h_2) bannerState.f;
                try {
                    try {
                        // This store call runs before the connectivity check, so it happens on
                        // both branches.
                        eventStore.s(new l3.b_2(bannerState.c, 1));
                        ConnectivityManager connectivityManager = (ConnectivityManager) bannerState.a.getSystemService("connectivity");
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        boolean isConnectedNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                        // Online: handled now. Offline: the job is rescheduled at attempt number +
                        // 1 inside a write transaction.
                        if (isConnectedNetwork) {
                            bannerState.a(jobEvent, number);
                        } else {
                            SQLiteDatabase writableDatabase = eventStore.a();
                            u3.b_2 elapsedClock = (u3.b_2) eventStore.c;
                            j7.a_2 eventRetryLock = new j7.a_2(5);
                            long startTime = elapsedClock.a();
                            SQLiteDatabaseLockedException lockException = null;
                            // Keep trying to open the transaction while the database is locked, until the timeout runs out.
                            while (true) {
                                try {
                                    writableDatabase.beginTransaction();
                                    break;
                                } catch (SQLiteDatabaseLockedException e2) {
                                    lockException = e2;
                                }
                                long now = elapsedClock.a();
                                long deadline = eventStore.d.c + startTime;
                                if (now < deadline) {
                                    SystemClock.sleep(50L);
                                } else {
                                    eventRetryLock.apply(lockException);
                                    break;
                                }
                            }
                            try {
                                filterBannerLoader.b(jobEvent, number + 1);
                                writableDatabase.setTransactionSuccessful();
                            } finally {
                                writableDatabase.endTransaction();
                            }
                        }
                    } catch (t3.a_2 syncException) {
                        filterBannerLoader.b(jobEvent, number + 1);
                    }
                } finally {
                    // The completion runnable runs on every path, including when an exception
                    // escapes.
                    runnable.run();
                }
                return;
            }
            case 1: {
                ActivitySettings activitySettings = (ActivitySettings) target;
                android.support.v4.media.session.j_2 path = (android.support.v4.media.session.j_2) argument;
                String filePath = (String) extra;
                int flags = ActivitySettings.ZERO_CONSTANT;
                // A non-null path means the export succeeded. Only then are the dialog,
                // notification and analytics event with the item count produced.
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
                // Takes only the newest history row whose search text starts with str.
                h0_2 query = h0_2.p(1, "SELECT * FROM History WHERE search LIKE ? ORDER BY timestamp DESC LIMIT 1");
                // The trailing % makes LIKE a prefix match. Any % or _ inside str also act as
                // wildcards.
                query.m(1, str + "%");
                ((f0_2) modelBuilder.primary).b();
                Cursor cursor = w_2.A((f0_2) modelBuilder.primary, query);
                HistoryItem historyItem = null;
                try {
                    // Column indexes are looked up once, by name, before reading the row.
                    int n = t_2.n(cursor, "url");
                    int n2 = t_2.n(cursor, "title");
                    int n3 = t_2.n(cursor, "favUrl");
                    int n4 = t_2.n(cursor, "timestamp");
                    int n5 = t_2.n(cursor, "engine");
                    int n6 = t_2.n(cursor, "search");
                    int n7 = t_2.n(cursor, "referrer_url");
                    // An empty result leaves historyItem null, and it is still passed on.
                    if (cursor.moveToFirst()) {
                        historyItem = new HistoryItem(cursor.getString(n), cursor.getString(n2), cursor.getString(n3), cursor.getLong(n4), cursor.getString(n5), cursor.getString(n6), cursor.getString(n7));
                    }
                } finally {
                    // Cursor and query are released even if reading the row throws.
                    cursor.close();
                    query.q();
                }
                // Results are not posted to an activity that is finishing.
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
