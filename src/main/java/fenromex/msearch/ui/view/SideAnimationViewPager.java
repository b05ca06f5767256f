/*
 * A paging view that takes only swipes starting near its left or right edge, and that can close
 * the search engine screen on a rightward edge swipe from the first page. onInterceptTouchEvent
 * and onTouchEvent share the touch start recorded on down, which is reset to -1 when each gesture
 * ends.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class SideAnimationViewPager extends AnimationViewPager {

    public float touchStartX;
    public int edgeWidth;
    public long lastToastTime;

    public SideAnimationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchStartX = -1;
        edgeWidth = 50;
        lastToastTime = 0;

        // The wider edge dimension is used on the search engine screen when AppUtils reports
        // gesture navigation.
        if (context instanceof ActivitySearchEngine && AppUtils.hasGestureNavigation(context)) {
            edgeWidth = context.getResources().getDimensionPixelSize(R.dimen.side_active_viewPagerBig);
        } else {
            edgeWidth = context.getResources().getDimensionPixelSize(R.dimen.side_active_viewPager);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchStartX = ev.getX();
        }
        // only touches that start near the side edges are handled by the pager
        if (this.touchStartX > this.edgeWidth && this.touchStartX < getWidth() - this.edgeWidth) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            // Requires the first page, a start inside the left edge, an actual recorded start, and a
            // rightward travel of more than 150 px.
            if (this.getCurrentItem()==0 && this.touchStartX< edgeWidth && this.touchStartX>-1 && ev.getX() - this.touchStartX>150 && this.getContext() instanceof ActivitySearchEngine) {
                ActivitySearchEngine engine = (ActivitySearchEngine) this.getContext();
                // Closing needs the swipe_close_tab preference, which is off when unset.
                if (engine.prefs.getBoolean("swipe_close_tab", false)) {
                    // with several tabs open the first swipe only warns
                    if (engine.tabsAdapter.getCount() > 1 && System.currentTimeMillis() - this.lastToastTime > 5000) {
                        ToastHelper.showToast(engine, engine.getString(R.string.WBCloseBrowserToast), 0);
                        this.lastToastTime = System.currentTimeMillis();
                    } else {
                        engine.finish();
                    }
                }
            }
            this.touchStartX = -1;
        }
        return super.onTouchEvent(ev);
    }
}
