/*
 * Applies each value of a ValueAnimator as the view's layout height and asks for a new layout.
 */
package fenromex.msearch.util.helpers;

import android.animation.ValueAnimator;
import android.view.View;

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener{
    public final View view;

    public HeightUpdateListener(View view) {
        this.view = view;
    }

    @Override public final void onAnimationUpdate(final ValueAnimator animation){
        // The cast needs an int animator such as ValueAnimator.ofInt; float values throw
        // ClassCastException.
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }
}
