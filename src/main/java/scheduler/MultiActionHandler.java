/*
 * Handles two unrelated callbacks. For the completion of an in-app review request, owner is a
 * WidgetFragment and argument is a ReviewManager. For clicks in the visual history popup menu,
 * owner is a VisualHistoryActivity and argument is a ModelBuilder. Each method casts the fields to
 * its own types, so an instance only works for the callback it was built for.
 */
package scheduler;

import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.history.ModelBuilder;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.MarketOpenFailureListener;
import fenromex.msearch.ui.fragments.WidgetFragment;

/**
 * Shared by two callbacks. The meaning of owner and argument depends on which callback is
 * invoked.
 */
public final class MultiActionHandler implements PopupMenu.OnMenuItemClickListener, OnCompleteListener {
    public final Object owner;
    public final Object argument;

    public MultiActionHandler(Object owner, Object argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onComplete(Task task) {
        WidgetFragment fragment = (WidgetFragment) owner;
        ReviewManager reviewManager = (ReviewManager) argument;
        // Without an attached activity, neither the review flow nor the store fallback can start,
        // so the result is dropped.
        if (fragment.mainActivity != null) {
            if (task.isSuccessful()) {
                Task task1 = reviewManager.launchReviewFlow(fragment.mainActivity, (ReviewInfo) task.getResult());
                MarketOpenFailureListener openMarketListener = new MarketOpenFailureListener(fragment, 1);
                // A failure of the launched review flow is delivered to this listener on the main
                // thread, while a failed review request instead falls through to opening the store
                // listing directly.
                task1.addOnFailureListener(TaskExecutors.MAIN_THREAD, openMarketListener);
                return;
            }
            WidgetFragment.openSearchQuery(fragment.mainActivity, "market://details?id=fenromex.msearch");
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        VisualHistoryActivity activity = (VisualHistoryActivity) owner;
        ModelBuilder repository = (ModelBuilder) argument;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menuTabsForm) {
            // Style numbers: menuTabsForm sets 1, menuTabsFormHorizontal sets 0 and
            // menuTabsFormPlate sets 2; each then rebuilds the fragment and passes its own id to
            // updateFormMenu.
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
            // The flag is flipped in memory before apply writes it asynchronously, so the
            // in-memory value is already updated when the fragment is rebuilt.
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
