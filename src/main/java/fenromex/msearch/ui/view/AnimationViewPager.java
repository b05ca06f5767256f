package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import viewutil.PagerScroller;

/**
 * ViewPager whose scroller is replaced by PagerScroller. animationDuration starts at 400.
 */
public class AnimationViewPager extends ViewPager {

    public int animationDuration;

    public AnimationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animationDuration = 400;

        // swap in a custom scroller through reflection
        try {
            // mScroller is the ViewPager field holding the scroller. If the lookup fails, the error
            // is only logged and the stock scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            PagerScroller scroller = new PagerScroller(this, this.getContext());
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }
}
