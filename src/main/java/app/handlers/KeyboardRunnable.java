/*
 * Deferred UI work posted on behalf of a TabSelectionListener, acting on the NewMainActivity it
 * holds. The activity is read through the owner when run executes, so it reflects state at run
 * time rather than at posting time.
 */
package app.handlers;

import fenromex.msearch.ui.activity.NewMainActivity;

/**
 * Mode 0 hides the keyboard, mode 1 shows it or schedules the news panel, and any other mode
 * lets the first bookmark page show its teaser card.
 */
public final class KeyboardRunnable implements Runnable {
    public final int mode;
    public final TabSelectionListener owner;

    public KeyboardRunnable(TabSelectionListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.mode;
        TabSelectionListener tabSelectionListener = this.owner;
        switch (i) {
            case 0:
                NewMainActivity newMainActivity = tabSelectionListener.activity;
                // Flag 0 requests hiding with no extra conditions, using the search field's window
                // token.
                newMainActivity.inputMethodManager.hideSoftInputFromWindow(newMainActivity.searchInput.getWindowToken(), 0);
                return;
            case 1:
                NewMainActivity newMainActivity2 = tabSelectionListener.activity;
                // The soft keyboard is requested only while the search field has focus; otherwise
                // restorePanelLayout(false) runs instead.
                if (newMainActivity2.searchInput.hasFocus()) {
                    newMainActivity2.inputMethodManager.showSoftInput(newMainActivity2.searchInput, 0);
                    return;
                } else {
                    newMainActivity2.restorePanelLayout(false);
                    return;
                }
            default:
                tabSelectionListener.activity.pagerAdapter.firstBookmarkFragment.showTizer(false);
                return;
        }
    }
}
