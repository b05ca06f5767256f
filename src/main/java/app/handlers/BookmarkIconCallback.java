/*
 * Receives a string through SuggestCallback.onResult and applies it to an ActivityChangeBookmark,
 * with the mode fixed at construction choosing what happens. Mode 0 passes the string to
 * applyTitle. Any other mode acts only while the activity's autoFocus flag is set. It stores the
 * string as the bookmark icon, adds the bookmark to the activity's list and asks the shared
 * MultiTypeAdapter to update it at a computed position. It then dismisses the loading dialog and
 * finishes the activity.
 */
package app.handlers;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.database.MultiTypeAdapter;
import app.network.SuggestCallback;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.util.helpers.StringUtils;

public final class BookmarkIconCallback implements SuggestCallback {
    /**
     * Only 0 selects the title path; every other value takes the icon path.
     */
    public final int mode;
    public final ActivityChangeBookmark bookmarkActivity;

    public BookmarkIconCallback(ActivityChangeBookmark bookmarkActivity, int mode) {
        this.mode = mode;
        this.bookmarkActivity = bookmarkActivity;
    }

    @Override
    public final void onResult(String url) {
        switch (mode) {
            case 0:
                bookmarkActivity.applyTitle(url);
                return;
            default:
                ActivityChangeBookmark activity = bookmarkActivity;
                if (activity.autoFocus) {
                    // An empty result is replaced with a bundled file name, so setIcon and
                    // loadIcon always receive a name.
                    if (StringUtils.isEmpty(url)) url = "default_favicon.png";

                    activity.bookmark.setIcon(url);
                    activity.loadIcon(url);
                    // The add must come before getPosition, because indexOf only finds the
                    // bookmark once it is in the list.
                    activity.bookmarks.add(activity.bookmark);

                    activity.bookmarkList.startLoading();
                    MultiTypeAdapter.getInstance().updateBookmarks(activity.bookmark, 4,
                            getPosition(activity));
                    // The lookup may return null or a fragment that is not a dialog; the
                    // instanceof check skips dismiss in both cases, and finish still runs.
                    Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentLoading");
                    if (dialogFragment instanceof DialogFragment) {
                        ((DialogFragment) dialogFragment).dismiss();
                    }
                    activity.finish();
                }
                return;
        }
    }

    // A hidden anchor bookmark shifts the target position by one.
    private static int getPosition(ActivityChangeBookmark activity) {
        // indexOf returns the first matching entry, for example 2, which a hidden bookmark turns
        // into 3.
        int position = activity.bookmarks.indexOf(activity.bookmark);
        if (activity.bookmark.isHidden()) {
            position++;
        }
        return position;
    }
}
