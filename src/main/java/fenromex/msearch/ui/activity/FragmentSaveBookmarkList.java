/*
 * Lists the saved bookmarks from the SaveBookmark table, optionally filtered by the text in the
 * search box and ordered by time in the direction held in the "save_bookmarks_desc" preference.
 * onCreateView wires the RecyclerView, adapter, swipe helper and repository, then calls
 * onPanelChanged, which builds a Room query and observes it as LiveData that Room re-runs whenever
 * the table changes. Each call to onPanelChanged drops the previous LiveData's observers before
 * replacing it, so only one query feeds the list at a time. Bus events on the main thread toggle
 * selection mode and rebind rows.
 */
package fenromex.msearch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import app.handlers.HistoryAdapter;
import app.handlers.ListObserver;
import app.handlers.SwipeActionCallback;
import app.history.BookmarkDao;
import app.history.BookmarkListQuery;
import app.history.SearchRepository;

import events.BookmarkChangedEvent;
import events.ListRefreshEvent;
import events.SavePageEvent;

import java.util.ArrayList;

import fenromex.msearch.R;
import fenromex.msearch.ui.fragments.BaseSearchFragment;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Class FragmentSaveBookmarkList.
 */
public class FragmentSaveBookmarkList extends BaseSearchFragment {
    public static final int DEFAULT_MODE = 0;

    /**
     * The database.
     */
    public SearchRepository database;

    /**
     * The adapter.
     */
    public HistoryAdapter adapter;
    public final ArrayList items = new ArrayList<>();
    public LiveData bookmarksLiveData;

    public boolean openInCurrentBrowser = false;
    public boolean pendingRefresh = false;
    public boolean pendingUpdate = false;

    @Override
    public final boolean canShowPanel() {
        // The panel may show only while the item list is empty; the null check covers any call
        // made before the field initializer has run.
        return items == null || items.size() == 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_history_list, null);
        initViews(content);
        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The repository must be assigned before onPanelChanged on the next lines, because the
        // query is built from database.database.
        database = SearchRepository.getInstance(appContext);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation()));
        // Runs the first query for the current search text, which is usually empty, so the full
        // sorted list loads at once.
        onPanelChanged();
        SwipeActionCallback action = new SwipeActionCallback(1, this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(action);
        touchHelper.attachToRecyclerView(recyclerView);
        applyColors();
        return content;
    }

    @Override
    public final void onChanged(boolean isEmpty) {
    }

    /**
     * The sort order was flipped. The preference is already written, so the query is run again.
     */
    public final void setCurrentSort(boolean desc) {
        onPanelChanged();
    }

    @Override
    public final void onPanelChanged() {
        if (bookmarksLiveData != null) {
            // Without this, the LiveData of an earlier query would keep delivering its stale
            // result next to the new one.
            bookmarksLiveData.removeObservers(getViewLifecycleOwner());
        }
        String query = searchEditText.getText().toString();
        if (StringUtils.isEmpty(query)) {
            BookmarkDao dao = database.database.bookmarkDao();
            // Stored as 1 for descending, the default, or 0 for ascending, because the SQL
            // compares the bound value with integer literals.
            int desc = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("save_bookmarks_desc", true) ? 1 : 0;
            // When the flag is 1 the first sort key is time and the second is NULL for every row,
            // which gives time DESC; when it is 0 the first key is NULL and the second is time
            // ASC. The same flag is bound to both placeholders.
            RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire(
                    "SELECT * FROM SaveBookmark ORDER BY CASE WHEN ? = 1 THEN time END DESC, CASE WHEN ? = 0 THEN time END ASC", 2);
            sqliteQuery.bindLong(1, desc);
            sqliteQuery.bindLong(2, desc);
            // Registering the SaveBookmark table with the invalidation tracker makes Room run the
            // query again after any write to that table; false means the query is not run inside a
            // transaction.
            bookmarksLiveData = dao.database.getInvalidationTracker().createLiveData(new String[]{"SaveBookmark"}, false, new BookmarkListQuery(dao, sqliteQuery, 0));
        } else {
            BookmarkDao dao = database.database.bookmarkDao();
            // Wrapping in percent signs matches the text anywhere in the url or title; a typed %
            // or _ still acts as a LIKE wildcard. For example, "news" becomes "%news%".
            String mQuery = "%" + query + "%";
            int desc = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("save_bookmarks_desc", true) ? 1 : 0;
            RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire(
                    "SELECT * FROM SaveBookmark WHERE url LIKE ? OR title LIKE ? ORDER BY CASE WHEN ? = 1 THEN time END DESC, CASE WHEN ? = 0 THEN time END ASC", 4);
            sqliteQuery.bindString(1, mQuery);
            sqliteQuery.bindString(2, mQuery);
            sqliteQuery.bindLong(3, desc);
            sqliteQuery.bindLong(4, desc);
            bookmarksLiveData = dao.database.getInvalidationTracker().createLiveData(new String[]{"SaveBookmark"}, false, new BookmarkListQuery(dao, sqliteQuery, 1));
        }
        // Bound to the view lifecycle, so the observation ends when the view is destroyed, even if
        // the fragment lives on.
        bookmarksLiveData.observe(getViewLifecycleOwner(), new ListObserver(this, 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookmarkChangedEvent e) {
        // Entering selection mode also sets pendingRefresh; leaving it clears neither flag.
        selectionMode = e.isSelecting;
        if (selectionMode) {
            pendingRefresh = true;
        }
        // Every visible row is rebound, so each can show or hide its selection state.
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SavePageEvent e) {
        // Other actions of the same event type are ignored.
        if ("save_page".equals(e.action)) {
            int count = adapter.getItemCount();
            // Only position 0 is rebound, and only when the adapter reports rows while the item
            // list is empty.
            if (count > 0 && items.size() == 0) {
                adapter.notifyItemRangeChanged(0, 1);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        // Colors are reapplied before the rebind, so the refreshed row picks up the current
        // colors.
        applyColors();
        int count = adapter.getItemCount();
        if (count > 0 && items.size() == 0) {
            adapter.notifyItemRangeChanged(0, 1);
        }
    }
}
