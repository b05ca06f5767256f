/*
 * Serves several unrelated roles, chosen by an integer kind fixed at construction. The shared
 * kind-0 singleton holds bookmark fragments, and updateBookmarks edits their lists in place. An
 * instance whose delegate is a SearchLongClickListener handles popup menu choices by handing tasks
 * to the search activity. The kind decides whether delegate or listeners is created, and each path
 * relies on the matching one being set.
 */
package app.database;

import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.BookmarksFragment;
import fenromex.msearch.ui.fragments.BaseWebFragment;
import fenromex.msearch.util.helpers.ExtensionManager;

import app.handlers.ActionRunnable;
import app.handlers.AddBookmarkTask;
import app.handlers.SearchLongClickListener;

public final class MultiTypeAdapter implements PopupMenu.OnMenuItemClickListener {

	public static MultiTypeAdapter instance;

	public int kind;
	public Object delegate;
	public ArrayList listeners;

	public static synchronized MultiTypeAdapter getInstance() {
		if (instance == null) {
			instance = new MultiTypeAdapter(0);
		}
		return instance;
	}
	
	public MultiTypeAdapter(int i) {
		this.kind = i ;
		// Kind 6 gets an ArrayDeque delegate and no listener list, kind 15 gets neither, and every
		// other kind gets an empty listener list.
		if (i != 6) {
			if (i != 15) {
				this.listeners = new ArrayList();
				return;
			}
			return;
		}
		this.delegate = new ArrayDeque();
	}

	public MultiTypeAdapter(Object o) {
		this(6);
	}

	public MultiTypeAdapter(Object o, int i) {
		this.kind = i;
		this.delegate = o;
	}

	/**
	 * Kind 13 only configures the given behavior; listeners and delegate stay null.
	 */
	public MultiTypeAdapter(SwipeDismissBehavior behavior) {
		this.kind = 13;
		behavior.setStartAlphaSwipeDistance(0.1f);
		behavior.setEndAlphaSwipeDistance(0.6f);
		behavior.setSwipeDirection(0);
	}

    public final void updateBookmarks(Bookmark bookmark, int i, int i1) {
		// Each listener must be a BookmarksFragment. For i, 4 inserts, 1 replaces in place, 2
		// re-adds and re-sorts, and other values only remove; user bookmarks use index i1, others
		// are found by id.
		for (Object listener : listeners) {
			BookmarksFragment fragment = (BookmarksFragment) listener;
			if (i == 4) {
				// Example: with 5 entries o is 4 and the bookmark goes in at index 3; with 2 or
				// fewer entries it is appended.
				int o = fragment.bookmarks.size() - 1;
				if (o > 1) {
					fragment.bookmarks.add(o - 1, bookmark);
				} else {
					fragment.bookmarks.add(bookmark);
				}
				fragment.adapter.notifyDataSetChanged();
			} else {
				fragment.getClass();
				if (!bookmark.isUserBookmark()) {
					int id = bookmark.getId();
					int i2 = 0;
					while (true) {
						if (i2 >= fragment.bookmarks.size()) {
							// -1 means no listed bookmark has that id, so the list only gets
							// refreshed.
							i1 = -1;
							break;
						} else if (((Bookmark) fragment.bookmarks.get(i2)).getId() == id) {
							i1 = i2;
							break;
						} else {
							i2++;
						}
					}
				}
				if (i1 != -1) {
					fragment.bookmarks.remove(i1);
					if (i == 1) {
						fragment.bookmarks.add(i1, bookmark);
					} else if (i == 2) {
						if (bookmark.isHidden()) {
							fragment.bookmarks.add(bookmark);
						} else {
							fragment.bookmarks.add(bookmark);
							Collections.sort(fragment.bookmarks);
						}
						// The placeholder is moved near the end: with 4 entries after its removal
						// it goes in at index 3, or at 0 when the list is empty.
						fragment.bookmarks.remove(fragment.emptyBookmark);
						int o1 = fragment.bookmarks.size() - 1;
						fragment.bookmarks.add(Math.max(o1, 0), fragment.emptyBookmark);
					}
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Every branch reads the activity through delegate, and any item, known or not, is
		// reported as handled.
		int itemId = item.getItemId();
		if (itemId == R.id.menu_add_bookmarks) {
			ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
			AddBookmarkTask task = new AddBookmarkTask(this, true);
			engine.fetchCurrentUrl(task);
			return true;
		} else if (itemId == R.id.menu_add_reading) {
			ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
			ActionRunnable runnable = new ActionRunnable(this, 0);
			engine.fetchCurrentUrl(runnable);
			return true;
		} else if (itemId == R.id.menu_save_bookmark) {
			if (ExtensionManager.getInstance(((SearchLongClickListener) delegate).engine.appContext).hasSavePageExtension()) {
				BaseWebFragment baseWebFragment = ((SearchLongClickListener) delegate).engine.currentTab;
				// Analytics is sent only when both a tab and its WebView exist, but the page is
				// saved either way.
				if (baseWebFragment != null) {
					WebView webView = baseWebFragment.webView;
					if (webView != null) {
						ActivityAnalitics.reportExtensionClick("Offline Pages", webView.getUrl(), "menu");
					}
				}
				((SearchLongClickListener) delegate).engine.saveWebArchivePage();
			} else {
				// Without the save-page extension nothing is saved; the feature dialog appears
				// only when a tab is open.
				ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
				if (engine.currentTab != null) {
					ExtensionManager.showFullFeatureExtensionDialog(engine, engine.currentTab.getCurrentUrl());
				}
			}
			return true;
		} else if (itemId == R.id.menu_add_main_feed) {
			ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
			AddBookmarkTask task = new AddBookmarkTask(this, false);
			engine.fetchCurrentUrl(task);
		}
		return true;
	}
}
