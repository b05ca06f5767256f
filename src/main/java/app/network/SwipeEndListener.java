package app.network;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs when a swipe-out animation ends and starts the height collapse.
 */
public final class SwipeEndListener extends AnimatorListenerAdapter {

    // 0: horizontal dismissal
    // 1: vertical dismissal

    public final int type;
    // Outer instance reference to the SwipeTouchListener that created this listener.
    // Used to trigger post-dismiss actions like resetting layout.

    public final SwipeTouchListener swipeTouchListener;

    public SwipeEndListener(SwipeTouchListener outerInstance, int type) {
        super();
        this.type = type;
        this.swipeTouchListener = outerInstance;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Collapses the dismissed view, then restores its layout
        switch (type) {
            // Both directions collapse the same way; type only records which one dismissed.
            case 0:
            default:
                SwipeTouchListener.animateHeightReset(swipeTouchListener);
                break;
            case 1:
                SwipeTouchListener.animateHeightReset(swipeTouchListener);
        }
    }

}
