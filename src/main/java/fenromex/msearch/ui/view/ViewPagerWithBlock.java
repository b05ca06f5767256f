package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The engine header pager. While pagingBlocked is set, the gesture in progress does not page; the
 * block ends when that gesture does.
 */
public class ViewPagerWithBlock extends AnimationViewPager {
    public boolean pagingBlocked;

    public ViewPagerWithBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingBlocked) {
            releaseBlock(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingBlocked) {
            releaseBlock(ev);
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private void releaseBlock(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pagingBlocked = false;
        }
    }
}
