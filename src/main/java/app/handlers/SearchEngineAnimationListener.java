/*
 * Calls showSmartLinks on the search activity when an animation ends, but only if the listener was
 * built with refreshOnEnd; start and repeat events are ignored.
 */
package app.handlers;

import android.view.animation.Animation;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class SearchEngineAnimationListener implements Animation.AnimationListener {
    public final ActivitySearchEngine searchEngine;
    public final boolean refreshOnEnd;

    public SearchEngineAnimationListener(ActivitySearchEngine searchEngine, boolean refreshOnEnd) {
        this.searchEngine = searchEngine;
        this.refreshOnEnd = refreshOnEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With refreshOnEnd false, the listener does nothing at all.
        if (refreshOnEnd){
            searchEngine.showSmartLinks();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
