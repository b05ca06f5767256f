/*
 * Handles two clicks on the bookmark-saving screen, chosen by the action code: 0 closes the
 * activity, and any other value flips the stored sort order, reloads the bookmark list and swaps
 * the sort icon to match.
 */
package app.handlers;

import android.view.View;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySaveBookmark;

public final class BookmarkSortClickListener implements View.OnClickListener {
    public final int action;
    final public ActivitySaveBookmark bookmarkActivity;

    public BookmarkSortClickListener(ActivitySaveBookmark activitySaveBookmark, int action) {
        this.action = action;
        this.bookmarkActivity = activitySaveBookmark;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                bookmarkActivity.finish();
                break;
            default:
                // The flag defaults to true when it is absent, so the first click stores false.
                // apply() writes to disk later, but the in-memory preferences already hold the new
                // value when the next two lines read it.
                bookmarkActivity.preferences.edit().putBoolean("save_bookmarks_desc", !bookmarkActivity.preferences.getBoolean("save_bookmarks_desc", true)).apply();
                bookmarkActivity.bookmarkFragment.reloadBookmarks();
                bookmarkActivity.sortIcon.setImageResource(bookmarkActivity.preferences.getBoolean("save_bookmarks_desc", true) ? R.drawable.sort_icon : R.drawable.sort_reverse_icon);
                break;
        }
    }
}
