/*
 * Reloads a WebView when run, and skips the reload when the activity is finishing or the WebView
 * is null.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.webkit.WebView;

public final class ReloadRunnable implements Runnable {
    public final int action; // 0 - reload only a loaded page, other - always reload
    public final Activity activity;
    public final WebView webView;

    public ReloadRunnable(Activity activity, WebView webView, int action) {
        this.action = action;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Action 0 also requires a current URL, so a WebView with no page loaded is left
                // alone.
                if (!activity.isFinishing() && webView != null && webView.getUrl() != null) {
                    webView.reload();
                }
                break;
            default:
                if (!activity.isFinishing() && webView != null) {
                    webView.reload();
                }
                break;
        }
    }
}
