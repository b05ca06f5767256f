/*
 * A web view that shares touches with an enclosing ViewPager and reports pulls past its top edge.
 * With blockParentTouch set, each down asks the nearest ancestor pager not to intercept, and any
 * over-scroll hands interception back to that pager. Each finished gesture records the scroll
 * offset, so a top over-scroll runs scrollCallback only after a gesture that already ended at the
 * top.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;


public class ScrollableWebView extends ObservableWebView {
    public Runnable scrollCallback;
    public float lastScrollY = 0;
    public boolean blockParentTouch = false;

    public ScrollableWebView(Context context) {
        super(context);
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        ViewGroup viewPager = findParentViewPager(this);
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(false);
        }
        // over-scrolled at the very top: let the feed react
        if (this.scrollCallback != null && scrollY == 0 && clampedY) {
            // scrollCallback is set by the MainFeedFragment that owns this feed web view.
            boolean canScroll = canScrollVertically(-1);
            // The feed is told only when it cannot scroll up and its last finished gesture also
            // ended at scroll 0.
            if (!canScroll && lastScrollY == 0) {
                scrollCallback.run();
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.blockParentTouch) {
            ViewGroup viewPager = findParentViewPager(this);
            if (viewPager != null) {
                viewPager.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.lastScrollY = getScrollY();
        }
        // Always returns true, so this view consumes every touch it receives whatever super
        // reports.
        return true;
    }

    /**
     * Only delegates, so the ObservableWebView listener still gets every change.
     */
    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Walks up the parents one step at a time and returns the first ViewPager, or null once it
     * reaches a parent that is not a View, such as the root.
     */
    public static ViewPager findParentViewPager(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            if (parent instanceof ViewPager) {
                return (ViewPager) parent;
            }
            return findParentViewPager((View) parent);
        }
        return null;
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
