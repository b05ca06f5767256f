/*
 * Touch listener that reacts to touches without consuming them, so the touched view still gets
 * every event. Mode 0 treats the host as an ActivitySearchEngine and hides the keyboard only while
 * its search field has focus. Any other mode treats the host as an ActivitySearchResult and
 * collapses the search field on every touch event, not just finger-down.
 */
package app.handlers;

import android.view.MotionEvent;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

public final class SearchTouchListener implements View.OnTouchListener {
    public final int mode;
    public final ActivityWithSuggest activity;

    public SearchTouchListener(ActivityWithSuggest activityWithSuggest, int mode) {
        this.mode = mode;
        this.activity = activityWithSuggest;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        int i = this.mode;
        ActivityWithSuggest activityWithSuggest = this.activity;
        switch (i) {
            case 0:
                // The cast requires the constructor to have received a matching activity for the
                // mode; a mismatch throws ClassCastException.
                ActivitySearchEngine activitySearchEngine = (ActivitySearchEngine) activityWithSuggest;
                if (activitySearchEngine.searchInput.hasFocus()) {
                    activitySearchEngine.hideKeyboard();
                    return false;
                }
                return false;
            default:
                ActivitySearchResult activitySearchResult = (ActivitySearchResult) activityWithSuggest;
                activitySearchResult.collapseSearchField();
                return false;
        }
    }
}
