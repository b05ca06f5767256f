/*
 * Routes several callback interfaces into one class. Each instance holds a target object and an
 * integer kind, and every callback method switches on kind, casts target to the class that branch
 * expects and acts on it. Scroll events either reveal search suggestions once a web view reaches
 * its bottom or toggle a fragment's menu button. Activity results import a bookmarks HTML file,
 * merging exported counters when their hash checks out, or react to a Boolean by ticking a
 * settings switch or showing a toast. Bitmap loads fill or hide an image view, and state changes
 * drive a bottom menu or resize a feed container.
 */
package app.touch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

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

import app.handlers.SearchResultRunnable;

import viewutil.ScrollListener;

import app.state.StateListener;

import app.imagedownload.BitmapCallback;

/**
 * No check ties kind to target's class, so a mismatch surfaces only as a ClassCastException when a
 * callback fires; a kind with no case in the called method runs that method's default branch.
 */
public final class CallbackAdapter implements ActivityResultCallback, ScrollListener, StateListener, BitmapCallback {

    // Selects which callback body runs for the captured target.
    public final int kind;
    /**
     * Held as Object and cast inside each branch; the adapter keeps a strong reference to it while
     * the adapter itself stays reachable.
     */
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onScroll(int scrollX, int scrollY) {
        switch (kind) {
            // canScrollVertically(1) is false once the page cannot scroll further down, so
            // suggestions are considered only at the bottom.
            case 8: if (!((ActivitySearchResult) target).webView.canScrollVertically(1)) {
                    WebView webView = ((ActivitySearchResult) target).webView;
                    // A null web view or URL yields an empty string, so the contains check below
                    // never receives null.
                    String url = webView != null && webView.getUrl() != null ? Uri.parse(webView.getUrl()).getHost() : "";
                    // addresses such as about:blank have no host
                    if (url == null) url = "";
                    // Suggestions stay hidden when the host contains "youtube": host m.youtube.com
                    // matches, while example.org shows them.
                    if (!url.contains("youtube")) ((ActivitySearchResult) target).setSuggestVisible(true);
                } break;
            // With scrollX below 20 and no error layout, the button shows only if profileEnabled;
            // at exactly 20, or at 10 with the error layout visible, neither branch runs and
            // visibility is left as it was.
            default: if (scrollX < 20 && ((ZenFragment) target).errorLayout.getVisibility() == View.GONE) {
                    if (((ZenFragment) target).profileEnabled) ((ZenFragment) target).menuButton.setVisibility(View.VISIBLE);
                } else if (scrollX > 20) ((ZenFragment) target).menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            // -1 is Activity.RESULT_OK; any other code, such as a cancelled picker, skips the
            // import without a message.
            case 7: if (((ActivityResult) result).getResultCode() == -1) {
                    Intent intent = ((ActivityResult) result).getData();
                    if (intent != null) {
                        Uri data = intent.getData();
                        try {
                            // An unopenable URI throws FileNotFoundException, reported separately
                            // below; Base64, JSON and read errors all fall into the Throwable
                            // catch.
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(((ActivityImport) target).getContentResolver().openInputStream(data)));
                            StringBuilder sb = new StringBuilder();
                            try {
                                // Lines are joined without their line breaks, so "a" followed by
                                // "b" on the next line becomes "ab".
                                while (true) {
                                    String str = bufferedReader.readLine();
                                    if (str == null) break;
                                    sb.append(str);
                                }
                            } finally {
                                // Runs even if readLine throws, so the stream is released before
                                // the outer catch reports the failure.
                                bufferedReader.close();
                            }
                            Document document = Jsoup.parse(sb.toString());
                            // Stays true when the file has no Extra-Data meta tag, so plain
                            // bookmark files import without any counter merge.
                            boolean valid = true;
                            Iterator it = document.getElementsByTag("meta").iterator();
                            while (it.hasNext()) {
                                Element element = (Element) it.next();
                                // jsoup looks attributes up ignoring case, so name="Extra-Data"
                                // matches as well.
                                if (!"Extra-Data".equals(element.attr("NAME"))) continue;
                                String content = element.attr("CONTENT");
                                // An entry without content does not end the search
                                if (StringUtils.isEmpty(content)) continue;
                                // Flag 0 is Base64.DEFAULT; the decoded bytes become a string in
                                // the platform's default charset.
                                String json = new String(Base64.decode(content, 0));
                                // An empty decode skips both merge and hash check yet still
                                // reaches the break, leaving later Extra-Data tags unread.
                                if (!StringUtils.isEmpty(json)) {
                                    ExportData exportData = (ExportData) new GsonBuilder().create().fromJson(json, ExportData.class);
                                    String hash = exportData.getHash();
                                    // The stored hash must equal the key rebuilt from the five
                                    // imported counters and must be non-empty, so changing any one
                                    // counter in the file makes the import fail.
                                    if (StatsCounter.buildStatsKey(exportData.getSearches(), exportData.getSites(), exportData.getFeeds(), exportData.getSessions(), exportData.getCoins()).equals(hash) && !StringUtils.isEmpty(hash)) {
                                        if (!StringUtils.isEmpty(hash)) {
                                            StatsCounter counter = StatsCounter.getInstance(((ActivityImport) target).getApplicationContext());
                                            int searches = exportData.getSearches();
                                            // Each counter is raised only when the imported value
                                            // is larger: stored all_searches 50 with 30 imported
                                            // stays 50, while 80 imported stores 80.
                                            int storedSearches = counter.prefs.getInt("all_searches", 0);
                                            SharedPreferences sharedPreferences = counter.prefs;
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
                                            // Coins use the counter's own getter and setter
                                            // instead of a preferences key, with the same
                                            // keep-the-larger rule.
                                            if (coins > counter.getCoinCount()) counter.saveCoinCount(coins);
                                        }
                                    } else {
                                        ActivityAnalitics.reportImportBookmarksFail("Security error");
                                        ((ActivityImport) target).showImportFailed((((ActivityImport) target).getString(R.string.SVImportFromHtmlFailSecurity)));
                                        // Clearing valid stops parseBookmarks as well, so a file
                                        // with a bad hash imports no bookmarks at all.
                                        valid = false;
                                    }
                                }
                                // Only the first Extra-Data tag with non-empty content is handled;
                                // the loop ends after it whatever the outcome.
                                break;
                            }
                            // Reached both when the hash matched and when no export data was
                            // present.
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
            // A false result changes neither switch.
            case 10: if (((Boolean) result)) {
                    // lastSearchNotifChecked chooses which of the two switches is turned on; only
                    // one is ever set per result.
                    if (((ActivitySettings) target).lastSearchNotifChecked) ((ActivitySettings) target).switchSearchNotification.setChecked(true);
                    else ((ActivitySettings) target).switchBookmarkNotification.setChecked(true);
                }
                break;
            // Expects a NewMainActivity target; a false result does nothing.
            default: if (((Boolean) result)) ToastHelper.showToast(((NewMainActivity) target), ((NewMainActivity) target).appContext.getString(R.string.NotificationActivated), 1);
                break;
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap obj) {
        switch (kind) {
            // A null bitmap means the load failed, so the view is hidden rather than left blank.
            case 12: if (obj != null) ((ImageView) target).setImageBitmap(obj);
                else ((ImageView) target).setVisibility(View.GONE);
                break;
            case 13: if (obj != null) ((SetupExtensionDialog) target).iconView.setImageBitmap(obj);
                else ((SetupExtensionDialog) target).iconView.setVisibility(View.GONE);
                break;
            // Visibility is restored before the image is set, so a button hidden by an earlier
            // failed load reappears when a later load succeeds.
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
            case 9: if (state) ((SearchResultRunnable) target).activity.hideBottomMenu(false);
                else ((SearchResultRunnable) target).activity.smartButton.postDelayed(new SearchResultRunnable(((SearchResultRunnable) target).activity, 3), 200);
                break;
            // Ignores state and, only while touches are allowed, animates the feed container from
            // its measured height to its available height over 300 ms.
            default: if (((MainFeedFragment) target).isTouchAllowed()) ToastHelper.animateHeight((((MainFeedFragment) target).feedViews.feedContainer), (((MainFeedFragment) target).feedViews.feedContainer.getMeasuredHeight()), (((MainFeedFragment) target).feedViews.feedContainer.getAvailableHeight()), 300);
        }
    }

}
