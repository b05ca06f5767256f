/*
 * On each animation frame, the animated value is written into the height of the
 * ActivitySearchEngine's topBrowserMenu, and a new layout pass is requested so the change shows.
 */
package app.handlers;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final ActivitySearchEngine engineActivity;

    public HeightAnimatorUpdateListener(ActivitySearchEngine activitySearchEngine, int mode) {
        this.mode = mode;
        engineActivity = activitySearchEngine;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ActivitySearchEngine activity = engineActivity;
        switch (mode) {
            case 0:
                // The unboxing cast requires an animator that produces Integer values; a float
                // animator would throw ClassCastException here.
                int valueInt = (int) animation.getAnimatedValue();
                ((LinearLayout.LayoutParams) activity.topBrowserMenu.getLayoutParams()).height = valueInt;
                // Changing the params field alone does not re-measure the view; requestLayout
                // starts the pass that applies the new height.
                activity.topBrowserMenu.requestLayout();
                return;
            default:
                int value = (int) animation.getAnimatedValue();
                activity.topBrowserMenu.getLayoutParams().height = value;
                activity.topBrowserMenu.requestLayout();
                return;
        }
    }
}
