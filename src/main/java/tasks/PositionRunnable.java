package tasks;

import fenromex.msearch.ui.fragments.BookmarksFragment;

/**
 * Posted to the bookmark list once it is laid out (mode 5): scrolls so that the row at position
 * (the first hidden bookmark, or the bookmark that was being edited) is in view.
 */
public final class PositionRunnable implements Runnable {
    public final int position;
    public final int mode;
    public final BookmarksFragment fragment;

    public PositionRunnable(int position, int mode, BookmarksFragment fragment) {
        this.position = position;
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.listView != null) {
            fragment.listView.smoothScrollToPosition(position);
        }
    }
}
