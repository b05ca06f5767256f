/*
 * Finishes UI transitions on ActivitySearchResult when an animation ends, choosing the work by
 * mode. Mode 0 completes hiding the smart button. Any other mode hides the tutorial, clears
 * tutorialDismissed, and schedules the like animation one second later through
 * SearchResultRunnable mode 2.
 */
package app.handlers;

import android.view.animation.Animation;

import fenromex.msearch.ui.activity.ActivitySearchResult;

public final class SearchAnimationListener implements Animation.AnimationListener {
    public final int mode;
    public final ActivitySearchResult activity;

    public SearchAnimationListener(ActivitySearchResult activitySearchResult, int mode) {
        this.mode = mode;
        this.activity = activitySearchResult;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int i = this.mode;
        ActivitySearchResult activitySearchResult = this.activity;
        switch (i) {
            case 0:
                // As in hideBottomMenu without animation: chatAiReady is set before the view is
                // gone (8 is View.GONE), then the chat AI button is shown for the remembered engine.
                activitySearchResult.chatAiReady = true;
                activitySearchResult.smartButton.setVisibility(8);
                activitySearchResult.showChatAiButton(activitySearchResult.smartLinkEngine, 0.0f, false);
                return;
            default:
                // Clearing tutorialDismissed here means a later page change in PageChangeListener
                // will not replay the like animation a second time.
                activitySearchResult.tutorialView.setVisibility(8);
                activitySearchResult.tutorialDismissed = false;
                activitySearchResult.likeView.postDelayed(new SearchResultRunnable(activitySearchResult, 2), 1000L);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
