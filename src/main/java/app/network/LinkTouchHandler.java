/*
 * Routes WebView link URLs. handleUrl either sends a URL to an intent, the last pager page or
 * another screen and reports it handled, or lets the WebView load it. The news feed name from
 * AppParamsManager decides which web URLs leave the WebView. Touches on the view go to a
 * GestureDetector driven by a GestureHandler built with this object and the constant 4.
 */
package app.network;

import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import app.handlers.GestureHandler;
import app.dispatch.TaskRunnable;

import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Passes touches on a WebView to a gesture detector and decides
 * how link URLs are opened.
 */
public final class LinkTouchHandler implements View.OnTouchListener {

    public final NewMainActivity activity;
    public final WebView webView;
    public final AppParamsManager urlHelper;
    public final GestureDetector gestureDetector;

    public LinkTouchHandler(NewMainActivity activity, WebView webView,
                            AppParamsManager urlHelper) {
        this.activity = activity;
        this.webView = webView;
        this.urlHelper = urlHelper;

        this.gestureDetector = new GestureDetector(activity, new GestureHandler(this, 4));

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    /**
     * Returns true if the app handled the URL itself; otherwise returns false
     * and, when loadUrl is set, loads the URL in the WebView.
     */
    public final boolean handleUrl(String url, boolean loadUrl) {
        // URLs that StringUtils marks for in-place loading skip all routing and go straight to the
        // final loadUrl step. Other URLs are checked in order: market links, then the smartsearch
        // scheme, then the feed-specific rules.
        if (!StringUtils.shouldLoadInPlace(url)) {
            if (StringUtils.isMarketUrl(url)) {
                IntentHelper.openMarketWithWebFallback(activity, url, true);
                return true;
            }

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String newsFeedName = urlHelper.getNewsFeedName();

            if ("smartsearch".equals(scheme)) {
                // Custom smartsearch links go to the last pager page's fragment instead of being
                // loaded.
                activity.pagerAdapter.lastPageFragment.handleWidgetLink(this.webView, url, uri, false, true);
                return true;
            }

            // With the zen feed every remaining URL counts as handled. URLs with no scheme or an
            // http(s) scheme are reported to AppMetrica and opened in the search engine screen.
            // Other schemes are posted to the WebView's queue as task 23 with the parsed Uri.
            if ("zen".equals(newsFeedName)) {
                if (scheme == null || scheme.equals("http") || scheme.equals("https")) {
                    String type;
                    if (url.contains("/turbo?")) {
                        type = "turbo";
                    } else {
                        type = (host != null && host.contains("yabs.yandex."))
                                ? "direct" : "common";
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", type);
                    AppMetrica.reportEvent("ZenClick", params);
                    IntentHelper.openSearchEngine(activity, url);
                } else {
                    webView.post(new TaskRunnable(23, this, uri));
                }
                return true;
            }

            // With gnews, only URLs under the articles prefix are opened externally, and other
            // gnews URLs fall through to loadUrl. With any other feed, everything except the
            // homefeed prefix is opened externally, so the homefeed itself stays in the WebView.
            if ("gnews".equals(newsFeedName)) {
                if (url.startsWith("https://news.google.com/articles/")) {
                    IntentHelper.openSearchEngine(activity, url);
                    return true;
                }
            } else if (!url.startsWith("https://smartsearchapp.com/homefeed")) {
                IntentHelper.openSearchEngine(activity, url);
                return true;
            }
        }

        // This is reached for in-place URLs and the unrouted gnews or homefeed cases. It returns
        // false even when the URL is loaded here.
        if (loadUrl) {
            webView.loadUrl(url);
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Returns whether the detector consumed the event. A false result lets the WebView handle
        // the touch itself.
        return this.gestureDetector.onTouchEvent(e);
    }

}
