/*
 * Feeds each touch on a view into a GestureDetector whose GestureHandler runs in mode 0, and
 * returns the detector's result. It exposes the result screen, host activity, default preferences
 * and an edge width, which the handler's mode 0 branches read.
 */
package app.handlers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;

public final class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public final Activity activity;
    
    public final SharedPreferences prefs;
    
    public final ActivitySearchResult searchResult;
    
    /**
     * 50 holds only during construction; the constructor replaces it with the
     * side_active_viewPager dimension in pixels.
     */
    public int threshold = 50; 

    public SwipeTouchListener(ActivitySearchResult searchResultHost, Activity argActivity) {
        searchResult = searchResultHost;
        // This is created before activity and prefs are assigned. GestureHandler's constructor
        // only stores the reference, so the order does not matter.
        gestureDetector = new GestureDetector(argActivity, new GestureHandler(this));
        this.activity = argActivity;
        prefs = PreferenceManager.getDefaultSharedPreferences(argActivity);
        threshold = argActivity.getResources().getDimensionPixelSize(R.dimen.side_active_viewPager);
    }

    @Override
    public boolean onTouch(View view, MotionEvent argMotionEvent) {

        return gestureDetector.onTouchEvent(argMotionEvent);
    }
}
