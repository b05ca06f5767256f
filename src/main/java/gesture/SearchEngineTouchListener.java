/*
 * Routes touches on an ActivitySearchEngine view to a GestureDetector whose GestureHandler is
 * built with code 5, returning the detector's result.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

import app.handlers.GestureHandler;

public final class SearchEngineTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public final ActivitySearchEngine activity;
    public boolean enabled = true;

    public SearchEngineTouchListener(ActivitySearchEngine activity) {
        // The handler receives this listener, through which the public activity and enabled fields
        // are reachable.
        this.detector = new GestureDetector(activity, new GestureHandler(this, 5));
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
