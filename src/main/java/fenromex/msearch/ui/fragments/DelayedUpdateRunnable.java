/*
 * Posts one of two deferred UI updates to a SearchBookmarksFragment, chosen by the type given at
 * construction. Type 0 collapses the main feed, and any other type tints the tizer button.
 */
package fenromex.msearch.ui.fragments;

import android.content.res.ColorStateList;

import androidx.core.view.ViewCompat;
import fenromex.msearch.util.helpers.AppUtils;

public final class DelayedUpdateRunnable implements Runnable {
    public final int type;
    public final SearchBookmarksFragment owner;

    public DelayedUpdateRunnable(SearchBookmarksFragment owner, int type){
        this.type = type;
        this.owner = owner;
    }


    @Override
    public final void run() {
        // Case 0 collapses the main feed only when it exists, its layout is not ready and the
        // device is not a tablet. Any exception on that path is swallowed, so a feed that is
        // already gone causes no crash.
        switch (type){
            case 0:
                try {
                    if (owner.mainFeedFragment != null && !owner.mainFeedFragment.isLayoutReady()) {
                        if (!AppUtils.isTablet(owner.mainActivity))
                            owner.mainFeedFragment.animateHeight(0);
                    }
                } catch (Exception ignore) {//Can do nothing
                }
                return;
            default:
                // Every type other than 0 lands here, so a type of 1, 2 or any other value all
                // re-tint the tizer button with the current theme color.
                ViewCompat.setBackgroundTintList(owner.tizerButton, ColorStateList.valueOf(owner.themeHelper.getThemeColor()));
        }
    }
}
