/*
 * Runs the link menu action picked in BrowserLinkDialogFragment, chosen by item index. It uses the
 * URL captured when the dialog was created, plus the fragment's activity, clipboard, activityType
 * and browserFragment.
 */
package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import fenromex.msearch.R;

final class BrowserLinkDialogFragment$1 implements DialogInterface.OnClickListener{
	final BrowserLinkDialogFragment fragment;
	private final String url;

	BrowserLinkDialogFragment$1(BrowserLinkDialogFragment fragment, final String url) {
		this.fragment=fragment;
		this.url=url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// Indices follow the stringList order in onCreateDialog: 3 copies the title (mode 0), 4
		// adds to the reading list (mode 2) and 5 shares (mode 1).
		switch (item) {
			case 0:
				BrowserLinkDialogFragment.openUrl(url, true, fragment.activity);
				break;
			case 1:
				BrowserLinkDialogFragment.openUrl(url, false, fragment.activity);
				break;
			case 2:
				fragment.clipboard.copy("site_url", url);
				Toast.makeText(fragment.activity,
						R.string.PBURLHasBeenCopied,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				BrowserLinkDialogFragment.fetchPageTitle(url, 0,
						fragment.activity,
						fragment.clipboard, fragment.activityType);
				break;
			case 4:
				BrowserLinkDialogFragment.fetchPageTitle(url, 2,
						fragment.activity,
						fragment.clipboard, fragment.activityType);
				break;
			case 5:
				BrowserLinkDialogFragment.fetchPageTitle(url, 1,
						fragment.activity,
						fragment.clipboard, fragment.activityType);
				break;
			// Index 6 exists only when onCreateDialog added the download entry, which needs a
			// media extension and a browserFragment.
			case 6:
				// Rechecks the same conditions used to add the entry; if either fails, the user
				// sees LoadFileFail instead.
				if (fragment.browserFragment != null && !TextUtils.isEmpty(url)) {
					// tool to download data
					String mimeTypeData = null;
					// Maps the extension to a MIME type. The menu also offers the entry for .mkv,
					// which has no mapping here and so is passed with a null type.
					if (url.endsWith(".mp4")) {
						mimeTypeData = "video/mp4";
					} else if (url.endsWith(".mp3")) {
						mimeTypeData = "audio/mpeg";
					} else if (url.endsWith(".3gp")) {
						mimeTypeData = "video/3gpp";
					} else if (url.endsWith(".3g2")) {
						mimeTypeData = "video/3gpp2";
					} else if (url.endsWith(".avi")) {
						mimeTypeData = "video/x-msvideo";
					} else if (url.endsWith(".flv")) {
						mimeTypeData = "video/x-flv";
					}
					// скачиваем, даже если тип не определён
					fragment.browserFragment.downloadHelper.download(
							url, null,
							mimeTypeData, fragment.browserFragment.webView);
				} else {
					Toast.makeText(fragment.getActivity(), R.string.LoadFileFail, Toast.LENGTH_SHORT).show();
				}
		}
	}
}
