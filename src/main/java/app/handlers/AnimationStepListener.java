/*
 * Chains animation steps when an animation ends, working on one of two targets chosen by mode.
 * Mode 0 walks an ActivitySearchResult tutorial: early steps play the next hand animation, and the
 * last step arms the tutorial block's click listener. Any other mode advances a
 * VisualHistoryFragment3 pager and, 200 ms later, posts a DelayedViewAction that carries whether
 * the pager moved forward.
 */
package app.handlers;

import android.view.animation.Animation;

import app.tasks.DelayedViewAction;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.fragments.VisualHistoryFragment3;

public final class AnimationStepListener implements Animation.AnimationListener {
    public final int mode;
    public final Object target;
    public final int step;

    public AnimationStepListener(int step, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.step = step;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        int i = this.mode;
        int i2 = this.step;
        Object obj = this.target;
        boolean z = true;
        switch (i) {
            case 0:
                // Step 0 plays hand animation 1 and step 1 plays hand animation 2. Step 2 or
                // higher stops the chain and waits for a tap instead.
                if (i2 < 2) {
                    ((ActivitySearchResult) obj).playHandAnimation(i2 + 1);
                    return;
                } else {
                    ((ActivitySearchResult) obj).findViewById(R.id.ivBlockTutorial).setOnClickListener(new TutorialClickListener(this, 9));
                    return;
                }
            default:
                if (i2 == 0) {
                    ((VisualHistoryFragment3) obj).historyPager.setCurrentItem(1, true);
                } else {
                    // With 4 pages and step 3, the next index 4 is out of range. The pager
                    // therefore goes back to page 2, and z becomes false.
                    i2++;
                    VisualHistoryFragment3 VisualHistoryFragment3 = (VisualHistoryFragment3) obj;
                    if (i2 < VisualHistoryFragment3.pagerAdapter.getCount()) {
                        VisualHistoryFragment3.historyPager.setCurrentItem(i2, true);
                    } else {
                        VisualHistoryFragment3.historyPager.setCurrentItem(i2 - 2, true);
                        z = false;
                    }
                }
                ((VisualHistoryFragment3) obj).historyPager.postDelayed(new DelayedViewAction(this, z, 3), 200L);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
