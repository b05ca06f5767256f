package app.handlers;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class SearchFieldFocusRunnable implements Runnable {
    public final int mode;
    public final ActivitySearchEngine engineActivity;

    public SearchFieldFocusRunnable(ActivitySearchEngine engineActivity, int mode) {
        this.mode = mode;
        this.engineActivity = engineActivity;
    }

    @Override
    public final void run() {
        ActivitySearchEngine activity = engineActivity;
        // Mode 0 flushes a pending update and refreshes the toolbar. Mode 1 opens the keyboard for
        // editInput. Other modes open the search panel first.
        switch (mode) {
            case 0:
                if (activity.pendingUpdate) {
                    activity.applyPendingUpdate();
                }
                activity.updateToolbar(true);
                return;
            case 1:
                activity.inputMethodManager.showSoftInput(activity.editInput, 0);
                activity.keyboardShown = true;
                return;
            default:
                activity.showSearchPanel();
                // Focus is requested before showSoftInput so that the keyboard targets
                // searchInput.
                activity.searchInput.requestFocus();
                activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
                activity.keyboardShown = true;
        }
    }
}
