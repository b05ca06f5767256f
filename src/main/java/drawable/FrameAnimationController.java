package drawable;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

import fa.a_2;

/**
 * An animation controller that works with {@link android.graphics.drawable.AnimationDrawable}.
 */
public final class FrameAnimationController extends a_2 {

    public final ObjectAnimator animator;
    public final boolean autoReverse;

    /**
     * Creates a new animation controller for the given {@link
     * android.graphics.drawable.AnimationDrawable}.
     *
     * @param d           The AnimationDrawable to be animated.
     * @param inverse     {@code false} if playing in the normal direction, {@code true} if playing in
     *                    the reverse direction.
     * @param autoReverse {@code true} if auto-reverse is supported, {@code false} otherwise.
     */
    public FrameAnimationController(AnimationDrawable d, boolean inverse, boolean autoReverse) {
        super(0);
        final int count = d.getNumberOfFrames();

        // Inverse runs from the last frame to the first; e.g. 5 frames animate index 4 to 0
        // instead of 0 to 4. With zero frames, one end is -1.
        final int firstFrame = inverse ? (count - 1) : 0;
        final int lastFrame = inverse ? 0 : (count - 1);

        final FrameInterpolator interpolator = new FrameInterpolator(d, inverse);
        final ObjectAnimator animator = ObjectAnimator.ofInt(d, "currentIndex", firstFrame, lastFrame);
        // Starting this animator cancels any other running ObjectAnimator on the same drawable and
        // property.
        animator.setAutoCancel(true);
        // The duration comes from the interpolator built over the same drawable and direction.
        animator.setDuration(interpolator.totalDuration);
        animator.setInterpolator(interpolator);

        this.autoReverse = autoReverse;
        this.animator = animator;
    }

    @Override
    public void B() {
        // Plays back toward the start index. If the animator is not running, it starts from the
        // end.
        animator.reverse();
    }

    @Override
    public void I() {
        animator.start();
    }

    @Override
    public void K() {
        animator.cancel();
    }

    @Override
    public boolean b() {
        return autoReverse;
    }
}
