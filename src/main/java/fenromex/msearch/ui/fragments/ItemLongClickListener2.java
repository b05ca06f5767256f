/*
 * One long-click handler serves two lists, and kind chooses what the adapter and payload are cast
 * to: 0 means a bookmarks adapter and a Bookmark, any other value an extension adapter and an
 * Extension. For a bookmark it opens the edit screen for a result and cancels the owner's pending
 * long-press runnable. For an extension it shows the remove dialog unless one is already attached
 * or the activity is gone. Both branches return true, which consumes the long click so no plain
 * click follows on release.
 */
package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import gesture.RecyclerTouchListener;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import app.suggest.ExtensionAdapter;

public final class ItemLongClickListener2 implements View.OnLongClickListener {
    /**
     * Must agree with the objects given in target and payload, or the casts in onLongClick throw
     * ClassCastException.
     */
    public final int kind;
    public final RecyclerView.Adapter target;
    public final Parcelable payload;

    public ItemLongClickListener2(RecyclerView.Adapter target, Parcelable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final boolean onLongClick(View view) {
        int kind = this.kind;
        Parcelable payload = this.payload;
        RecyclerView.Adapter target = this.target;
        switch (kind) {
            case 0:
                final BookmarksAdapter adapter = (BookmarksAdapter) target;
                final Bookmark bookmark = (Bookmark) payload;
                // the bookmark with id -300 cannot be edited
                boolean isEditable = bookmark.getId() != -300;

                final SearchBookmarksFragment owner = adapter.owner;
                if (isEditable) {
                    Intent intent = new Intent(owner.getActivity(), ActivityChangeBookmark.class);
                    intent.putExtra("reading_item", bookmark);
                    intent.putExtra("extra_edit_bookmark_from_main", true);
                    owner.getActivity().startActivityForResult(intent, 1);
                }
                // Runs for fixed and editable bookmarks alike, so the touch listener's own delayed
                // long-press action is dropped in both cases.
                RecyclerTouchListener listener = owner.bookmarkDecoration;
                listener.handler.removeCallbacks(listener.pendingLongPress);
                return true;
            default:
                final ExtensionAdapter adapter1 = (ExtensionAdapter) target;
                final Extension extension = (Extension) payload;
                int defaultValue = RemoveExtensionDialogFragment.DEFAULT_VALUE;
                final FragmentActivity activity = adapter1.activity;

                if (activity != null && !activity.isFinishing()) {
                    // The tag check keeps repeated long clicks from stacking several remove
                    // dialogs.
                    if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentRemoveExtension") == null) {
                        RemoveExtensionDialogFragment dialog = new RemoveExtensionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extension_info", extension);
                        dialog.setArguments(bundle);
                        dialog.show(activity.getSupportFragmentManager(), "DialogFragmentRemoveExtension");
                    }
                }
                return true;
        }
    }
}
