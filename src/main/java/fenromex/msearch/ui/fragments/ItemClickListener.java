/*
 * Handles a tap on one row of one of two recycler lists, choosing the behaviour by the type code
 * given at construction. Type 0 treats the holder as a HistoryAdapter and the data as a
 * HistoryItem. Any other value treats them as a BookmarksAdapter and a Bookmark. A history tap
 * either opens a site's url or runs a saved search again through HistoryItemDialog. A bookmark tap
 * opens the bookmark, or the add tile starts ActivityBookmarks for a result, and each path reports
 * an AppMetrica event before it acts.
 */
package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryItem;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Each instance is bound to one row, so position is the adapter position at the time the listener
 * was created. The casts in onClick need holder and data to match type, or a ClassCastException is
 * thrown.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int type;
    public final RecyclerView.Adapter holder;
    public final Comparable data;
    public final int position;

    public ItemClickListener(RecyclerView.Adapter holder, Comparable data, int position, int type) {
        this.type = type;
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 selects the history branch, and every other type value falls through to the
        // bookmark branch.
        switch (type) {
            case 0: {
                HistoryAdapter adapter = (HistoryAdapter) holder;
                HistoryItem item = (HistoryItem) data;

                // An entry without search terms is a site: it opens its url. A search entry is run
                // again as a query.
                boolean isSite = StringUtils.isEmpty(item.search);
                HistoryListFragment fragment = adapter.fragment;
                if (isSite) {
                    // Casting the value to Object makes singletonMap produce the Map<String,
                    // Object> that reportEvent accepts.
                    AppMetrica.reportEvent("FullHistoryItemClick", Collections.singletonMap("type", (Object) "site"));
                    // When openInCurrentBrowser is set, the url goes back to the hosting
                    // ActivityBookmarks instead of opening a new screen; if the host is another
                    // activity, the tap does nothing.
                    boolean openInBookmarks = fragment.openInCurrentBrowser;
                    ArrayList historyItems = fragment.items;
                    if (openInBookmarks) {
                        if (fragment.getActivity() instanceof ActivityBookmarks) {
                            ActivityBookmarks bookmarks = (ActivityBookmarks) fragment.getActivity();
                            // The url is read from fragment.items at position rather than from
                            // item, so that list must stay in step with the adapter's rows.
                            String url = ((HistoryItem) historyItems.get(position)).url;
                            ActivityBookmarks.finishWithUrl(bookmarks, url, false);
                        }
                    } else {
                        Intent intent = new Intent(fragment.getActivity(), ActivitySearchEngine.class);
                        intent.putExtra("search_engine_url", ((HistoryItem) historyItems.get(position)).url);
                        fragment.startActivity(intent);
                    }
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("type", "query");
                    AppMetrica.reportEvent("FullHistoryItemClick", map);
                    // A search card: its url is the query and its engine the engine's short name.
                    HistoryItemDialog.openItem(fragment.getActivity(), new VisualHistoryItem(-1L, item.title, item.search, "",
                            item.engine, true, 0), false);
                }
                break;
            }

            default: {
                BookmarksAdapter adapter1 = (BookmarksAdapter) holder;
                Bookmark bookmark = (Bookmark) data;

                int id = bookmark.getId();
                SearchBookmarksFragment fragment = adapter1.owner;
                // -300 marks the "add bookmark" tile
                if (id != -300) {
                    // Takes focus from the host's search field before leaving. Both the activity
                    // and the field may be null, so each is checked.
                    ActivityWithSuggest suggestActivity = fragment.mainActivity;
                    if (suggestActivity != null) {
                        View inputView = suggestActivity.searchInput;
                        if (inputView != null) {
                            inputView.clearFocus();
                        }
                    }
                    IntentHelper intentHelper = new IntentHelper(fragment.getActivity());
                    bookmark.changeClickInfo(1.0);
                    // Loading is started only when the fragment is attached to an
                    // ActivityWithSuggest host.
                    if (fragment.mainActivity != null) {
                        BookmarkManager.getInstance(fragment.context).startLoading();
                    }
                    // Converts the position within the page into a 1-based overall position,
                    // treating bookmarkPosition as a 1-based page of maxBookmarkCount tiles. For
                    // example, position 2 on page 3 with 8 tiles per page gives 2 + 1 + 2 * 8 =
                    // 19.
                    int clickPosition = position + 1 + (fragment.bookmarkPosition - 1) * fragment.maxBookmarkCount;
                    String name = bookmark.getName();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", name);
                    map.put("position", clickPosition);
                    AppMetrica.reportEvent("SpeedDialOpen", map);
                    intentHelper.openBookmark(bookmark);
                } else {
                    // The request is started from the activity, so the result with request code 1
                    // is delivered to that activity rather than to this fragment.
                    Intent intent = new Intent(fragment.getActivity(), ActivityBookmarks.class);
                    intent.putExtra("choose_bookmark_fragment", 1);
                    intent.putExtra("from_form", "plus");
                    intent.putExtra("get_first_not_active", true);
                    fragment.getActivity().startActivityForResult(intent, 1);
                }
                break;
            }
        }
    }
}
