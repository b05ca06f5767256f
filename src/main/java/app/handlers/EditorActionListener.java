/*
 * Turns the keyboard's GO action into a click on the host's search button, so submitting from the
 * keyboard follows the same path as tapping the button.
 */
package app.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSearch;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

/**
 * Makes the keyboard GO action behave like tapping the host's searchButton. Mode 0 requires an
 * ActivitySearchEngine host, and other modes require ActivityWithSearch.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final ActivityWithSuggest host;
    public final int mode;

    public EditorActionListener(ActivityWithSuggest context, int mode) {
        this.mode=mode;
        host=context;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The mode only decides which class the host is cast to. A host of the wrong type throws
        // ClassCastException on the first GO press, not at construction.
        switch (mode) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    ((ActivitySearchEngine)host).searchButton.performClick();
                    return true;
                }
                break;
            default:
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    ((ActivityWithSearch)host).searchButton.performClick();
                    return true;
                }
        }
        // Returning false for every other action id, or a missing key event, lets the TextView
        // keep its default handling.
        return false;
    }
}
