package fenromex.msearch.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends MainFeedFragment.scrollToTop: once the feed has scrolled back to the top, the position it
 * started from decides whether the page reloads.
 */
public final class ScrollBackListener extends AnimatorListenerAdapter {
    public final MainFeedFragment fragment;
    public final int startScrollY;

    public ScrollBackListener(MainFeedFragment fragment, int startScrollY) {
        this.fragment = fragment;
        this.startScrollY = startScrollY;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        fragment.reloadIfScrolledFar(startScrollY);
    }
}
