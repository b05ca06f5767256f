/*
 * Runs one of eleven small jobs chosen by kind, each casting payload to the type that job expects,
 * so a kind and payload that don't match throw ClassCastException in run. Most jobs forward to a
 * screen or fragment method. DelayedSearchTask posts kind 0 to reach the UI thread, kind 5 samples
 * a page's colours, and kind 7 decides whether the widget page reloads. Any kind outside 0 to 9
 * writes the bookmarks to a JSON file.
 */
package app.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import androidx.palette.graphics.Palette;

import kotlin.Triple;
import app.suggest.HistoryAdapter;
import app.suggest.TrendTagClickListener;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.BrowserWebViewClient;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import fenromex.msearch.ui.fragments.PositionClickListener;
import fenromex.msearch.ui.fragments.WidgetCallbackTask;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.HelperDispatcher;

/**
 * Набор небольших задач, выполняемых через {@code Runnable}; задача выбирается
 * по {@code kind}, а {@code payload} — её объект.
 */
public final class BackgroundTaskRunnable implements Runnable {

    /**
     * Selects the case in run; values 0 to 9 have their own job and every other value falls
     * through to the bookmark save.
     */
    public final int kind;
    /**
     * The object the selected job works on; its expected type depends on kind, as cast at the top
     * of each case.
     */
    public final Object payload;

    public BackgroundTaskRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DelayedSearchTask task = (DelayedSearchTask) payload;
                // Opens the delayed task's URL and title in a new tab; the true flag and null are
                // passed unchanged to openInNewTab.
                LinkMenuFragment.openInNewTab(task.searchEngineActivity, task.url, true, null, task.title);
                return;
            }
            case 1: {
                // The payload is a ViewAnimationListener whose target is a SearchResultWebClient,
                // and the code goes through it only to reach the result activity.
                ActivitySearchResult rt = ((SearchResultWebClient) ((ViewAnimationListener) payload).target).result;
                // The hand animation plays only while the tutorial view still exists, so a removed
                // tutorial is skipped.
                if (rt.tutorialView != null) {
                    rt.playHandAnimation(0);
                }
                return;
            }
            case 2:
                ((SearchResultWebClient) payload).result.saveVisualHistory();
                return;
            case 3:
                ((ActivitySettings) payload).exportBookmarksToHtml();
                return;
            case 4: {
                ActivityWithSuggest sg = (ActivityWithSuggest) payload;
                // Hides the trend layout first, then detaches the stored global layout listener so
                // it stops firing for the hidden view.
                sg.trendLayout.setVisibility(View.GONE);
                // The listener may never have been set, so a null listener is skipped rather than
                // passed to removeOnGlobalLayoutListener.
                if (sg.layoutListener != null) {
                    sg.trendLayout.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(sg.layoutListener);
                }
                return;
            }
            case 5: {
                WidgetCallbackTask wrapper = (WidgetCallbackTask) payload;
                // The wrapper's target is the page's web client, and its fragment is checked
                // before the web view is touched.
                BrowserPageFragment pendingFragment = ((BrowserWebViewClient) wrapper.target).fragment3;
                // Skips sampling when the fragment is inactive or no longer added, so a detached
                // page's view is never captured.
                if (pendingFragment.isActive && pendingFragment.isAdded()) {
                    View webView = (WebView) wrapper.payload;
                    // The drawing cache must be enabled before getDrawingCache can return a
                    // bitmap.
                    webView.setDrawingCacheEnabled(true);
                    Bitmap bmp = webView.getDrawingCache();
                    if (bmp != null) {
                        Palette.Builder sender = new Palette.Builder(bmp);
                        // Palette scales the bitmap down to at most 160000 pixels (400 x 400)
                        // before computing colours, which keeps generation cheap on large pages.
                        // Generation is asynchronous, and its result goes to the HelperDispatcher.
                        sender.resizeBitmapArea(400 * 400);
                        sender.generate(new HelperDispatcher(this, 21));
                    } else {
                        // With no bitmap, the cache is switched back off so it isn't left enabled
                        // on the view.
                        View networkBridge = (WebView) wrapper.payload;
                        if (networkBridge != null) {
                            networkBridge.setDrawingCacheEnabled(false);
                        }
                    }
                }
                return;
            }
            case 6: {
                // The Triple holds, in order, the activity, the widget web view and the widget
                // fragment that builds the URL.
                Triple renderer = (Triple) payload;
                // A finishing activity skips the load, and so does a null web view.
                if (!((Activity) renderer.getFirst()).isFinishing()) {
                    WebView webView = (WebView) renderer.getSecond();
                    if (webView != null) {
                        webView.loadUrl(((WidgetFragment) renderer.getThird()).buildWidgetUrl());
                    }
                }
                return;
            }
            case 7: {
                WidgetFragment wl = (WidgetFragment) payload;
                // The time of the last widget activation in milliseconds; 0 means none was stored
                // and forces a reload below.
                long prefs = wl.prefs.getLong("pref_last_time_activation_widget", 0L);
                // A pending notification animation reloads once and clears its flag, taking
                // priority over the refresh check.
                if (wl.animateNotification) {
                    wl.webView.loadUrl(wl.buildWidgetUrl());
                    wl.animateNotification = false;
                } else if (wl.coinsChanged || prefs == 0L
                        || System.currentTimeMillis() - prefs
                        > wl.prefs.getLong("pref_widget_refresh_time", 3600L) * 1000L) {
                    // Reloads when the coins changed, no activation was recorded, or the age
                    // exceeds the refresh interval. For example, with the default of 3600 seconds,
                    // an activation 3,700,000 ms ago is older than 3,600,000 ms and triggers a
                    // reload. History is cleared first so the back/forward list holds no earlier
                    // widget pages.
                    wl.webView.clearHistory();
                    wl.webView.loadUrl(wl.buildWidgetUrl());
                    wl.coinsChanged = false;
                    wl.showAnimation = true;
                }
                // Set on every path, including when nothing reloads, so after this job the last
                // tag and URL always match the current widget values.
                wl.lastTag = wl.widgetWebApp;
                wl.lastUrl = wl.widgetVersion;
                return;
            }
            case 8: {
                EditText searchEdit = ((HistoryAdapter) ((PositionClickListener) payload).target).cacheSearchItem;
                // Moves the cursor to the end of the cached search text; for text of length 5 it
                // sits at index 5.
                searchEdit.setSelection(searchEdit.getText().length());
                return;
            }
            case 9: {
                EditText text = ((TrendTagClickListener) payload).host.activity.searchInput;
                // Same cursor move for the trend tag's search field: the cursor lands after the
                // last character.
                text.setSelection(text.getText().length());
                return;
            }
            default:
                // Сохраняет закладки в bookmark_list.json, кроме служебных (id -100 и -300).
                synchronized (BookmarkManager.lock) {
                    // This runs inside a lock on BookmarkManager.lock, so other code holding that
                    // lock can't change the list while it is filtered and written.
                    BookmarkManager manager = (BookmarkManager) payload;
                    // A null or empty list writes nothing, so an existing file keeps its old
                    // contents.
                    if (manager.bookmarks != null && manager.bookmarks.size() > 0) {
                        File file = new File(manager.filesDir, "bookmark_list.json");
                        Writer writer = null;
                        try {
                            // createNewFile does nothing when the file exists; the FileWriter
                            // below then truncates it before writing.
                            file.createNewFile();
                            ArrayList<Bookmark> list = new ArrayList<>();
                            // Copies the kept bookmarks into a separate list, so filtering never
                            // modifies the manager's own list.
                            for (Bookmark bookmark : (ArrayList<Bookmark>) manager.bookmarks) {
                                if (bookmark.getId() != -100 && bookmark.getId() != -300) {
                                    list.add(bookmark);
                                }
                            }
                            // Serializes only the filtered list; for example, three bookmarks
                            // where one has id -100 produce an array of two.
                            String json = new Gson().toJson(list);
                            list.clear();
                            writer = new FileWriter(file);
                            writer.write(json);
                        } catch (Exception e) {
                            // Ошибка записи игнорируется.
                        } finally {
                            // Closing flushes the written JSON. The writer is still null when the
                            // failure came before it was opened.
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                    // Ошибка закрытия игнорируется.
                                }
                            }
                        }
                    }
                }
                return;
        }
    }
}
