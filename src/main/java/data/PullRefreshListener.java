package data;

import android.app.Activity;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh of a page shown in a WebView (mode 13: the results page of
 * ActivitySearchResult, 3: the news feed page). The spinner stops at once and
 * the page reloads, unless the activity is finishing or the WebView is gone.
 */
public final class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SwipeRefreshLayout layout;
    public final Activity activity;
    public final WebView webView;
    public final int mode;

    public PullRefreshListener(SwipeRefreshLayout layout, Activity activity, WebView webView, int mode) {
        this.layout = layout;
        this.activity = activity;
        this.webView = webView;
        this.mode = mode;
    }

    @Override
    public final void onRefresh() {
        layout.setRefreshing(false);
        if (!activity.isFinishing() && webView != null) {
            webView.reload();
        }
    }
}
