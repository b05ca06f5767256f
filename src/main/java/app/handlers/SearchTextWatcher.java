/*
 * Reacts to edits in the main screen's search field after each change, with behaviour chosen by
 * the action code. Action 0 only hides the paste layout once text appears. Any other action swaps
 * between the clear and search buttons and the voice and camera buttons, and while text is present
 * it restarts suggestion loading for the engine on the current search page.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StringUtils;

public final class SearchTextWatcher implements TextWatcher {
    public final int action;
    public final NewMainActivity activity;

    public SearchTextWatcher(NewMainActivity activity, int action) {
        this.action = action;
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
        switch (action) {
            case 0:
                // Checking visibility first avoids setting GONE again on every keystroke.
                if (activity.pasteLayout.getVisibility() != View.GONE && s.length() > 0)
                    activity.pasteLayout.setVisibility(View.GONE);
                break;
            default:
                //наблюдаем за полем поиска, при изменении данных отображаем иконки управления поиском
                if (s.length() > 0 && activity.clearSearchButton.getVisibility() == View.GONE) {
                    activity.clearSearchButton.setVisibility(View.VISIBLE);
                    activity.searchButton.setVisibility(View.VISIBLE);
                    activity.voicePanelButton.setVisibility(View.GONE);
                    activity.cameraPanelButton.setVisibility(View.GONE);
                } else if (s.length() == 0) {
                    activity.clearSearchButton.setVisibility(View.GONE);
                    activity.searchButton.setVisibility(View.GONE);
                    activity.voicePanelButton.setVisibility(View.VISIBLE);
                    activity.cameraPanelButton.setVisibility(View.VISIBLE);
                    activity.suggestList.setVisibility(View.GONE);
                    activity.mainPagerFrame.setVisibility(View.VISIBLE);
                }
                if (s.length() > 0) {
                    activity.resetSuggest();
                    // The engine index wraps with modulo: with 3 engines and pager item 7, engine
                    // 7 % 3 = 1 is used, so the search pager may have more pages than there are
                    // engines.
                    activity.loadSuggestions(StringUtils.buildSearchUrl((SearchEngine) activity.searchEngines.get(activity.searchPager.getCurrentItem() % activity.searchEngines.size()), activity.searchInput.getText().toString()), activity.searchInput.getText().toString());
                }
                break;
        }
    }
}
