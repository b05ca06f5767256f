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
        // Mode 0 (the keyboard has closed) brings back the full-screen buttons and the smart button
        // that the keyboard hid. Mode 1 opens the keyboard for find in page. Other modes open the
        // search panel first.
        switch (mode) {
            case 0:
                if (activity.isFullScreen) {
                    activity.showFullScreenButtons();
                }
                activity.setSuggestVisible(true);
                return;
            case 1:
                activity.inputMethodManager.showSoftInput(activity.textSearchEdit, 0);
                activity.keyboardShown = true;
                return;
            default:
                activity.showTrends();
                // Focus is requested before showSoftInput so that the keyboard targets
                // searchInput.
                activity.searchInput.requestFocus();
                activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
                activity.keyboardShown = true;
        }
    }
}
