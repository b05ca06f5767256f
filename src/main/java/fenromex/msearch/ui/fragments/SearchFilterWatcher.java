package fenromex.msearch.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the search field of a BaseSearchFragment: every edit re-runs the list query with the new
 * text (mode 3).
 */
public final class SearchFilterWatcher implements TextWatcher {
    public final BaseSearchFragment owner;
    public final int mode;

    public SearchFilterWatcher(BaseSearchFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        owner.onPanelChanged();
    }
}
