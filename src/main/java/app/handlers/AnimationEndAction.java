package app.handlers;

import android.view.animation.Animation;

/**
 * End of the slide-in of a list's delete buttons: the buttons animate only once after selection
 * mode starts, so the fragment's flag is cleared. Mode 5 serves the saved-pages adapter, mode 8 the
 * full-history adapter.
 */
public final class AnimationEndAction implements Animation.AnimationListener {
    public final Object target;
    public final int mode;

    public AnimationEndAction(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 5:
                ((HistoryAdapter) target).fragment.pendingRefresh = false;
                break;
            default:
                ((fenromex.msearch.ui.fragments.HistoryAdapter) target).fragment.needsRefresh = false;
                break;
        }
    }
}
