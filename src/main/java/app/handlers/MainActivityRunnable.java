/*
 * Deferred UI steps for the main activity, posted to run later and chosen by the action code: move
 * the pager to its last page, clear the search field with or without dropping focus, or scroll the
 * bookmark list.
 */
package app.handlers;

import fenromex.msearch.ui.activity.NewMainActivity;

final public class MainActivityRunnable implements Runnable {
    
    final public NewMainActivity activity;
    public final int action;

    public MainActivityRunnable(NewMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // pageCount - 1 is the last pager index; with 3 pages this selects index 2.
                activity.mainPager.setCurrentItem(activity.pageCount - 1);
                break;
            case 1:
                activity.mainPager.setCurrentItem(activity.pageCount - 1);
                break;
            case 2:
                if (activity.searchInput != null) {
                    activity.searchInput.setText("");
                    activity.searchInput.clearFocus();
                }
                break;
            case 3:
                if (activity.searchInput != null)
                    activity.searchInput.setText("");
                break;
            case 4:
                // Action 4 scrolls to position 6; any action outside 0 to 4 scrolls to position 0.
                activity.bookmarksList.smoothScrollToPosition(6);
                break;
            default:
                activity.bookmarksList.smoothScrollToPosition(0);
                break;
        }
    }
}
