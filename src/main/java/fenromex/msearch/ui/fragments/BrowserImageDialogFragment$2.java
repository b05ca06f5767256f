/*
 * Handles taps on the image menu list by mapping each position to the entry added at the same
 * index in BrowserImageDialogFragment.onCreateDialog. It calls the fragment's shared helpers with
 * its imageUrl, fileName and contexts.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import util.ClipboardHelper;
import util.VideoIntents;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;

final class BrowserImageDialogFragment$2 implements AdapterView.OnItemClickListener{
	final BrowserImageDialogFragment fragment;

	BrowserImageDialogFragment$2(BrowserImageDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions must stay in step with the order of stringList; reordering the entries there
		// changes which action runs.
		switch (position) {
			case 0:
				BrowserLinkDialogFragment.openUrl(fragment.imageUrl, true,
						fragment.activity);
				fragment.dismissDialog();
				break;
			case 1:
				ClipboardHelper clipboard = new ClipboardHelper(
						fragment.activity.getApplicationContext());
				clipboard.copy("picture_url", fragment.imageUrl);
				Toast.makeText(fragment.activity, R.string.PBURLHasBeenCopied,
						Toast.LENGTH_SHORT).show();
				fragment.dismissDialog();
				break;
			case 2:
				new VideoIntents(fragment.activity).addToReadingList(
						new ReadingItem(fragment.fileName, fragment.imageUrl, ""), false);
				fragment.dismissDialog();
				break;
			case 3:
				fragment.shareImage();
				fragment.dismissDialog();
				break;
			// Save and wallpaper leave the dialog open, and applyPendingAction closes it instead.
			case 4:
				fragment.requestSave();
				break;
			case 5:
				fragment.requestWallpaper();
				break;
			// Downloads with changeBack false, which is mode 2.
			case 6:
				BrowserImageAbstract.downloadImage(fragment.appContext2,
						fragment.imageUrl, false);
				fragment.dismissDialog();
		}
	}
}
