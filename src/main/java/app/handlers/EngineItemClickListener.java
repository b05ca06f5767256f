package app.handlers;

import android.widget.AdapterView;
import android.view.View;

import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSearch;

/**
 * A row of the engine icon list: the header pager moves to that engine on its current round of
 * pages, and the list closes. The footer row (engine settings) has its own listener.
 */
public final class EngineItemClickListener implements AdapterView.OnItemClickListener {
    public final ActivityWithSearch activity;

    public EngineItemClickListener(ActivityWithSearch activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= activity.engineAdapter.engines.size()) {
            return;
        }
        SearchEngine engine = (SearchEngine) activity.engineAdapter.engines.get(position);
        int index = activity.searchEngines.indexOf(engine);
        if (index >= 0) {
            int current = activity.searchPager.getCurrentItem();
            // Pages repeat the engine list, so the engine's page is found in the current round.
            activity.searchPager.setCurrentItem(current - current % activity.searchEngines.size() + index, false);
        }
        activity.closeSearchPanel(true);
    }
}
