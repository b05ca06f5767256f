package fenromex.msearch.ui.fragments;

import android.webkit.DownloadListener;

import app.handlers.StorageGrantedTask;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

public final class DownloadStartListener implements DownloadListener {
    public final WebViewRequestFilter requestFilter;

    public DownloadStartListener(WebViewRequestFilter requestFilter) {
        this.requestFilter = requestFilter;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        WebViewRequestFilter requestFilter = this.requestFilter;
        if (url.startsWith("blob:")) {
            // blob: URLs are kept and the download goes through the activity
            requestFilter.pendingUrl = url;
            // The cast throws ClassCastException if the filter's host is not an
            // ActivityWithSuggest.
            ActivityWithAnimation activity = (ActivityWithSuggest) requestFilter.getActivity();
            activity.requestStoragePermission(27, new StorageGrantedTask(requestFilter, 1));
        } else {
            // Other urls download straight away; the title of the page that led to a download site
            // names the file.
            requestFilter.contextMenuHelper.onDownloadRequested(url, contentDisposition, mimeType, requestFilter.webView, requestFilter.downloadPageTitle, contentLength);
        }
    }
}
