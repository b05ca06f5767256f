/*
 * Receives a fetched page title through SuggestCallback.onResult and acts on it for one URL
 * according to mode: copying title and URL to the clipboard, sharing to other apps, or building a
 * reading-list item. An empty result is replaced by the URL itself, so every mode has a title to
 * work with.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.network.SuggestCallback;
import app.ui.MultiAdapter;
import app.imagedownload.ContextTask;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;
import scheduler.ReadingListCallback;

public final class ShareResultHandler implements SuggestCallback {
    public final String url;
    public final int mode; // 0 - copy title, 1 - share, 2 - add to reading list
    public final MultiAdapter clipboardHelper;
    public final Context context;
    public final FragmentActivity activity;
    /**
     * Used only in mode 2, where it is passed to the ReadingListCallback.
     */
    public final int requestCode;

    public ShareResultHandler(String url, int mode, MultiAdapter clipboardHelper, Context context, FragmentActivity activity, int requestCode) {
        this.url = url;
        this.mode = mode;
        this.clipboardHelper = clipboardHelper;
        this.context = context;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResult(String result) {
        String title = result.equals("") ? url : result;
        switch (mode) {
            // Modes other than 0, 1 and 2 do nothing.
            default:
                break;
            case 0:
                // The title and then the URL are copied, one per line; a title that fell back to
                // the URL gives the URL once.
                if (!title.equals(url)) {
                    title = title + "\n" + url;
                }
                clipboardHelper.setClipboardText("site_title", title);
                ToastHelper.showTextToast(this.context, this.context.getString(R.string.PBURLAndTitleHaveBeenCopied),
                        Toast.LENGTH_SHORT);
                break;
            case 1:
                // Sharing is skipped when no activity was supplied; the copy mode uses only the
                // context.
                if (activity != null) {
                    ReadingItem readingProvider = new ReadingItem(title, url, "");
                    IntentHelper shareHelper = new IntentHelper(activity);
                    shareHelper.shareReadingItemToApps(readingProvider, false);
                }
                break;
            case 2:
                // The reading item's brief is the site name derived from the URL's authority, and
                // its picture URL goes to a ContextTask whose loader is a ReadingListCallback
                // carrying the request code.
                String brief = StringUtils.getSiteName(Uri.parse(url).getAuthority());
                ReadingItem readingItem = new ReadingItem(title, url, brief);
                String urlString = readingItem.getPictureURl();
                Context appContext = activity.getApplicationContext();
                ContextTask task = new ContextTask(appContext, urlString);
                task.loader = new ReadingListCallback(activity, requestCode, readingItem);
                break;
        }
    }
}
