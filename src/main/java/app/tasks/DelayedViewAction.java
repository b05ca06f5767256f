package app.tasks;

import app.handlers.AnimationStepListener;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.VisualHistoryFragment3;

/**
 * A view change run after a delay, chosen by mode. Mode 2 (owner NewMainActivity, posted by
 * returnHome with animation): the home page comes back, and with flag set the engine header is
 * reset to the first engine. Mode 3 (owner the AnimationStepListener of a tab closed in
 * VisualHistoryFragment3, posted once the pager has moved away from it): the closed tab's item is
 * removed; flag says the pager moved forward, so it steps back one page without animation first
 * and the page on screen stays the same once the item is gone.
 */
public final class DelayedViewAction implements Runnable {
    public final Object owner;
    public final boolean flag;
    public final int mode;

    public DelayedViewAction(Object owner, boolean flag, int mode) {
        this.owner = owner;
        this.flag = flag;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2: {
                NewMainActivity activity = (NewMainActivity) owner;
                if (flag) {
                    activity.searchPager.setCurrentItem(activity.searchEngines.size() * 10, true);
                }
                activity.mainPager.setCurrentItem(activity.getHomePageIndex());
                return;
            }
            default: {
                AnimationStepListener listener = (AnimationStepListener) owner;
                VisualHistoryFragment3 fragment = (VisualHistoryFragment3) listener.target;
                try {
                    if (flag) {
                        int current = fragment.historyPager.getCurrentItem();
                        if (current > 0) {
                            // Cleared so the page listener ignores this silent move.
                            fragment.isBusy = false;
                            fragment.historyPager.setCurrentItem(current - 1, false);
                            fragment.isBusy = true;
                        }
                    }
                    fragment.removeItem(listener.step);
                    fragment.pagerAdapter.notifyDataSetChanged();
                    if (fragment.pagerAdapter.items.size() == 0) {
                        fragment.historyActivity.updateLayout(false);
                    }
                } catch (Exception e) {
                } finally {
                    // The next tab may be closed with its animation again.
                    fragment.canAnimate = true;
                }
                return;
            }
        }
    }
}
