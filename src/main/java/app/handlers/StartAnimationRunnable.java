package app.handlers;

import android.view.animation.Animation;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Shows the smart net button (the loot box) with its entry animation; it is posted a moment
 * after the button's position was set, so the animation runs in the new place.
 */
public final class StartAnimationRunnable implements Runnable {
    public final ActivitySearchEngine engine;
    public final Animation animation;

    public StartAnimationRunnable(ActivitySearchEngine engine, Animation animation) {
        this.engine = engine;
        this.animation = animation;
    }

    @Override
    public final void run() {
        engine.showSmartNetButton();
        engine.smartNetButton.startAnimation(animation);
    }
}
