/*
 * Animation listener that acts only when an animation ends, on the BrowserPageFragment given at
 * construction. The mode sets the action: 0 brings the banners to the front, and any other value
 * hides the refresh layout.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final int mode;
    public final BrowserPageFragment fragment;

    public AnimationEndListener(BrowserPageFragment page, int type) {
        mode = type;
        fragment = page;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0: {
                fragment.bringBannersToFront();
                break;
            }
            default: {
                // The visibility check leaves a layout that is already gone untouched.
                if (fragment.refreshLayout.getVisibility() != View.GONE) {
                    fragment.refreshLayout.setVisibility(View.GONE);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
