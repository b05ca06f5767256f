/*
 * Routes WebView page callbacks to one of two owners: mode 0 casts owner to BrowserActivity and
 * any other mode casts it to WidgetFragment, so an owner that does not match the mode makes every
 * callback throw ClassCastException. The callbacks share flags on the owner. onPageStarted resets
 * them, onReceivedError marks the failure and swaps in the error view, and onPageFinished reads
 * them to decide what to reveal. shouldOverrideUrlLoading splits links between the WebView,
 * outside apps and the search activity.
 */
package app.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.BrowserActivity;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.ui.view.ScrollableWebView;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

public final class BrowserWebViewClient extends WebViewClient {
    public final Object owner;
    public final int mode;

    public BrowserWebViewClient(Object owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) owner;
                browserActivity.progressBar.setVisibility(View.GONE);
                // The title is taken only when it is non-empty and no error has arrived since the
                // start, so an error page keeps the previous title.
                if (view.getTitle() != null &&
                        !view.getTitle().equals("") && !browserActivity.hasError){
                    String title = view.getTitle();
                    browserActivity.titleHelper.setTitle(title);
                }
                browserActivity.pageLoadCount++;
                if (!browserActivity.hasError) {
                    browserActivity.webView.setVisibility(View.VISIBLE);
                    browserActivity.errorView.setVisibility(View.GONE);
                }
                // On SDK 19 or lower, hasError survives until the second finish after a start.
                // onPageStarted sets the count to 0, the first finish makes it 1 and keeps the
                // flag, and the second makes it 2 and clears it. Newer SDKs clear it on every
                // finish, after the checks above have used it.
                if (Build.VERSION.SDK_INT <= 19 && browserActivity.pageLoadCount != 2) {
                    break;
                }
                browserActivity.hasError = false;
                break;
            default:
                WidgetFragment widgetFragment = (WidgetFragment) owner;
                widgetFragment.themeCode++;
                super.onPageFinished(view, url);
                // onPageStarted sets hasError to true, so this stop-and-reload runs only if the
                // flag was cleared elsewhere before the finish arrives.
                if (!widgetFragment.hasError){
                    view.stopLoading();
                    view.reload();
                }
                // Visibility is tested before isLoading is updated. After onReceivedError has set
                // it, the finish that clears it still leaves the view hidden, and only a later
                // finish shows it.
                if (!widgetFragment.isLoading){
                    view.setVisibility(View.VISIBLE);
                }
                // This is the same SDK split as the activity branch: above 19, loading ends at
                // each finish; otherwise it ends only when themeCode, zeroed at start and raised
                // per finish, reaches 2.
                if (Build.VERSION.SDK_INT > 19 || widgetFragment.themeCode == 2) {
                    widgetFragment.isLoading = false;
                }
                // With pageReady set, the page's four *_jsi functions are called; otherwise the
                // same four names are passed to alert.
                if(widgetFragment.pageReady) {
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:version_jsi()");
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:webapp_jsi()");
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:status_jsi()");
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:refreshtime_jsi()");
                }else {
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:alert(version)");
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:alert(webapp)");
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:alert(status)");
                    WidgetFragment.evaluateScript(widgetFragment.webView, "javascript:alert(refreshtime)");
                }
                widgetFragment.progressIndicator.setVisibility(View.GONE);
                ((ScrollableWebView) widgetFragment.webView).blockParentTouch = true;
                // isTizer clears the back stack once, at the first finish, and is then reset so
                // later pages keep their history.
                if (widgetFragment.isTizer) {
                    widgetFragment.isTizer = false;
                    widgetFragment.webView.clearHistory();
                }
                break;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
                super.onPageStarted(view, url, favicon);
                BrowserActivity activity = (BrowserActivity) owner;
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.errorView.setVisibility(View.GONE);
                activity.pageLoadCount = 0;
                break;
            default:
                WidgetFragment fragment = (WidgetFragment) owner;
                // hasError is set at every start and themeCode restarts at 0 for the finish count;
                // touch blocking is lifted until the page finishes.
                fragment.hasError = true;
                fragment.themeCode = 0;
                super.onPageStarted(view, url, favicon);
                fragment.progressIndicator.setVisibility(View.VISIBLE);
                ((ScrollableWebView) fragment.webView).blockParentTouch = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            // Hides the page and sets hasError, so onPageFinished neither shows the WebView nor
            // takes its title.
            case 0:
                ((BrowserActivity) owner).errorView.setVisibility(View.VISIBLE);
                ((BrowserActivity) owner).webView.setVisibility(View.GONE);
                ((BrowserActivity) owner).hasError = true;
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                WidgetFragment widgetFragment = (WidgetFragment) owner;
                // The widget swaps its WebView for the container and marks isLoading so the next
                // finish won't reveal it; the error code and description are reported under the
                // widget source.
                widgetFragment.container.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                widgetFragment.isLoading = true;
                ((ScrollableWebView) widgetFragment.webView).blockParentTouch = false;
                ActivityAnalitics.reportLoadingError(errorCode, widgetFragment.context,"widget",description);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch(mode) {
            case 0:
                // http and https links stay in the WebView through the default handling; any other
                // scheme goes to IntentHelper.openUri and is reported as handled.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                IntentHelper.openUri((BrowserActivity) owner, Uri.parse(url), true);
                return true;
            default:
                Uri uri = Uri.parse(url);
                boolean result = true;

                // The smartsearch scheme goes to handleWidgetLink, and an empty URL goes to the
                // default handling. A URL with a non-blank host other than the fixed portal host
                // opens ActivitySearchEngine with the URL as search_engine_url and is kept out of
                // the widget. Anything else returns false, so the widget loads it itself.
                if (uri.getScheme() != null && uri.getScheme().equals("smartsearch")) {
                    ((WidgetFragment) owner).handleWidgetLink(view, url, uri, false, false);
                } else if (TextUtils.isEmpty(url)) {
                    result = super.shouldOverrideUrlLoading(view, url);
                } else {
                    String host = uri.getHost();
                    if ( !StringUtils.isBlank(host) && !"portal.example".equals(host)) {
                        result = true;
                        Intent intent = new Intent(((WidgetFragment) owner).context, ActivitySearchEngine.class);
                        intent.putExtra("search_engine_url", url);
                        ((WidgetFragment) owner).startActivity(intent);
                    } else {
                        result = false;
                    }
                }

                return result;
        }
    }
}
