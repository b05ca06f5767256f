package app.handlers;

import android.view.animation.Animation;

/**
 * The end-of-animation listener that app.handlers.HistoryAdapter names (mode 5: the saved-pages
 * delete buttons slide in once, then the fragment's flag is cleared); the merged
 * ViewAnimationListener holds that mode's work.
 */
public final class AnimationEndAction implements Animation.AnimationListener {
    public final ViewAnimationListener listener;

    public AnimationEndAction(Object target, int mode) {
        this.listener = new ViewAnimationListener(target, mode);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        listener.onAnimationEnd(animation);
    }
}
