/*
 * Touch listener base that forwards each event to a GestureDetector backed by GestureHandler with
 * code 8 and returns its result; subclasses supply onSwipeStart and onSwipeEnd, and swipeOffset
 * and dragging are public state this class never writes.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.handlers.GestureHandler;

public abstract class ScrollTouchListener implements View.OnTouchListener {

    public int swipeOffset;
    public boolean dragging;

    public final GestureDetector gestureDetector;

    public final Context context;

    public ScrollTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureHandler(this, 8));
        this.context = context;
    }

    public abstract void onSwipeStart();

    public abstract void onSwipeEnd();

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The view treats the event as consumed only when the detector does.
        return gestureDetector.onTouchEvent(event);
    }
}
