/*
 * A decelerating Scroller whose scrolls always take the owning pager's animationDuration: both
 * startScroll overloads pass that value on, so any duration a caller gives is dropped.
 */
package viewutil;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import fenromex.msearch.ui.view.AnimationViewPager;

/**
 * The scroller AnimationViewPager swaps in: page changes take the pager's animationDuration
 * instead of the stock duration.
 */
public final class PagerScroller extends Scroller {
    public final AnimationViewPager pager;

    public PagerScroller(AnimationViewPager pager, Context context) {
        super(context, new DecelerateInterpolator());
        this.pager = pager;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // animationDuration is read at each scroll, so a new value set on the pager applies to the
        // next page change.
        super.startScroll(startX, startY, dx, dy, pager.animationDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, pager.animationDuration);
    }
}
