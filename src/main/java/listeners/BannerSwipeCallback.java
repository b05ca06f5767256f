package listeners;

import fenromex.msearch.ui.fragments.BrowserPageFragment;

/**
 * The browser page whose bottom banner SwipeTouchListener lets the user swipe away. Once the swipe
 * animation ends, SwipeResetListener hides that page's banner behind the page.
 */
public final class BannerSwipeCallback {
    public final BrowserPageFragment owner;

    public BannerSwipeCallback(BrowserPageFragment owner) {
        this.owner = owner;
    }
}
