/*
 * Handles a dialog button press for RestoreDefaultsClickListener: with action 0 it replaces the
 * bookmarks fragment's list with the default set and refreshes the adapter, and any other action
 * does nothing.
 */
package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ToastHelper;
import app.search.SearchEngineLoader;
import app.suggest.BookmarkAdapter2;
import app.handlers.RestoreDefaultsClickListener;

public final class DefaultBookmarksClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final RestoreDefaultsClickListener owner;

   public DefaultBookmarksClickListener(RestoreDefaultsClickListener owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch(this.action) {
      case 0: {
         // The old list is cleared before the new one is loaded, and the adapter holds that same
         // list object until items is pointed at the new list. No placeholder entry is inserted
         // into the reloaded list.
         RestoreDefaultsClickListener owner = this.owner;
         ((BookmarksFragment)owner.target).bookmarks.clear();
         BookmarksFragment fragment = (BookmarksFragment)owner.target;
         ArrayList list = fragment.bookmarks = SearchEngineLoader.loadBookmarks(fragment.getActivity().getApplicationContext());
         BookmarkAdapter2 adapter = fragment.adapter;
         adapter.items = list;
         adapter.notifyDataSetChanged();
         ToastHelper.show(R.string.SVSRDefaultBookmarksConfirmationComplete, 0, fragment.getActivity());
         return;
      }
      default:
      }
   }
}
