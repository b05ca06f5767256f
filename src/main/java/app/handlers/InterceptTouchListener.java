package app.handlers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fenromex.msearch.ui.view.FrameLayoutInterceptEvent;

/**
 * Feeds a view's touches to a GestureHandler. Mode 3: the main-screen feed frame, which keeps
 * every touch it gets (taps and flings open or collapse the feed). Mode 7: the browser's scroll
 * banner (a BannerHost), where the web view still handles the touch; a downward fling closes it.
 */
public final class InterceptTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final int mode;
    public final Object bannerHost;
    public final FrameLayoutInterceptEvent frame;

    public InterceptTouchListener(FrameLayoutInterceptEvent frame) {
        this.mode = 3;
        this.frame = frame;
        this.bannerHost = null;
        this.gestureDetector = new GestureDetector(frame.getContext(), new GestureHandler(this));
    }

    public InterceptTouchListener(Context context, Object bannerHost) {
        this.mode = 7;
        this.frame = null;
        this.bannerHost = bannerHost;
        this.gestureDetector = new GestureDetector(context, new GestureHandler(this, 7));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (mode == 3) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
