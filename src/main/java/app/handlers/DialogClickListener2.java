/*
 * Routes dialog clicks to one of three behaviours chosen by the action code, casting the stored
 * target and payload to the types that branch expects. Action 0 copies a text payload to the
 * clipboard for the search result screen. Action 1 serves the link menu, where the tapped item
 * index picks opening, copying, one of three page-title fetch modes, or a download. Any other
 * action sends the user home and posts a delayed task that carries a bookmark. A target or payload
 * of the wrong type for its action throws ClassCastException at the cast.
 */
package app.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.fragments.AddBookmarkDialogFragment;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.util.helpers.ToastHelper;
import app.dispatch.TaskRunnable;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick and so also fixes what types activity and params must hold.
     */
    public final int action;
    /**
     * Declared as Object and Comparable so one class can serve every branch; onClick casts them
     * per action: String for actions 0 and 1, Bookmark for all others.
     */
    public final Object activity;
    public final Comparable params;

    public DialogClickListener2(Object target, Comparable params, int i) {
        this.action = i;
        this.activity = target;
        this.params = params;
    }

    @Override
    final public void onClick(DialogInterface dialog, int id) {
        switch (action) {
            case 0:
                // Action 0 is the positive button of the params dialog built by
                // ResultLongClickListener, and params is that dialog's text.
                ActivitySearchResult activity = (ActivitySearchResult) this.activity;
                String params1 = (String) params;
                ClipboardManager clipboard = (ClipboardManager) activity.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // "params" is only the clip's label; the copied text is params1.
                ClipData clip = ClipData.newPlainText("params", params1);
                clipboard.setPrimaryClip(clip);
                break;
            case 1:
                LinkMenuFragment linkMenuFragment = (LinkMenuFragment) this.activity;
                String url = (String) params;
                // id is the index of the tapped list item, so these cases follow the order of the
                // menu entries; any index above 6 does nothing.
                switch (id) {
                    case 0:
                        LinkMenuFragment.showLinkMenu(url, true, linkMenuFragment.activity);
                        break;
                    case 1:
                        LinkMenuFragment.showLinkMenu(url, false, linkMenuFragment.activity);
                        break;
                    case 2:
                        linkMenuFragment.actionHelper.setClipboardText("site_url", url);
                        ToastHelper.showToastRes(R.string.PBURLHasBeenCopied, Toast.LENGTH_SHORT, linkMenuFragment.activity);
                        break;
                    case 3:
                        // Items 3, 4 and 5 all call fetchPageTitle and differ only in the mode
                        // argument, which runs 0, 2, 1 rather than in entry order.
                        LinkMenuFragment.fetchPageTitle(url, 0, linkMenuFragment.activity, linkMenuFragment.actionHelper, linkMenuFragment.activityType);
                        break;
                    case 4:
                        LinkMenuFragment.fetchPageTitle(url, 2, linkMenuFragment.activity, linkMenuFragment.actionHelper, linkMenuFragment.activityType);
                        break;
                    case 5:
                        LinkMenuFragment.fetchPageTitle(url, 1, linkMenuFragment.activity, linkMenuFragment.actionHelper, linkMenuFragment.activityType);
                        break;
                    case 6:
                        // A download needs both a web fragment and a non-empty URL; otherwise a
                        // load-failure toast is shown.
                        if (linkMenuFragment.webFragment != null && !TextUtils.isEmpty(url)) {
                            String mimeType = null;
                            // The MIME type comes from the URL's ending alone: ".../clip.mp4" gets
                            // video/mp4, while ".../clip.mp4?x=1" matches no ending and keeps a
                            // null type.
                            if (url.endsWith(".mp4")) {
                                mimeType = "video/mp4";
                            } else if (url.endsWith(".mp3")) {
                                mimeType = "audio/mpeg";
                            } else if (url.endsWith(".3gp")) {
                                mimeType = "video/3gpp";
                            } else if (url.endsWith(".3g2")) {
                                mimeType = "video/3gpp2";
                            } else if (url.endsWith(".avi")) {
                                mimeType = "video/x-msvideo";
                            } else if (url.endsWith(".flv")) {
                                mimeType = "video/x-flv";
                            }
                            linkMenuFragment.webFragment.contextMenuHelper.onDownloadRequested(url, null, mimeType, linkMenuFragment.webFragment.webView, "", 0L);
                        } else {
                            ToastHelper.showToastRes(R.string.LoadFileFail, Toast.LENGTH_SHORT, linkMenuFragment.getActivity());
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                // The default action comes from the add-bookmark dialog; params carries the
                // Bookmark that is handed to the delayed task.
                AddBookmarkDialogFragment fragment = (AddBookmarkDialogFragment) this.activity;
                Bookmark bookmark = (Bookmark) this.params;
                FragmentActivity context = fragment.getActivity();
                Uri uri = (Uri) fragment.getArguments().getParcelable("uri");
                // The application context is taken here so the delayed task holds it rather than
                // the activity.
                Context appContext = context.getApplicationContext();
                WidgetFragment.goToHome(context, uri, false);
                // new Handler() binds to the current thread's looper, which the UI thread has; the
                // task runs 600 ms after goToHome.
                new Handler().postDelayed(new TaskRunnable(21, bookmark, appContext), 600);
                break;
        }
    }
}
