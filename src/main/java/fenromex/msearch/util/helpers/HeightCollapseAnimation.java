/*
 * Animation that shrinks a view's layout height linearly from initialHeight toward zero and hides
 * the view on the last frame.
 */
package fenromex.msearch.util.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightCollapseAnimation extends Animation {
    public final View view;
    public final int initialHeight;

    public HeightCollapseAnimation(int initialHeight, ViewGroup view){
        this.view = view;
        this.initialHeight = initialHeight;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        if(interpolatedTime == 1){
            view.setVisibility(View.GONE);
        }else{
            // At interpolatedTime 0.25 a 200 px start height becomes 150; the final frame sets
            // GONE instead of height 0.
            view.getLayoutParams().height = (int) (initialHeight - initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
