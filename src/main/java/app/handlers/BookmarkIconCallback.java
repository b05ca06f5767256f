package app.handlers;

import app.database.MultiTypeAdapter;
import app.network.SuggestCallback;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Mode 0 applies the received string as the title. Any other mode completes a pending save with
 * the loaded icon.
 */
public final class BookmarkIconCallback implements SuggestCallback {
    public final int mode;
    public final ActivityChangeBookmark bookmarkActivity;

    public BookmarkIconCallback(ActivityChangeBookmark bookmarkActivity, int mode) {
        this.mode = mode;
        this.bookmarkActivity = bookmarkActivity;
    }

    @Override
    public final void onIconLoaded(String url) {
        switch (mode) {
            case 0:
                bookmarkActivity.applyTitle(url);
                return;
            default:
                ActivityChangeBookmark activity = bookmarkActivity;
                // Acts only while a save is in progress. Otherwise the loaded icon is dropped.
                if (activity.isSaving) {
                    // An empty URL falls back to the bundled default icon, so the saved bookmark
                    // never has an empty icon.
                    if (StringUtils.isEmpty(url)) url = "default_favicon.png";

                    activity.editedBookmark.setIcon(url);
                    activity.loadIcon(url);
                    activity.bookmarks.add(activity.editedBookmark);

                    activity.bookmarkManager.saveChanges();
                    MultiTypeAdapter.getInstance().updateBookmarks(activity.editedBookmark, 4,
                            getPosition(activity));
                    androidx.fragment.app.t_2 dialogFragment = activity.y().D("DialogFragmentLoading");
                    if (dialogFragment instanceof androidx.fragment.app.o_2) {
                        ((androidx.fragment.app.o_2) dialogFragment).e0(false, false);
                    }
                    activity.finish();
                }
                return;
        }
    }

    // A hidden anchor bookmark shifts the target position by one.
    private static int getPosition(ActivityChangeBookmark activity) {
        // indexOf gives -1 when the anchor is absent, so a hidden, missing anchor yields position
        // 0.
        int position = activity.bookmarks.indexOf(activity.anchorBookmark);
        if (activity.anchorBookmark.isHidden()) {
            position++;
        }
        return position;
    }
}
