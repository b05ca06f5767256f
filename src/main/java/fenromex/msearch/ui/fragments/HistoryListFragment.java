/*
 * Lists the browsing history and narrows it to entries matching the trimmed search text.
 * onCreateView reads the "open_cur_browser" argument, wires the adapter, a vertical layout with
 * dividers and swipe handling to recyclerView, then calls onPanelChanged to start the first query.
 * Each onPanelChanged call drops the observers of the previous query and builds a new Room
 * LiveData, which Room re-runs whenever the History table changes. onChanged switches selection
 * mode, and canShowPanel reports whether items is empty.
 */
package fenromex.msearch.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;

import app.ui.MultiAdapter;
import app.handlers.ListObserver;
import app.handlers.SwipeActionCallback;
import app.history.HistoryQueryCallable;
import app.history.ModelBuilder;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;

/**
 * Список истории
 */
public class HistoryListFragment extends BaseSearchFragment {

    /**
     * Starts true and is set to true again each time selection mode is switched on. It is never
     * cleared in this class.
     */
    public boolean needsRefresh = true;

    public StyleManager themeHelper;
    public SearchRepository historyDatabase;

    public HistoryAdapter adapter;

    /**
     * The current query's LiveData. onPanelChanged replaces it on every call.
     */
    public LiveData historyLiveData;
    /**
     * Final, so the same list instance lives as long as the fragment. canShowPanel decides on its
     * size alone.
     */
    public final ArrayList items = new ArrayList();

    /**
     * Stays false when the fragment has no arguments.
     */
    public boolean openInCurrentBrowser = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        View root = inflater.inflate(R.layout.fragment_history_list, null);

        themeHelper = StyleManager.getInstance(appContext);
        // один раз инициализируем подключение к базе данных
        historyDatabase = SearchRepository.getInstance(appContext);

        // Arguments are optional; without them the browser flag keeps its default.
        Bundle args = getArguments();
        if (args != null) {
            //определяем, открывать ли во вкладке или в тек браузере
            openInCurrentBrowser = args.getBoolean("open_cur_browser");
        }

        // Called before recyclerView is used below.
        initViews(root);

        adapter = new HistoryAdapter(this);

        recyclerView.setAdapter(adapter);

        // задаем лей-аут адаптера
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(
                new DividerItemDecoration(
                        getActivity(),
                        layoutManager.getOrientation()
                )
        );

        // Runs only after the adapter and layout manager are attached, so the first results have a
        // list to land in.
        onPanelChanged();

        SwipeActionCallback addressesTouchCallback = new SwipeActionCallback(3, this);

        // The helper adds the swipe callback's gestures to every row of recyclerView.
        ItemTouchHelper addressesTouchHelper = new ItemTouchHelper(addressesTouchCallback);
        addressesTouchHelper.attachToRecyclerView(recyclerView);

        ((ArrayList) MultiAdapter.getInstance().listeners).add(this);

        applyColors();
        return root;
    }

    @Override
    public final void onChanged(boolean selectionMode1) {
        // Stored before rows are rebound so that the redraw sees the new mode.
        this.selectionMode = selectionMode1;

        // Only entering selection mode raises the flag. Leaving it keeps whatever value the flag
        // already had.
        if (selectionMode1) {
            needsRefresh = true;
        }
        // Rebinds every row, because the mode applies to the whole list at once.
        adapter.notifyDataSetChanged();

        updateDeleteButton();
    }

    @Override
    public final boolean canShowPanel() {
        // True only while items holds no entries, for example after a search that matches nothing.
        return items.size() == 0;
    }


    @Override
    public final void onPanelChanged() {
        String keywords;

        // Without this, a previous search's LiveData would keep delivering its results alongside
        // the new query.
        if (historyLiveData != null) {
            historyLiveData.removeObservers(getViewLifecycleOwner());
        }

        // Trimmed, so input made only of spaces takes the unfiltered branch.
        keywords = searchEditText.getText().toString().trim();

        // если слово для поиска не введено
        if (StringUtils.isEmpty(keywords)) {
            // получаем всю историю из БД
            final ModelBuilder builder = historyDatabase.database.historyDao();
            // The query has no placeholders, so it is acquired with 0 arguments.
            RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire("SELECT * FROM History", 0);

            // Room re-runs the callable whenever the History table is invalidated. false means the
            // query is not wrapped in a transaction.
            historyLiveData = ((RoomDatabase) builder.primary).getInvalidationTracker().createLiveData(new String[]{"History"}, false, new HistoryQueryCallable(builder, sqliteQuery, 0));
        } else {
            // если слово для поиска введено, ищем в истории записи с ним
            final ModelBuilder builder = historyDatabase.database.historyDao();
            // For keywords "news" the pattern is "%news%", which matches any value containing
            // "news". A % or _ typed by the user acts as a LIKE wildcard.
            String arg = "%" + keywords + "%";
            // The count 3 must equal the number of ? placeholders. Bind indexes start at 1.
            RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire("SELECT * FROM History WHERE url LIKE ? OR title LIKE ? OR search LIKE ?", 3);
            sqliteQuery.bindString(1, arg);
            sqliteQuery.bindString(2, arg);
            sqliteQuery.bindString(3, arg);

            historyLiveData = ((RoomDatabase) builder.primary).getInvalidationTracker().createLiveData(new String[]{"History"}, false, new HistoryQueryCallable(builder, sqliteQuery, 1));
        }

        // Tied to the view lifecycle, so delivery stops when the view is destroyed.
        historyLiveData.observe(getViewLifecycleOwner(), new ListObserver(this, 1));
    }
}
