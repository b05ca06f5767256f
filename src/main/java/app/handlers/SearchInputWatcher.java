package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * The search field of ActivitySearchResult (mode 2, attached by SearchResultRunnable mode 1 once
 * the launch query is in the field): while the user edits with the search overlay open, each edit
 * asks the current engine for suggestions; an emptied field brings the results back.
 */
public final class SearchInputWatcher implements TextWatcher {
    public final int mode;
    public final ActivitySearchResult activity;

    public SearchInputWatcher(ActivitySearchResult activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            activity.showMainSearch();
        } else if (activity.suggestVisible) {
            // The engine index wraps with modulo, as everywhere on this screen.
            SearchEngine engine = activity.searchEngines.get(activity.searchPager.getCurrentItem() % activity.searchEngines.size());
            String text = s.toString();
            activity.resetSuggest();
            activity.loadSuggestions(StringUtils.buildSearchUrl(engine, text), text);
        }
    }
}
