package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ToastHelper;
import app.search.SearchEngineLoader;
import app.suggest.BookmarkAdapter2;

/**
 * Dialog button handler; only action 0 does anything, replacing the bookmark list with the
 * defaults from SearchEngineLoader. Any other action value is ignored.
 */
public final class DefaultBookmarksClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final androidx.preference.e_2 owner;

   public DefaultBookmarksClickListener(androidx.preference.e_2 owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch(this.action) {
      case 0: {
         androidx.preference.e_2 owner = this.owner;
         ((BookmarksFragment)owner.b).bookmarks.clear();
         BookmarksFragment fragment = (BookmarksFragment)owner.b;
         // The adapter is given the same new list object, so later changes to fragment.bookmarks
         // reach the list without binding it again.
         ArrayList list = fragment.bookmarks = SearchEngineLoader.loadBookmarks(fragment.h().getApplicationContext());
         BookmarkAdapter2 adapter = fragment.adapter;
         adapter.items = list;
         adapter.notifyDataSetChanged();
         ToastHelper.show(R.string.SVSRDefaultBookmarksConfirmationComplete, 0, fragment.h());
         return;
      }
      default:
      }
   }
}
