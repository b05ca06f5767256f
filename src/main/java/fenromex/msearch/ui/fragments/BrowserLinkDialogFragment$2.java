/*
 * TitleFetchTask callback that carries the request's URL, mode and host references, and performs
 * the chosen action once the page title arrives. Mode 0 copies the title and mode 1 hands a
 * reading item to VideoIntents. Mode 2 builds a categorised ReadingItem and starts
 * ReadingCategoryTask, whose result goes to BrowserLinkDialogFragment$2$1 with this object as its
 * source of activity and activityType.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import util.ClipboardHelper;
import util.HostHelper;
import util.ReadingCategoryTask;
import util.TitleCallback;
import util.VideoIntents;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;

final class BrowserLinkDialogFragment$2 implements TitleCallback{
	final String url;
	final int mode;
	/**
	 * Application context used for the toast.
	 */
	final Context context;
	final FragmentActivity activity;
	final ClipboardHelper clipboard;
	final int activityType;
	BrowserLinkDialogFragment$2(String url,
								int mode,
								ClipboardHelper clipboard,
								Context context,
								FragmentActivity activity,
								int activityType) {

		this.url=url;
		this.mode=mode;
		this.clipboard=clipboard;
		this.context=context;
		this.activity=activity;
		this.activityType=activityType;
	}
	@Override
	public final void onTitleFetched(String title) {
		// An empty title falls back to the URL, so copied text and reading items always carry a
		// label.
		if (title.equals("")) {
			title = url;
		}
		switch (mode) {
			case 0:
				// Copies the title text under the site_title label.
				clipboard.copy("site_title", title);
				Toast.makeText(context,
						R.string.PBURLAndTitleHaveBeenCopied,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (activity != null) {
					new VideoIntents(activity).addToReadingList(
							new ReadingItem(title, url, ""), false);
				}
				break;
			case 2:
				final ReadingCategoryTask readingCategoryTask = new ReadingCategoryTask();
				Uri uri = Uri.parse(url);
				String host = uri.getAuthority();
				final ReadingItem readingItem = new ReadingItem(title,
						url, HostHelper.getCategory(host));
				readingCategoryTask.callback = new BrowserLinkDialogFragment$2$1(this, readingItem);
				// activity is dereferenced here without the null check used in mode 1, so mode 2
				// requires a live activity.
				readingCategoryTask.execute(readingItem.favicon,
						activity.getApplicationContext());
				break;
		}
	}
}
