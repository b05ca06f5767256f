/*
 * Handles two toolbar taps for an EngineFragment: action 0 toggles the search-engine selector list
 * and any other code handles the logo. The engine toggle keeps the selector's adapter list in step
 * with the pager: opening removes the current engine from the list, and closing puts the
 * fragment's searchEngine back at the same index. The logo tap either opens the main page from a
 * search-result screen or sends every home observer back home.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import home.DiskCache;
import home.HomeObserver;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSearch;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.IntentHelper;

public final class ToolbarClickListener implements View.OnClickListener {
    public final EngineFragment owner;
    public final int action; // 0 - engine, other - logo

    public ToolbarClickListener(EngineFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The pager position wraps over the engine count; for example page 7 with 3
                // engines gives index 1.
                int engineIndex = owner.viewPager.getCurrentItem() % (owner.activity.searchEngines.size());
                if (owner.listView.getVisibility() == View.GONE) {
                    // engine selector opened
                    owner.activity.pendingSelection = engineIndex;
                    owner.viewPager.pagingBlocked = true;
                    owner.suggestAdapter.engines.remove(engineIndex);
                    owner.suggestAdapter.notifyDataSetChanged();
                    owner.inputMethodManager.hideSoftInputFromWindow(owner.searchInput.getWindowToken(), 0);
                    Animation slideUpDown = AnimationUtils.loadAnimation(owner.getActivity(), R.anim.slide_up_down);
                    owner.listView.startAnimation(slideUpDown);
                    owner.listView.setVisibility(View.VISIBLE);
                    owner.activity.overlayView.setVisibility(View.VISIBLE);

                    ActivityAnalitics.reportMainScreenClick("engine");
                } else {
                    // engine selector closed
                    owner.suggestAdapter.engines.add(engineIndex, owner.searchEngine);
                    owner.suggestAdapter.notifyDataSetChanged();

                    owner.viewPager.pagingBlocked = false;
                    owner.activity.setEngineVisible(true);
                }
                break;
            default:
                ActivityWithSearch activity1 = owner.activity;
                if (activity1 instanceof ActivitySearchResult) {
                    IntentHelper.openMainActivityPage(activity1, 1);
                } else {
                    // Every registered home observer is cast to NewMainActivity and sent home with
                    // 1 and false; an observer of another type would throw here.
                    for (HomeObserver activity2 : DiskCache.getInstance().observers) {
                        ((NewMainActivity) activity2).returnHome(1, false);
                    }
                    // The logo click is reported only when the tap came from a NewMainActivity.
                    if (owner.activity instanceof NewMainActivity) {
                        ActivityAnalitics.reportMainScreenClick("logo");
                    }
                }
                break;
        }
    }
}
