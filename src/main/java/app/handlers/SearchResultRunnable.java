/*
 * Deferred actions posted against an ActivitySearchResult, chosen by mode; PageChangeListener and
 * SearchAnimationListener post it with mode 2 to replay the like animation.
 */
package app.handlers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.animation.ViewAnimator;
import app.touch.CallbackAdapter;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;

public final class SearchResultRunnable implements Runnable {
    public final int mode;
    public final ActivitySearchResult activity;

    public SearchResultRunnable(ActivitySearchResult activitySearchResult, int mode) {
        this.mode = mode;
        this.activity = activitySearchResult;
    }

    @Override
    public final void run() {
        int i = this.mode;
        ActivitySearchResult activitySearchResult = this.activity;
        // Mode 0 watches the keyboard, mode 1 attaches a text watcher, mode 3 shows the smart button
        // again, any other mode plays the like animation.
        switch (i) {
            case 0:
                // Starts a ViewAnimator run whose callback is a CallbackAdapter wrapping this
                // runnable with code 9.
                ViewAnimator.animate(activitySearchResult, new CallbackAdapter(this, 9));
                return;
            case 3:
                // The keyboard has closed: the smart button comes back.
                activitySearchResult.setSuggestVisible(true);
                return;
            case 1:
                // Each run of mode 1 attaches one more SearchInputWatcher with code 2.
                activitySearchResult.searchInput.addTextChangedListener(new SearchInputWatcher(activitySearchResult, 2));
                return;
            default:
                // With no likeView nothing happens. Otherwise the view is made visible (0 is
                // View.VISIBLE) before anim_like_small starts, and a ViewAnimationListener with
                // code 1 handles its end.
                if (activitySearchResult.likeView != null) {
                    Animation loadAnimation = AnimationUtils.loadAnimation(activitySearchResult.appContext, R.anim.anim_like_small);
                    loadAnimation.setAnimationListener(new ViewAnimationListener(this, 1));
                    activitySearchResult.likeView.setVisibility(0);
                    activitySearchResult.likeView.startAnimation(loadAnimation);
                    return;
                }
                return;
        }
    }
}
