package fastscroll;

import android.view.MotionEvent;

import me.zhanghai.android.fastscroll.FastScroller;
import me.zhanghai.android.fastscroll.Predicate;

import fenromex.msearch.ui.view.fastscroll.FastScrollWebView;

/**
 * The FastScroller's view helper for a FastScrollWebView: it keeps the scroller's pre-draw,
 * scroll and touch hooks, which the view runs from draw, onScrollChanged and its touch methods,
 * and gives the scroller the page's vertical scroll range and offset in pixels.
 */
public final class FastScrollHelper implements FastScroller.ViewHelper {
    public final FastScrollWebView view;
    public Runnable preDrawAction;
    public Runnable postScrollAction;
    public Predicate<MotionEvent> touchCallback;
    // True while the scroller owns the current gesture, until UP or CANCEL.
    public boolean touchActive;

    public FastScrollHelper(FastScrollWebView view) {
        this.view = view;
    }

    @Override
    public void addOnPreDrawListener(Runnable onPreDraw) {
        preDrawAction = onPreDraw;
    }

    @Override
    public void addOnScrollChangedListener(Runnable onScrollChanged) {
        postScrollAction = onScrollChanged;
    }

    @Override
    public void addOnTouchEventListener(Predicate<MotionEvent> onTouchEvent) {
        touchCallback = onTouchEvent;
    }

    @Override
    public int getScrollRange() {
        return FastScrollWebView.verticalScrollRangeOf(view);
    }

    @Override
    public int getScrollOffset() {
        return FastScrollWebView.verticalScrollOffsetOf(view);
    }

    @Override
    public void scrollTo(int offset) {
        view.scrollTo(view.getScrollX(), offset);
    }
}
