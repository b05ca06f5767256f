package app.network;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import fenromex.msearch.ui.fragments.BannerState;

/**
 * Runs once the height collapse ends, returning the view to its pre-swipe state.
 */
public final class SwipeResetListener extends AnimatorListenerAdapter {
    // Outer instance of SwipeTouchListener to access context, view-related data, and callbacks.
    public final SwipeTouchListener swipeTouchListener;

    // The LayoutParams associated with the swiped view, used to adjust the final height after dismissal.
    public final ViewGroup.LayoutParams params;

    // Initial height of the view, used to reset the layout to the correct size post-animation.
    public final int height;

    /**
     * height is the view's height captured before collapsing, not the collapsed 1.
     */
    public SwipeResetListener(SwipeTouchListener swipeTouchListener, ViewGroup.LayoutParams params, int height) {
        this.swipeTouchListener = swipeTouchListener;
        this.params = params;
        this.height = height;
    }

    /**
     * The swiped banner is put back behind the page before its size and position are restored.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        // Hide the dismissed banner behind the page at once, without an exit animation.
        swipeTouchListener.callbacks.owner.hideBottomBanner(BannerState.None);

        // Reset visual properties to initial state after animation completes.
        swipeTouchListener.view.setAlpha(1.0f);
        // Translations are cleared along with alpha, so the restored view reappears in place
        // rather than off-screen.
        swipeTouchListener.view.setTranslationX(0.0f);
        swipeTouchListener.view.setTranslationY(0.0f);

        // Restore height after dismissal animation (since it was previously reduced to 1).
        params.height = height;
        // Needed to apply the new height; changing params.height alone does not re-layout the
        // view.
        swipeTouchListener.view.setLayoutParams(params);
    }
}
