/*
 * Forwards every touch on a view to a GestureDetector built around a GestureHandler, and returns
 * the detector's verdict on whether the event was consumed. Two constructors pick the host: a
 * WebDialogFragment sets mode 1, and a VisualHistoryActivity sets mode 0 and passes an extra 1 to
 * the handler.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.WebDialogFragment;

public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final int mode;
    public final Object host;
    public final Context context;

    public GestureTouchListener(WebDialogFragment host, Context context) {
        this.mode = 1;
        this.host = host;
        this.gestureDetector = new GestureDetector(context, new GestureHandler(this));
        this.context = context;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Both branches forward the event the same way, so the mode does not change touch handling
        // here.
        switch (this.mode) {
            case 0:
                return gestureDetector.onTouchEvent(event);
            default:
                return gestureDetector.onTouchEvent(event);
        }
    }

    public GestureTouchListener(VisualHistoryActivity visualHistoryActivity, Activity activity) {
        this.mode = 0;
        this.host = visualHistoryActivity;
        this.context = activity;
        this.gestureDetector = new GestureDetector(activity, new GestureHandler(this, 1));
    }
}
