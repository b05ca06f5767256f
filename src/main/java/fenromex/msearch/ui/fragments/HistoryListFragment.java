package fenromex.msearch.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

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
     * Set whenever selection mode turns on.
     */
    public boolean needsRefresh = true;

    public StyleManager themeHelper;
    public SearchRepository historyDatabase;

    public HistoryAdapter adapter;

    public d1.j0_2 historyLiveData;
    /**
     * When this list is empty, canShowPanel() returns true.
     */
    public final ArrayList items = new ArrayList();

    public boolean openInCurrentBrowser = false;

    @Override
    public final View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history_list, null);

        themeHelper = StyleManager.getInstance(appContext);
        // один раз инициализируем подключение к базе данных
        historyDatabase = SearchRepository.getInstance(appContext);

        Bundle args = g;
        if (args != null) {
            //определяем, открывать ли во вкладке или в тек браузере
            openInCurrentBrowser = args.getBoolean("open_cur_browser");
        }

        initViews(root);

        adapter = new HistoryAdapter(this);

        recyclerView.e0(adapter);

        // задаем лей-аут адаптера
        j();
        LinearLayoutManager layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false);
        recyclerView.g0(layoutManager);

        recyclerView.g(
                new androidx.recyclerview.widget.l_2(
                        h(),
                        layoutManager.p
                )
        );

        // Runs the first query. It must come after initViews, because it reads searchEditText.
        onPanelChanged();

        SwipeActionCallback addressesTouchCallback = new SwipeActionCallback(3, this);

        androidx.recyclerview.widget.e0_2 addressesTouchHelper = new androidx.recyclerview.widget.e0_2(addressesTouchCallback);
        addressesTouchHelper.i(recyclerView);

        ((ArrayList) MultiAdapter.getInstance().listeners).add(this);

        applyColors();
        return root;
    }

    @Override
    public final void onChanged(boolean selectionMode1) {
        this.selectionMode = selectionMode1;

        if (selectionMode1) {
            needsRefresh = true;
        }
        adapter.d();

        updateDeleteButton();
    }

    @Override
    public final boolean canShowPanel() {
        return items.size() == 0;
    }


    @Override
    public final void onPanelChanged() {
        String keywords;

        if (historyLiveData != null) {
            historyLiveData.j(this);
        }

        // Trimmed, so input that is only whitespace lists the whole history.
        keywords = searchEditText.getText().toString().trim();

        // если слово для поиска не введено
        if (StringUtils.isEmpty(keywords)) {
            // получаем всю историю из БД
            final ModelBuilder builder = historyDatabase.database.historyDao();
            // The first argument equals the number of ? placeholders in the SQL: 0 here and 3
            // below. Keep them in step when editing a query.
            d1.h0_2 sqliteQuery = d1.h0_2.p(0, "SELECT * FROM History");

            historyLiveData = ((d1.f0_2) builder.primary).e.b(new String[]{"History"}, new HistoryQueryCallable(builder, sqliteQuery, 0));
        } else {
            // если слово для поиска введено, ищем в истории записи с ним
            final ModelBuilder builder = historyDatabase.database.historyDao();
            // Wrapped for a substring match, so "cat" becomes "%cat%".
            String arg = "%" + keywords + "%";
            d1.h0_2 sqliteQuery = d1.h0_2.p(3, "SELECT * FROM History WHERE url LIKE ? OR title LIKE ? OR search LIKE ?");
            // Indexes are 1-based and follow the placeholder order: url, title, search.
            sqliteQuery.m(1, arg);
            sqliteQuery.m(2, arg);
            sqliteQuery.m(3, arg);

            historyLiveData = ((d1.f0_2) builder.primary).e.b(new String[]{"History"}, new HistoryQueryCallable(builder, sqliteQuery, 1));
        }

        // Observation is tied to the view's lifecycle, so calling this before the view exists or
        // after it is gone throws.
        androidx.fragment.app.h1_2 lifecycleOwner = V;
        if (lifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        historyLiveData.d(lifecycleOwner, new ListObserver(this, 1));
    }
}
