/*
 * Hides both image views with GONE once the animation ends, so they no longer take layout space,
 * and then sets the static BookmarkAdapter2.animateItems flag that the adapter shares across
 * instances.
 */
package app.suggest;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class MoveButtonsAnimationListener implements Animation.AnimationListener {
    public final ImageView firstView;
    public final ImageView secondView;

    @Override
    public void onAnimationEnd(Animation animation) {
        firstView.setVisibility(View.GONE);
        secondView.setVisibility(View.GONE);
        BookmarkAdapter2.animateItems = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    public MoveButtonsAnimationListener(ImageView firstView, ImageView secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }
}
