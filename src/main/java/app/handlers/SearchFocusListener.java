package app.handlers;

import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchResult;

/**
 * The search field of ActivitySearchResult (mode 3): focusing it opens the search overlay (the
 * background and the trend panel) and lets typed text bring suggestions. Leaving the field is
 * handled by collapseSearchField and submitSearch.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final ActivitySearchResult activity;

    public SearchFocusListener(ActivitySearchResult activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.suggestVisible = true;
            activity.backgroundView.setVisibility(View.VISIBLE);
            activity.trendLayout.setVisibility(View.VISIBLE);
        }
    }
}
