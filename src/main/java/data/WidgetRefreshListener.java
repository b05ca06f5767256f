package data;

import android.app.Activity;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.handlers.BackgroundTaskRunnable;
import fenromex.msearch.ui.fragments.WidgetFragment;
import kotlin.Triple;

/**
 * Pull-to-refresh of the widgets page. The spinner stops at once and the widgets web app is
 * loaded again from a freshly built URL (BackgroundTaskRunnable kind 6), unless the activity is
 * finishing.
 */
public final class WidgetRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WidgetFragment fragment;
    public final Activity activity;
    public final WebView webView;

    public WidgetRefreshListener(WidgetFragment fragment, Activity activity, WebView webView) {
        this.fragment = fragment;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void onRefresh() {
        fragment.refreshLayout.setRefreshing(false);
        webView.post(new BackgroundTaskRunnable(new Triple(activity, webView, fragment), 6));
    }
}
