/*
 * Chains a second animation onto a coin image. When the animation this listener watches ends, it
 * starts the exit animation on the same view. animateOut and position are never read in this
 * class; they travel with the listener object, which is handed whole to ViewAnimationListener.
 */
package app.handlers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import fenromex.msearch.R;

public final class CoinAnimationListener implements Animation.AnimationListener {
    public final Context context;
    public final ImageView coinView;
    public final boolean animateOut;
    public final int position;

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the first animation ends, the same view starts the exit animation, and
        // ViewAnimationListener with code 4 handles its end.
        Animation coinExitAnim = AnimationUtils.loadAnimation(this.context, R.anim.coin_exit_bottom);
        coinExitAnim.setAnimationListener(new ViewAnimationListener(this, 4));
        this.coinView.startAnimation(coinExitAnim);
    }

    /**
     * Stores the arguments only. The context must still be valid when the first animation ends,
     * because that is when it is used to load the exit animation.
     */
    public CoinAnimationListener(Context argContext, boolean argAnimateOut, int argPosition, ImageView argCoinView) {
        this.context = argContext;
        this.animateOut = argAnimateOut;
        this.position = argPosition;
        this.coinView = argCoinView;
    }
}
