/*
 * Takes the favicon path found for a widget link and hands it on through WidgetFragment. It passes
 * the icon, title, URL and fromTizer flag to a BookmarkSaveCallback set on a ContextTask, then
 * refreshes the home screen for the same Uri.
 */
package fenromex.msearch.ui.fragments;

import android.net.Uri;

import app.imagedownload.ContextTask;
import app.network.SuggestCallback;
import fenromex.msearch.util.helpers.StringUtils;

public final class FaviconCallback implements SuggestCallback {
    public final Uri uri;
    public final boolean fromTizer;
    public final WidgetFragment fragment;
    public final String url;

    public FaviconCallback(WidgetFragment fragment, Uri uri, String str, boolean z) {
        this.fragment = fragment;
        this.uri = uri;
        this.url = str;
        this.fromTizer = z;
    }

    @Override
    public final void onResult(String iconPath) {
        String url = this.url;
        boolean fromTizer = this.fromTizer;
        WidgetFragment fragment = this.fragment;
        // An empty path means no icon was found, so the bundled default favicon is used.
        String iconName = iconPath.equals("") ? "default_favicon.png" : iconPath;
        Uri uri = this.uri;
        String queryParameter = uri.getQueryParameter("title");
        // For a Uri ending in ?title=News the title is News; a missing or empty title becomes
        // custom.
        String title = StringUtils.isEmpty(queryParameter) ? "custom" : queryParameter;
        fragment.markWidgetNewsFeed(uri);
        new ContextTask(fragment.context, iconName).loader = new BookmarkSaveCallback(fragment, iconName, title, url, fromTizer);
        fragment.refreshHomeScreen(uri);
    }
}
