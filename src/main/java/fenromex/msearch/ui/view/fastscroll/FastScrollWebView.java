/*
 * Wraps a WebView so a fast-scroll thumb can drive it. When the "fast_scroll" preference is on
 * (default true), each constructor hides the native scrollbar and builds a fast scroller, which
 * gets its view helper from getViewHelper. The draw, onScrollChanged and touch overrides go
 * through that shared helper. They run its optional pre-draw and post-scroll actions and let its
 * touch callback take over gestures. The helper reaches real WebView behaviour through the public
 * static forwarders, so it never re-enters these overrides.
 */
package fenromex.msearch.ui.view.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import fastscroll.FastScrollHelper;

import me.zhanghai.android.fastscroll.FastScroller;
import me.zhanghai.android.fastscroll.FastScrollerBuilder;
import me.zhanghai.android.fastscroll.ViewHelperProvider;

/**
 * Lint's missing-super-call check is suppressed because the overrides reach super only indirectly,
 * through the static forwarding methods below.
 */
@SuppressLint("MissingSuperCall")
public class FastScrollWebView extends WebView implements ViewHelperProvider {

    /**
     * Field initializers run before any constructor body, so the helper exists by the time
     * initFastScroll's build() asks for the view helper.
     */
    public final FastScrollHelper helper = new FastScrollHelper(this);

    public FastScrollWebView(Context context) {
        super(context);
        initFastScroll();
    }

    public FastScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFastScroll();
    }

    public FastScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFastScroll();
    }

    public final void initFastScroll() {
        // With the preference off, nothing is built and the native vertical scrollbar stays
        // enabled.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("fast_scroll", true)) {
            setVerticalScrollBarEnabled(false);
            setScrollContainer(true);
            new FastScrollerBuilder(this).build();
        }
    }

    @Override
    public final FastScroller.ViewHelper getViewHelper() {
        return helper;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // A claimed event is intercepted; otherwise WebView decides. touchActive stays set until
        // an up or cancel arrives, so onTouchEvent keeps sending the rest of the gesture to the
        // callback.
        if (helper.touchCallback != null && helper.touchCallback.test(ev)) {
            final int action = ev.getActionMasked();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) helper.touchActive = true;
            if (action == MotionEvent.ACTION_CANCEL) {
                // A claimed cancel is passed on unchanged, since the superclass must end its
                // gesture anyway.
                callSuperOnInterceptTouchEvent(helper.view, ev);
                return true;
            }
            // the superclass gets a cancel so that it drops its own gesture
            final MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            callSuperOnInterceptTouchEvent(helper.view, cancel);
            cancel.recycle();
            return true;
        } else {
            return callSuperOnInterceptTouchEvent(helper.view, ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper.touchCallback == null) {
            return callSuperOnTouchEvent(helper.view, event);
        }
        // Mid-gesture, every event goes to the callback and is consumed whatever test returns; an
        // up or cancel ends the gesture.
        if (helper.touchActive) {
            helper.touchCallback.test(event);
            final int activeAction = event.getActionMasked();
            if (activeAction == MotionEvent.ACTION_UP || activeAction == MotionEvent.ACTION_CANCEL) helper.touchActive = false;
            return true;
        }
        final int action = event.getActionMasked();
        // A down is never offered to the callback here because the || short-circuits, so WebView
        // always sees a gesture start; a later event the callback claims takes the gesture over.
        if (action == MotionEvent.ACTION_DOWN || !helper.touchCallback.test(event)) {
            return callSuperOnTouchEvent(helper.view, event);
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) helper.touchActive = true;
        // Same hand-off as in onInterceptTouchEvent: the superclass receives a cancel, either the
        // original or a copy, so it drops the gesture it started.
        if (action == MotionEvent.ACTION_CANCEL) {
            callSuperOnTouchEvent(helper.view, event);
        } else {
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            callSuperOnTouchEvent(helper.view, cancel);
            cancel.recycle();
        }
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Runs before the WebView paints, so whatever the action changes shows in this same frame.
        if (helper.preDrawAction != null) {
            helper.preDrawAction.run();
        }
        callSuperDraw(helper.view, canvas);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        callSuperOnScrollChanged(helper.view, l, t, oldl, oldt);
        if (helper.postScrollAction != null) {
            helper.postScrollAction.run();
        }
    }

    // Access to the superclass and to protected methods for the fast scroll helper

    public static void callSuperDraw(FastScrollWebView view, Canvas canvas) {
        // Calling view.draw here would re-enter the override and run preDrawAction again. Because
        // super is only usable from instance methods, each static forwarder calls a private method
        // that invokes WebView's own version.
        view.superDraw(canvas);
    }

    public static void callSuperOnScrollChanged(FastScrollWebView view, int l, int t, int oldl, int oldt) {
        view.superOnScrollChanged(l, t, oldl, oldt);
    }

    public static boolean callSuperOnInterceptTouchEvent(FastScrollWebView view, MotionEvent event) {
        return view.superOnInterceptTouchEvent(event);
    }

    public static boolean callSuperOnTouchEvent(FastScrollWebView view, MotionEvent event) {
        return view.superOnTouchEvent(event);
    }

    /**
     * Makes the protected vertical scroll range and offset readable from outside the class.
     */
    public static int verticalScrollRangeOf(FastScrollWebView view) {
        return view.computeVerticalScrollRange();
    }

    public static int verticalScrollOffsetOf(FastScrollWebView view) {
        return view.computeVerticalScrollOffset();
    }

    private void superDraw(Canvas canvas) {
        super.draw(canvas);
    }

    private void superOnScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private boolean superOnInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    private boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
