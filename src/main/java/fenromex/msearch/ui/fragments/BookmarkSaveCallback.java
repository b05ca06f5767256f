/*
 * Bookmark callback that saves the page as the user's own news feed and then reports the feed
 * choice and its source to analytics.
 */
package fenromex.msearch.ui.fragments;

import app.imagedownload.BookmarkCallback;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;

public final class BookmarkSaveCallback implements BookmarkCallback {
    public final String title;
    public final WidgetFragment fragment;
    public final String iconName;
    public final String url;
    public final boolean fromTizer;

    public BookmarkSaveCallback(WidgetFragment fragment, String str, String str2, String str3, boolean z) {
        this.fragment = fragment;
        this.iconName = str;
        this.title = str2;
        this.url = str3;
        this.fromTizer = z;
    }

    @Override
    public final void onResult(boolean z) {
        String str = this.iconName;
        String str2 = this.title;
        String str3 = this.url;
        // Besides the icon name, title and url from the constructor, the bookmark gets the fixed
        // id -777, an empty string and false.
        ActivitySettingsNewsFeed.saveOwnFeed(this.fragment.context, new Bookmark(-777, str, str2, str3, "", false));
        String str4 = this.fromTizer ? "tizer" : "widgets";
        // The source name is derived from the url, and the entry point is "tizer" when fromTizer
        // is set, else "widgets".
        ActivityAnalitics.reportNewsFeedSet(ChooseShareAppDialogFragment.resolveSourceName(str3), str4);
        ActivityAnalitics.reportZen(true);
    }
}
