/*
 * Shows the stored bookmarks in a list, lets the user edit them, and writes the list back when the
 * fragment pauses. onCreateView loads and sorts the bookmarks, inserts a placeholder entry before
 * the first hidden one, saves a snapshot of the list, and binds an adapter that shares the same
 * list object. While the fragment lives it is registered as a listener on the MultiAdapter and
 * MultiTypeAdapter singletons, and onDestroy unregisters it. onPause copies the list, minus the
 * placeholder, into BookmarkManager and asks SyncManager to sync only if the list differs from the
 * snapshot.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;

import database.DatabaseListener;
import app.database.MultiTypeAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.view.dynamicListView.DynamicListView;
import fenromex.msearch.util.helpers.BookmarkManager;
import app.suggest.BookmarkAdapter2;
import sync.SyncManager;
import app.ui.ChangeListener;
import app.ui.MultiAdapter;
import tasks.PositionRunnable;
import app.handlers.RestoreDefaultsClickListener;
import androidx.fragment.app.Fragment;

public class BookmarksFragment extends Fragment implements ChangeListener, DatabaseListener {
   public BookmarkAdapter2 adapter;
   public ActivityBookmarks activity;
   /**
    * Live list shown by the adapter; it holds the placeholder entry as well as real bookmarks, so
    * code reading it must allow for emptyBookmark.
    */
   public ArrayList bookmarks;
   public Context context;
   /**
    * Placeholder with id -100 inserted before the first hidden bookmark; it is passed to the
    * adapter and removed again before saving.
    */
   public Bookmark emptyBookmark;
   public MultiTypeAdapter multiTypeAdapter;
   public boolean editMode = false;
   public DynamicListView listView;
   /**
    * Snapshot taken after the placeholder is inserted, so both lists compared in onPause contain
    * it.
    */
   public ArrayList initialBookmarks;
   public boolean openInCurrentBrowser;
   public BookmarkManager bookmarkStore;
   public Button restoreButton;

   public BookmarksFragment() {
      this.initialBookmarks = new ArrayList();
      this.openInCurrentBrowser = false;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_speed_link, (ViewGroup)null);
      this.restoreButton = (Button)inflater.inflate(R.layout.restore_button, (ViewGroup)null);
      ((ArrayList)MultiAdapter.getInstance().listeners).add(this);
      MultiTypeAdapter typeAdapter = MultiTypeAdapter.getInstance();
      this.multiTypeAdapter = typeAdapter;
      ((ArrayList)typeAdapter.listeners).add(this);
      this.listView = (DynamicListView)view.findViewById(R.id.lvSpeedLink);
      this.listView.addFooterView(this.restoreButton);
      ActivityBookmarks bookmarksActivity = (ActivityBookmarks)this.getActivity();
      this.activity = bookmarksActivity;
      this.context = bookmarksActivity.getApplicationContext();
      // Arguments are optional; without them the open_cur_browser flag defaults to false.
      Bundle arguments = this.getArguments();
      boolean openCurrent;
      if (arguments != null) {
         openCurrent = arguments.getBoolean("open_cur_browser");
      } else {
         openCurrent = false;
      }

      this.openInCurrentBrowser = openCurrent;
      this.bookmarkStore = BookmarkManager.getInstance(this.context);
      this.bookmarks = new ArrayList();
      this.bookmarks.addAll(this.bookmarkStore.getBookmarks(this.context));
      // Sorting uses Bookmark's natural ordering and must happen before the hidden-index lookup,
      // since the placeholder position is computed on the sorted list.
      Collections.sort(this.bookmarks);
      this.emptyBookmark = new Bookmark(-100, "not_active", "not_active", "not_active", "not_active", false);
      // Example: with four sorted bookmarks whose third is the first hidden one, position is 2 and
      // the placeholder becomes the new item at index 2; -1 means none is hidden and no
      // placeholder is added.
      int position = BookmarkManager.indexOfFirstHidden(this.bookmarks);
      if (position != -1) {
         ArrayList list = this.bookmarks;
         list.add(BookmarkManager.indexOfFirstHidden(list), this.emptyBookmark);
         // The scroll is posted to the list so it runs after layout, and only when the activity's
         // firstNotActive flag is set.
         if (this.activity.firstNotActive) {
            View listView = this.listView;
            if (listView != null) {
               listView.post(new PositionRunnable(position, 5, this));
            }
         }
      }

      ArrayList copies = new ArrayList(this.bookmarks.size());
      for (Bookmark bookmark : (ArrayList<Bookmark>) this.bookmarks) {
         copies.add(new Bookmark(bookmark));
      }

      this.initialBookmarks = copies;
      // If the activity holds a bookmark being edited, the list scrolls to it; indexOf uses
      // Bookmark.equals, and a missing entry gives -1 and no scroll, while a match may post a
      // second scroll after the one above.
      Bookmark editedBookmark = this.activity.bookmarkEdit;
      if (editedBookmark != null) {
         position = this.bookmarks.indexOf(editedBookmark);
         if (position != -1) {
            View listView = this.listView;
            if (listView != null) {
               listView.post(new PositionRunnable(position, 5, this));
            }
         }
      }

      this.restoreButton.setOnClickListener(new RestoreDefaultsClickListener(this, 13));
      this.adapter = new BookmarkAdapter2(this.getActivity(), this.bookmarks, this.emptyBookmark);
      // The assignment inside the condition first copies the fragment's editMode to the adapter,
      // and the list is switched only when that value is true.
      if (this.adapter.editMode = this.editMode) {
         this.listView.editMode = true;
      }

      this.listView.bindAdapter(this.adapter);
      this.listView.setOnItemClickListener(new BookmarkItemClickListener(this, 4));
      return view;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      ((ArrayList)this.multiTypeAdapter.listeners).remove(this);
      ((ArrayList)MultiAdapter.getInstance().listeners).remove(this);
   }

   @Override
   public final void onPause() {
      super.onPause();
      // The store gets a fresh list, so later edits to this.bookmarks do not change it; remove
      // then drops the first entry equal to the placeholder.
      BookmarkManager store = this.bookmarkStore;
      ArrayList list = this.bookmarks;
      Bookmark empty = this.emptyBookmark;
      (store.bookmarks = new ArrayList()).addAll(list);
      store.bookmarks.remove(empty);
      BookmarkManager.instance.startLoading();
      // List.equals compares element by element with Bookmark.equals, so adding, removing or
      // reordering bookmarks triggers a sync, while an unchanged list does not.
      if (!this.bookmarks.equals(this.initialBookmarks)) {
         SyncManager.getInstance(this.context).requestSync();
      }

   }

   @Override
   public final void onChanged(boolean editMode) {
      // Adapter and list must agree on the edit state, and notifyDataSetChanged redraws every row
      // in the new mode.
      BookmarkAdapter2 adapter = this.adapter;
      adapter.editMode = editMode;
      this.listView.editMode = editMode;
      adapter.notifyDataSetChanged();
   }
}
