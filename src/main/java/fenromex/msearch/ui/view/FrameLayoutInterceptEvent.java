/*
 * A sized frame that decides for each touch whether its children or its own touch listener get the
 * events. Each constructor installs an InterceptTouchListener built on this view, and any gesture
 * that onInterceptTouchEvent claims goes to that listener instead of the children.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.handlers.InterceptTouchListener;

import fenromex.msearch.R;

/**
 * Frame that takes touches from its children by default. Every constructor installs the InterceptTouchListener touch
 * listener.
 */
public class FrameLayoutInterceptEvent extends FrameLayoutSize {
    public WebView contentWebView;
    public View topView;
    public View bottomView;
    public boolean interceptEnabled = true;

    public final boolean isAtMinHeight() {
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.feed_min_height) == getMeasuredHeight();
    }

    public FrameLayoutInterceptEvent(Context context) {
        super(context);
        this.setOnTouchListener(new InterceptTouchListener(this));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Precondition: contentWebView must be set whenever bottomView is set and visible, since
        // its visibility is then read without a null check.
        if (this.bottomView != null && this.bottomView.getVisibility() == View.VISIBLE
                && this.contentWebView.getVisibility() != View.VISIBLE) {
            return true;
        }
        // Children keep the touch only when interception is off or the top view exists and is
        // visible.
        if (this.interceptEnabled && !(this.topView != null && this.topView.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public FrameLayoutInterceptEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new InterceptTouchListener(this));
    }

    public FrameLayoutInterceptEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(new InterceptTouchListener(this));
    }
}
