package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;

/**
 * Tap on a row of the editable bookmark list (mode 4): the bookmark opens in the editor. The
 * "not active" separator row and the restore button below the list do nothing.
 */
public final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    public final BookmarksFragment fragment;
    public final int mode;

    public BookmarkItemClickListener(BookmarksFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= fragment.bookmarks.size()) {
            return;
        }
        Bookmark bookmark = (Bookmark) fragment.bookmarks.get(position);
        if (bookmark.getId() == -100) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), ActivityChangeBookmark.class);
        intent.putExtra("reading_item", bookmark);
        fragment.startActivity(intent);
    }
}
