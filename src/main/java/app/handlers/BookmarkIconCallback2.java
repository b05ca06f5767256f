/*
 * Receives an icon URL for a reading item and hands the item and icon to editReadingItemBookmark
 * when newTab is set, or to saveReadingItemAsBookmark otherwise. Kind 0 is the first attempt: a
 * blank URL starts a FaviconLoader for the current tab's origin URL, whose callback is a kind 1
 * copy of this object. Kind 1 is the fallback. It replaces a blank URL with the reading item's own
 * picture URL if the current tab has a favicon, or with the default favicon name.
 */
package app.handlers;

import app.network.FaviconLoader;
import app.network.SuggestCallback;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.StringUtils;

public final class BookmarkIconCallback2 implements SuggestCallback {
    public final AddBookmarkTask holder;
    public final int kind;
    public final boolean newTab;
    public final ReadingItem readingItem;

    public BookmarkIconCallback2(AddBookmarkTask addBookmarkTask, ReadingItem readingItem2, boolean z, int i) {
        kind = i;
        holder = addBookmarkTask;
        readingItem = readingItem2;
        newTab = z;
    }

    @Override
    public final void onResult(String s) {
        switch (kind) {
            case 0:
                AddBookmarkTask task = holder;
                String iconUrl = s;
                task.getClass();
                if (StringUtils.isBlank(iconUrl)) {
                    // The second lookup carries the same item and newTab flag, so it ends in the
                    // same save branch. Because a kind 1 callback never starts another lookup, the
                    // chain stops after two tries.
                    new FaviconLoader(((SearchLongClickListener) task.host.delegate).engine.currentTab.originUrl, "get_page_icon").callback = new BookmarkIconCallback2(task, readingItem, newTab, 1);
                    return;
                } else if (newTab) {
                    ActivitySearchEngine.editReadingItemBookmark(((SearchLongClickListener) task.host.delegate).engine, readingItem, iconUrl);
                    return;
                } else {
                    ActivitySearchEngine.saveReadingItemAsBookmark(((SearchLongClickListener) task.host.delegate).engine, readingItem, iconUrl);
                    return;
                }
            default:
                AddBookmarkTask task2 = holder;
                String iconUrl2 = s;
                task2.getClass();
                if (StringUtils.isBlank(iconUrl2)) {
                    // Even a blank icon still ends in a save here, and "default_favicon.png" is
                    // the name HistoryAdapter draws as the bundled icon.
                    if (((SearchLongClickListener) task2.host.delegate).engine.currentTab.hasFavicon) {
                        iconUrl2 = readingItem.getPictureURl();
                    } else {
                        iconUrl2 = "default_favicon.png";
                    }
                }
                if (newTab) {
                    ActivitySearchEngine.editReadingItemBookmark(((SearchLongClickListener) task2.host.delegate).engine, readingItem, iconUrl2);
                    return;
                } else {
                    ActivitySearchEngine.saveReadingItemAsBookmark(((SearchLongClickListener) task2.host.delegate).engine, readingItem, iconUrl2);
                    return;
                }
        }
    }
}
