/*
 * Sends touches on a pager view to a GestureDetector whose GestureHandler uses code 6 and returns
 * its result, while exposing the activity, its default SharedPreferences and an edge width as
 * public fields.
 */
package gesture;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import fenromex.msearch.R;

import app.handlers.GestureHandler;

public final class ViewPagerTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final Activity activity;
    public final SharedPreferences preferences;


    /**
     * The initial 50 is replaced in the constructor by the side_active_viewPager dimension,
     * converted to whole pixels by getDimensionPixelSize.
     */
    public int sideActiveWidth = 50;

    public ViewPagerTouchListener(Activity activity) {
        this.gestureDetector = new GestureDetector(activity, new GestureHandler(this, 6));
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        sideActiveWidth = activity.getResources().getDimensionPixelSize(R.dimen.side_active_viewPager);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
