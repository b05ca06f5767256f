package scheduler;

import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.j1_2;

import com.google.android.play.core.review.ReviewInfo;

import app.history.ModelBuilder;

import l5.d_2;
import l5.i_2;
import l5.k_2;
import l5.q_2;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.MarketOpenFailureListener;
import fenromex.msearch.ui.fragments.WidgetFragment;

/**
 * Shared by three callbacks. The meaning of owner and argument depends on which callback is
 * invoked.
 */
public final class MultiActionHandler implements t3.b_2, j1_2, d_2 {
    public final Object owner;
    public final Object argument;

    public MultiActionHandler(Object owner, Object argument) {
        this.owner = owner;
        this.argument = argument;
    }


    @Override
    public final Object execute() {
        // Runs an s3.d_2 query through the store and returns its result unchanged.
        return ((s3.h_2) ((r3.k_2) owner).c).q(new s3.d_2((s3.h_2) ((r3.k_2) owner).c, (n3.c_2) argument, 1));
    }


    @Override
    public final void onComplete(i_2 task) {
        WidgetFragment fragment = (WidgetFragment) owner;
        com.google.android.play.core.review.b_2 reviewManager = (com.google.android.play.core.review.b_2) argument;
        // Nothing happens once the fragment has lost its host activity.
        if (fragment.hostActivity != null) {
            // If the review info was obtained, the review flow is launched. Otherwise the app's
            // store listing is opened directly.
            if (task.h()) {
                q_2 task1 = reviewManager.a(fragment.hostActivity, (ReviewInfo) task.g());
                MarketOpenFailureListener openMarketListener = new MarketOpenFailureListener(fragment, 1);
                // The listener handles a failed review flow.
                task1.c(k_2.a, openMarketListener);
                return;
            }
            WidgetFragment.openSearchQuery(fragment.hostActivity, "market://details?id=fenromex.msearch");
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        VisualHistoryActivity activity = (VisualHistoryActivity) owner;
        ModelBuilder repository = (ModelBuilder) argument;
        int i = VisualHistoryActivity.RESULT_NONE;
        int itemId = menuItem.getItemId();
        // Each layout item stores its style code (1, 0 or 2), redraws the history and refreshes
        // the menu checks.
        if (itemId == R.id.menuTabsForm) {
            activity.historyManager.setStyle(1);
            activity.showHistoryFragment(true);
            activity.updateFormMenu(repository, R.id.menuTabsForm);
            return true;
        } else if (itemId == R.id.menuTabsFormHorizontal) {
            activity.historyManager.setStyle(0);
            activity.showHistoryFragment(true);
            activity.updateFormMenu(repository, R.id.menuTabsFormHorizontal);
            return true;
        } else if (itemId == R.id.menuTabsFormPlate) {
            activity.historyManager.setStyle(2);
            activity.showHistoryFragment(true);
            activity.updateFormMenu(repository, R.id.menuTabsFormPlate);
            return true;
        } else if (itemId == R.id.menuOnlyTabs) {
            // Flips the flag and persists it with apply, which writes asynchronously.
            activity.historyManager.onlyTabs = !activity.historyManager.onlyTabs;
            SharedPreferences pref = activity.historyManager.prefs;
            pref.edit().putBoolean("vis_history_only_tabs", activity.historyManager.onlyTabs).apply();
            activity.showHistoryFragment(true);
            return true;
        } else if (itemId != R.id.menuClear) {
            return false;
        } else {
            activity.clearHistory();
            return true;
        }
    }
}
