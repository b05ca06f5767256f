/*
 * Receives a boolean result and applies a reading-list change on the screen that requested it.
 * index chooses the screen: 0 forwards the item and flag to an ActivitySearchEngine toggle, 1 adds
 * or removes the item on an ActivitySearchResult with a toast, and other values do nothing.
 */
package scheduler;

import androidx.fragment.app.FragmentActivity;

import app.imagedownload.BookmarkCallback;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * The reading-list result callback: the fields are activity, mode and reading item.
 */
public final class ReadingListCallback implements BookmarkCallback {
    public final Object owner;
    public final int index;
    public final Object item;


    public ReadingListCallback(FragmentActivity activityWithSuggest, int pendingJobLoader, ReadingItem readingItem) {
        this.owner = activityWithSuggest;
        this.index = pendingJobLoader;
        this.item = readingItem;
    }

    @Override
    public final void onResult(boolean favicon) {
        FragmentActivity activity = (FragmentActivity) owner;
        ReadingItem readingItem = (ReadingItem) this.item;
        // A null owner makes the callback do nothing.
        if (activity != null) {
            int i3 = this.index;
            // Any exception, including a ClassCastException when index does not match the
            // activity's type, is caught and printed instead of reaching the caller.
            try {
                if (i3 == 0) {
                    ((ActivitySearchEngine) activity).toggleReadingItem(readingItem, false, favicon);
                } else if (i3 == 1) {
                    ActivitySearchResult activitySearchResult = (ActivitySearchResult) activity;
                    // Acts as a toggle: an item already listed is removed. Otherwise it is added
                    // only once the page has finished loading.
                    if (activitySearchResult.suggestItems.contains(readingItem)) {
                        activitySearchResult.readingListManager.removeItem(null, readingItem);
                        ToastHelper.showText(activitySearchResult, activitySearchResult.getString(R.string.WBVRemovedFromReadingListFader), 0);
                    } else if (activitySearchResult.pageFinished) {
                        // A true result swaps in the default favicon name, while a false result
                        // keeps whatever picture URL the item already has.
                        if (favicon) {
                            readingItem.setPictureURl("default_favicon.png");
                        }
                        activitySearchResult.readingListManager.insertItem(0, readingItem, true, true);
                        ToastHelper.showText(activitySearchResult, activitySearchResult.getString(R.string.WBVAddedToReadingListFader), 0);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
