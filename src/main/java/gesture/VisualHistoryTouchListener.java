/*
 * Forwards touches on a VisualHistoryActivity view to a GestureDetector built with the
 * one-argument GestureHandler constructor and returns its result; dismissible is fixed at
 * construction, while swipeEnabled starts true and stays public and mutable.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fenromex.msearch.ui.activity.VisualHistoryActivity;

import app.handlers.GestureHandler;

public final class VisualHistoryTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final VisualHistoryActivity activity;
    public final boolean dismissible;
    public boolean swipeEnabled = true;

    public VisualHistoryTouchListener(
            final VisualHistoryActivity activity,
            final boolean dismissible
    ) {
        // Unlike the other touch listeners here, no code number is passed to GestureHandler.
        this.gestureDetector = new GestureDetector(activity, new GestureHandler(this));
        this.activity = activity;
        this.dismissible = dismissible;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
