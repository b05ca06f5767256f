/*
 * Receives the result of ReadingCategoryTask for a reading item built from a fetched title, and
 * updates the host activity's reading list according to activityType. With 0 it delegates to
 * ActivitySearchEngine.addToReadingList; with 1 it toggles the item in ActivitySearchResult's
 * reading adapter. Exceptions, including a failed cast when activityType does not match the host
 * class, are caught and printed.
 */
package fenromex.msearch.ui.fragments;

import android.widget.Toast;

import util.ResultCallback;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;

final class BrowserLinkDialogFragment$2$1 implements ResultCallback{
	final BrowserLinkDialogFragment$2 titleCallback;
	private final ReadingItem readingItem;
	BrowserLinkDialogFragment$2$1(BrowserLinkDialogFragment$2 titleCallback, ReadingItem readingItem) {

		this.titleCallback=titleCallback;
		this.readingItem=readingItem;
	}
	@Override
	public final void onResult(boolean defIco) {
		try {
			if (titleCallback.activity != null) {
				if (titleCallback.activityType == 0) {
					((ActivitySearchEngine) titleCallback.activity)
							.addToReadingList(readingItem, false,
									defIco);
				} else if (titleCallback.activityType == 1) {
					ActivitySearchResult activitySearchResult = ((ActivitySearchResult) titleCallback.activity);
					ReadingItem delItem = readingItem;
					// contains relies on ReadingItem.equals. An item already present is removed,
					// so repeating the action toggles it.
					if (activitySearchResult.readingItems
							.contains(delItem)) {
						activitySearchResult.readingAdapter
								.remove(delItem);
						Toast.makeText(
								activitySearchResult,
								R.string.WBVRemovedFromReadingListFader,
								Toast.LENGTH_SHORT)
								.show();
					} else if (activitySearchResult.readingListLoaded) {
						// если не удалось получить иконку - ставим дефалную
						if (defIco) {
							readingItem.favicon = "default_favicon.png";
						}
						// Inserted at position 0 only once the list has loaded; otherwise nothing
						// is added and no toast shows.
						activitySearchResult.readingAdapter.add(0,
								readingItem, true);
						Toast.makeText(
								activitySearchResult,
								R.string.WBVAddedToReadingListFader,
								Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
