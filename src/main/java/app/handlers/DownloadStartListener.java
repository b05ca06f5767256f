/*
 * Forwards every WebView download request to the result activity's download helper, along with
 * that activity's WebView.
 */
package app.handlers;

import android.webkit.DownloadListener;

import fenromex.msearch.ui.activity.ActivitySearchResult;

public final class DownloadStartListener implements DownloadListener {

    public final ActivitySearchResult activity;

    public DownloadStartListener(ActivitySearchResult act) {
        activity = act;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The user agent is dropped, and an empty string fills the helper's fifth argument.
        activity.downloadHelper.onDownloadRequested(url, contentDisposition, mimetype, activity.webView, "", contentLength);
    }
}
