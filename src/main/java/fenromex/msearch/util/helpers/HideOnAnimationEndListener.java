/*
 * Hides a view once an animation on it ends; start and repeat need no action.
 */
package fenromex.msearch.util.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public final class HideOnAnimationEndListener implements Animation.AnimationListener {
    public final View view;

    public HideOnAnimationEndListener(ViewGroup view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation){}

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE also frees the view's space, so the layout around it closes up.
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation){}
}
