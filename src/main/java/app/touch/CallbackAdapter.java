package app.touch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.data.u0_2;

import com.google.gson.GsonBuilder;

import app.dispatch.RunnableAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.touch.d_2;

import ma.j_2;
import ma.m_2;
import ma.t_2;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ExportData;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityImport;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.SetupExtensionDialog;
import fenromex.msearch.ui.fragments.MainFeedFragment;
import fenromex.msearch.ui.fragments.ZenFragment;
import fenromex.msearch.ui.view.ExtensionImageButton;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

import s3.f_2;
import s3.g_2;
import s3.h_2;

import app.handlers.SearchResultRunnable;

import app.scroll.ScrollListener;

import app.state.StateListener;

import app.imagedownload.BitmapCallback;

import va.e_2;

/**
 * One adapter serving several callback interfaces. The kind passed to the constructor picks the
 * branch, and target is cast to whatever that branch expects, so a kind paired with the wrong
 * target type fails with ClassCastException when the callback fires.
 */
public final class CallbackAdapter implements t3.b_2, f_2, ActivityResultCallback, ScrollListener, StateListener, BitmapCallback {

    // Selects which callback body runs for the captured target.
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY) {
        switch (kind) {
            case 8: if (!((ActivitySearchResult) target).webView.canScrollVertically(1)) {
                    WebView webView = ((ActivitySearchResult) target).webView;
                    String url = webView != null && webView.getUrl() != null ? Uri.parse(webView.getUrl()).getHost() : "";
                    if (!url.contains("youtube")) ((ActivitySearchResult) target).setSuggestVisible(true);
                } break;
            default: if (scrollX < 20 && ((ZenFragment) target).overlayView.getVisibility() == View.GONE) {
                    if (((ZenFragment) target).menuAllowed) ((ZenFragment) target).menuButton.setVisibility(View.VISIBLE);
                } else if (scrollX > 20) ((ZenFragment) target).menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Object apply(Object input) {
        try {
            switch (kind) {
                case 5: {
                    SQLiteDatabase db = (SQLiteDatabase) input;
                    String statement = (String) target;
                    db.compileStatement(statement).execute();
                    // Runs after the caller's statement, so rows that statement leaves at 16 or
                    // more attempts are removed in the same call.
                    db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                    return null;
                }
                default: {
                    Map map = (Map) target;
                    Cursor cursor = (Cursor) input;
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        // Groups rows by the id in column 0. The map key is the autoboxed Long, so
                        // every row with the same id adds to one set.
                        Set set = (Set) map.get(id);
                        if (set == null) {
                            set = new HashSet<>();
                            map.put(id, set);
                        }
                        set.add(new g_2(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
                // Java allows default before case 0, so kind 0 still reaches this branch and only
                // kinds other than 0 and 5 take default.
                case 0: {
                    l3.e_2 backend = (l3.e_2) target;
                    UploadRequest request = (UploadRequest) input;
                    u0_2.s(request.url, "CctTransportBackend", "Making request to: %s");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(backend.g);
                    httpURLConnection.setDoOutput(true);
                    // Redirects are not followed here. A 301, 302 or 307 is returned with its
                    // Location so the caller decides where to resend.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    String str = request.apiKey;
                    if (str != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
                    }
                    // Closing the gzip stream writes its trailer. This block must end before
                    // getResponseCode, or the body sent would be incomplete.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream();
                         GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
                        backend.a.f(request.payload, new BufferedWriter(new OutputStreamWriter(gZIPOutputStream)));
                    } catch (ConnectException | UnknownHostException e) {
                        Log.e(u0_2.D("CctTransportBackend"), "Couldn't open connection, returning with 500", e);
                        return new d_2(500, null, 0L);
                    } catch (l7.b_2 | IOException e2) {
                        Log.e(u0_2.D("CctTransportBackend"), "Couldn't encode request, returning with 400", e2);
                        return new d_2(400, null, 0L);
                    }
                    int responseCode = httpURLConnection.getResponseCode();
                    u0_2.D("CctTransportBackend");
                    httpURLConnection.getHeaderField("Content-Type");
                    u0_2.D("CctTransportBackend");
                    httpURLConnection.getHeaderField("Content-Encoding");
                    u0_2.D("CctTransportBackend");
                    // A redirect without a Location header makes new URL throw, and apply rethrows
                    // it.
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        return new d_2(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
                    } else if (responseCode != 200) {
                        return new d_2(responseCode, null, 0L);
                    } else {
                        try (InputStream inputStream = httpURLConnection.getInputStream();
                             InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                                     ? new GZIPInputStream(inputStream) : inputStream) {
                            long nextRequestMillis = m3.n_2.a(new BufferedReader(new InputStreamReader(responseStream))).a;
                            return new d_2(responseCode, null, nextRequestMillis);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave apply unchanged, because the interface method does not
            // declare them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object execute() {
        switch (kind) {
            // Retention cutoff is now minus d.d. For example, 1,000,000 minus 600,000 deletes
            // events stamped before 400,000. The deleted row count is returned.
            case 1: long cutoff = ((u3.b_2) ((h_2) target).b).a() - ((h_2) target).d.d;
                SQLiteDatabase db = ((h_2) target).a();
                db.beginTransaction();
                Integer num;
                try {
                    num = db.delete("events", "timestamp_ms < ?", new String[]{String.valueOf(cutoff)});
                    db.setTransactionSuccessful();
                } finally {
                    // If the delete throws, setTransactionSuccessful is skipped and ending the
                    // transaction rolls it back.
                    db.endTransaction();
                }
                return num;
            default:
                r3.l_2 initializer = (r3.l_2) target;
                for (n3.c_2 context : (Iterable<n3.c_2>) ((h_2) initializer.b).q(new j7.a_2(2))) {
                    initializer.c.b(context, 1);
                }
                return null;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            // -1 is Activity.RESULT_OK. Any other code, such as a cancelled picker, does nothing.
            case 7: if (((ActivityResult) result).a == -1) {
                    Intent intent = ((ActivityResult) result).b;
                    if (intent != null) {
                        Uri data = intent.getData();
                        try {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(((ActivityImport) target).getContentResolver().openInputStream(data)));
                            StringBuilder sb = new StringBuilder();
                            // Lines are joined without their line breaks before parsing.
                            while (true) {
                                String str = bufferedReader.readLine();
                                if (str == null) break;
                                sb.append(str);
                            }
                            bufferedReader.close();
                            j_2 document = com.google.android.material.internal.d_2.u(sb.toString());
                            boolean valid = true;
                            u5.a_2.v("meta");
                            String tag = a7.e_2.s("meta");
                            Iterator it = u5.a_2.k(new na.f_2(tag, 7, 0), document).iterator();
                            // Only the first Extra-Data meta with non-empty content is examined.
                            // The loop breaks after it whether or not it verifies.
                            while (it.hasNext()) {
                                t_2 element = (m_2) it.next();
                                if (!"Extra-Data".equals(element.b("NAME"))) continue;
                                String content = element.b("CONTENT");
                                // An entry without content does not end the search
                                if (StringUtils.isEmpty(content)) continue;
                                String json = new String(Base64.decode(content, 0));
                                if (!StringUtils.isEmpty(json)) {
                                    ExportData exportData = (ExportData) new GsonBuilder().create().fromJson(json, ExportData.class);
                                    String hash = exportData.getHash();
                                    // The stored hash must match the key rebuilt from the five
                                    // counters. On mismatch the import stops with a security error
                                    // and no bookmarks are parsed.
                                    if (StatsCounter.buildStatsKey(exportData.getSearches(), exportData.getSites(), exportData.getFeeds(), exportData.getSessions(), exportData.getCoins()).equals(hash) && !StringUtils.isEmpty(hash)) {
                                        if (!StringUtils.isEmpty(hash)) {
                                            StatsCounter counter = StatsCounter.getInstance(((ActivityImport) target).getApplicationContext());
                                            int searches = exportData.getSearches();
                                            int storedSearches = counter.prefs.getInt("all_searches", 0);
                                            SharedPreferences sharedPreferences = counter.prefs;
                                            // Each counter only rises, so an import merges by
                                            // maximum. Stored 50 with imported 30 stays 50.
                                            if (searches > storedSearches) {
                                                sharedPreferences.edit().putInt("all_searches", searches).apply();
                                            }
                                            int sites = exportData.getSites();
                                            if (sites > sharedPreferences.getInt("all_sites", 0)) {
                                                sharedPreferences.edit().putInt("all_sites", sites).apply();
                                            }
                                            int feeds = exportData.getFeeds();
                                            if (feeds > sharedPreferences.getInt("all_zen", 0)) {
                                                sharedPreferences.edit().putInt("all_zen", feeds).apply();
                                            }
                                            int sessions = exportData.getSessions();
                                            if (sessions > sharedPreferences.getInt("all_session", 0)) {
                                                sharedPreferences.edit().putInt("all_session", sessions).apply();
                                            }
                                            int coins = exportData.getCoins();
                                            if (coins > counter.getCoinCount()) counter.saveCoinCount(coins);
                                        }
                                    } else {
                                        ActivityAnalitics.reportImportBookmarksFail("Security error");
                                        ((ActivityImport) target).showImportFailed((((ActivityImport) target).getString(R.string.SVImportFromHtmlFailSecurity)));
                                        valid = false;
                                    }
                                }
                                break;
                            }
                            // Also true when no Extra-Data meta exists or its decoded text is
                            // empty, so plain bookmark files still import.
                            if (valid) {
                                ((ActivityImport) target).parseBookmarks(document);
                            }
                        } catch (FileNotFoundException unused) {
                            ActivityAnalitics.reportImportBookmarksFail("File not found");
                            ((ActivityImport) target).showImportFailed((((ActivityImport) target).getString(R.string.SVImportFromHtmlFailNotFile)));
                            return;
                        } catch (Throwable unused2) {
                            ActivityAnalitics.reportImportBookmarksFail("Reading file error");
                            ((ActivityImport) target).showImportFailed((((ActivityImport) target).getString(R.string.SVImportFromHtmlFailReading)));
                            return;
                        }
                    } else {
                        ((ActivityImport) target).showImportFailed((((ActivityImport) target).getString(R.string.SVImportFromHtmlFailNoBookmarks)));
                        ActivityAnalitics.reportImportBookmarksFail("Bookmarks not found");
                    }
                }
                break;
            // True ticks the switch chosen by checkSecondSwitch. False leaves both switches as
            // they are.
            case 10: if (((Boolean) result)) {
                    if (((ActivitySettings) target).checkSecondSwitch) ((ActivitySettings) target).secondSwitch.setChecked(true);
                    else ((ActivitySettings) target).firstSwitch.setChecked(true);
                }
                break;
            default: if (((Boolean) result)) ToastHelper.showToast(((NewMainActivity) target), ((NewMainActivity) target).appContext.getString(R.string.NotificationActivated), 1);
                break;
        }
    }

    /**
     * Handles touches only while l is set. Returns s, the drag state after this event, so events
     * are consumed while a drag is active.
     */
    public boolean onTouch(Object obj) {
        boolean result = false;
        if (((e_2) target).l) {
            // x and rawY are both view-relative getX/getY values.
            float y, x = ((MotionEvent) obj).getX(), rawY = ((MotionEvent) obj).getY();
            Rect bounds = ((e_2) target).a();
            switch (((MotionEvent) obj).getAction()) {
                case 0: // DOWN
                    ((e_2) target).n = x;
                    y = ((e_2) target).o = rawY;
                    if (((e_2) target).j.getAlpha() > 0.0f) {
                        View container = ((e_2) target).c;
                        int scrollX = container.getScrollX(), scrollY = container.getScrollY();
                        // Hit test against k shifted by the container's scroll. Left and top are
                        // inclusive, right and bottom exclusive.
                        if (x >= ((e_2) target).k.getLeft() - scrollX && x < ((e_2) target).k.getRight() - scrollX && y >= ((e_2) target).k.getTop() - scrollY && y < ((e_2) target).k.getBottom() - scrollY) {
                            result = true;
                        }
                        if (result) {
                            ((e_2) target).q = y;
                            if (((e_2) target).c(((e_2) target).k, ((e_2) target).n, ((e_2) target).o)) {
                                ((e_2) target).r = ((e_2) target).m;
                            } else {
                                ((e_2) target).r = (int) (y - bounds.top - ((e_2) target).i / 2.0f);
                                ((e_2) target).e(((e_2) target).r);
                            }
                            ((e_2) target).f(true);
                        }
                    }
                    break;
                case 1: // UP
                case 3: // CANCEL
                    ((e_2) target).f(false);
                    break;
                case 2: // MOVE
                    // A drag starts on MOVE only after the finger travels more than b from the
                    // down position.
                    if (!((e_2) target).s && ((e_2) target).c(((e_2) target).k, ((e_2) target).n, ((e_2) target).o) && Math.abs(rawY - ((e_2) target).o) > ((e_2) target).b) {
                        if (((e_2) target).c(((e_2) target).k, ((e_2) target).n, ((e_2) target).o)) {
                            ((e_2) target).q = ((e_2) target).p;
                            ((e_2) target).r = ((e_2) target).m;
                        } else {
                            ((e_2) target).q = rawY;
                            ((e_2) target).r = (int) (rawY - bounds.top - ((e_2) target).i / 2.0f);
                            ((e_2) target).e(((e_2) target).r);
                        }
                        ((e_2) target).f(true);
                    }
                    // Moves the handle by the distance since q. With r=180, q=300 and rawY=340, e
                    // receives 220.
                    if (((e_2) target).s) {
                        ((e_2) target).e(((e_2) target).r + ((int) (rawY - ((e_2) target).q)));
                    }
                    break;
            }
            ((e_2) target).p = rawY;
            result = ((e_2) target).s;
        }
        return result;
    }

    @Override
    public void onBitmapLoaded(Bitmap obj) {
        switch (kind) {
            // A null bitmap hides the view instead of leaving an old or empty image.
            case 12: if (obj != null) ((ImageView) target).setImageBitmap(obj);
                else ((ImageView) target).setVisibility(View.GONE);
                break;
            case 13: if (obj != null) ((SetupExtensionDialog) target).iconView.setImageBitmap(obj);
                else ((SetupExtensionDialog) target).iconView.setVisibility(View.GONE);
                break;
            // The view is made visible again here because an earlier null load may have hidden it.
            default: if (obj != null) {
                    ((ExtensionImageButton) target).setVisibility(View.VISIBLE);
                    ((ExtensionImageButton) target).setImageBitmap(obj);
                } else ((ExtensionImageButton) target).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStateChanged(boolean state) {
        switch (kind) {
            // True hides the bottom menu at once. False posts kind 3 of the runnable after 200 ms.
            case 9: if (state) ((SearchResultRunnable) target).activity.hideBottomMenu(false);
                else ((SearchResultRunnable) target).activity.smartButton.postDelayed(new RunnableAdapter((SearchResultRunnable) target, 3), 200);
                break;
            // Animates the content frame from its measured height to the available height over 300
            // ms, only while touch is allowed.
            default: if (((MainFeedFragment) target).isTouchAllowed()) ToastHelper.animateHeight((((MainFeedFragment) target).feedViews.contentFrame), (((MainFeedFragment) target).feedViews.contentFrame.getMeasuredHeight()), (((MainFeedFragment) target).feedViews.contentFrame.getAvailableHeight()), 300);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable passes through unchanged. The return type lets
        // callers write throw.
        throw (T) thrown;
    }
}
