/*
 * A pager that does not intercept touches during a fake drag, so a drag driven from code is not
 * taken over; an IllegalArgumentException from the stock check counts as no intercept.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AnimationViewPagerBlockFakeDrag extends AnimationViewPager {
    public AnimationViewPagerBlockFakeDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return isFakeDragging() ? false : super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
