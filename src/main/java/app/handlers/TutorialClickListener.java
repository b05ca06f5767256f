package app.handlers;

import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchResult;

/**
 * The block over the results tutorial (mode 9, set by AnimationStepListener once the hand has
 * shown its swipes): a tap plays the swipe hint again from the first step. The tutorial itself
 * closes through its OK button, back or a swipe.
 */
public final class TutorialClickListener implements View.OnClickListener {
    public final int mode;
    public final AnimationStepListener owner;

    public TutorialClickListener(AnimationStepListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ((ActivitySearchResult) owner.target).playHandAnimation(0);
    }
}
