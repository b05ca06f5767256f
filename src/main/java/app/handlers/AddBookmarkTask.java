package app.handlers;

import app.database.MultiTypeAdapter;
import app.network.FaviconLoader;
import app.tasks.ResultRunnable;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * Добавляет страницу в закладки; если она уже есть, показывает сообщение об ошибке.
 * Иначе сначала загружается иконка страницы.
 */
public final class AddBookmarkTask extends ResultRunnable {
    public final MultiTypeAdapter host;
    public final boolean openAfterAdd;

    public AddBookmarkTask(MultiTypeAdapter host, boolean openAfterAdd) {
        super(1);
        this.host = host;
        this.openAfterAdd = openAfterAdd;
    }

    @Override
    public final void run() {
        // The adapter's delegate must be a SearchLongClickListener, or this cast fails.
        SearchLongClickListener holder = (SearchLongClickListener) host.delegate;
        // result must be the page URL as a String. A URL already in the reading list only gets the
        // failure toast and is not added again by this task.
        if (holder.engine.readingItems.contains(holder.engine.createReadingItem((String) result))) {
            ToastHelper.showToast(R.string.WBVAddedToBookmarksFaderFail, 0, holder.engine);
        } else {
            ReadingItem readingItem = holder.engine.createReadingItem((String) result);
            // The reading item is built now, but it is handed to the icon callback with
            // openAfterAdd once the favicon for the current tab's URL is requested.
            new FaviconLoader(holder.engine.currentTab.webView.getUrl(), "get_page_icon").callback = new BookmarkIconCallback2(this, readingItem, openAfterAdd, 0);
        }
    }
}
