/*
 * Lets the user drag a WebView banner sideways or in one allowed vertical direction and dismiss
 * it. onTouch follows each gesture from ACTION_DOWN to ACTION_UP or ACTION_CANCEL with a
 * VelocityTracker; once a drag passes the touch slop on one axis, redispatchCancel claims it from
 * the WebView and its parent. On release, a long drag or fast fling slides the banner off, and
 * SwipeEndListener then calls animateHeightReset. That collapses the height, after which
 * SwipeResetListener hides the banner and restores its look. Short drags spring back through
 * resetPosition.
 */
package app.network;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import fenromex.msearch.util.helpers.HeightUpdateListener;
import listeners.BannerSwipeCallback;

// Gesture recognition and animation
public final class SwipeTouchListener implements View.OnTouchListener {

    // Duration of hide animation in milliseconds.
    public final long animDuration;

    /**
     * SwipeResetListener calls its owner to hide the banner once the dismissal finishes.
     */
    public final BannerSwipeCallback callbacks;

    // Touch/Fling - related member variables
    public float offsetX;

    /**
     * With offsetX, holds the last drag delta, added to each event's location at the start of
     * onTouch; both go back to 0 when a gesture ends.
     */
    public float offsetY;

    // The view to which the swipe gesture is applied.
    public final View view;

    // Width of the view.
    public int viewWidth = 1;


    /**
     * Like viewWidth, starts at 1 so onTouch measures the view on the first event after layout.
     */
    public int viewHeight = 1;

    // 0: no swipe yet, 1: horizontal swipe, 2: vertical swipe
    public int state = 0;

    // When true, vertical swipes are accepted downwards, otherwise upwards.
    public boolean vertical = false;

    // Signed touch slop subtracted from the translation once swiping has started.
    public int swipeDirection;

    /**
     * Raw Y at ACTION_DOWN; it is also compared with the current raw Y to decide the vertical
     * direction.
     */
    public float startY;

    /**
     * Non-null only between ACTION_DOWN and the end of the gesture; move and up events are ignored
     * while it is null.
     */
    public VelocityTracker velocityTracker;

    public float startX;

    /**
     * Set by redispatchCancel once either axis is claimed; until then moves are passed through to
     * the WebView.
     */
    public boolean swiping;

    /**
     * Always null in this constructor.
     */
    public final Object tag;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;

    public SwipeTouchListener(final WebView view, final BannerSwipeCallback gm) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        // A fling must reach 16 times the system minimum velocity, so only fast flicks count.
        this.minFlingVelocity = 16 * vc.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The platform's short animation time, used for every slide, spring-back and collapse
        // here.
        this.animDuration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.tag = null;
        this.callbacks = gm;
    }

    /**
     * Collapses the view's height to 1 over animDuration through HeightUpdateListener;
     * SwipeResetListener then puts back the old height and layout params.
     */
    public static void animateHeightReset(SwipeTouchListener listener) {
        // Create an animator that reduces the view's height from its current value to 1
        ValueAnimator animator = ValueAnimator.ofInt(
                listener.view.getHeight(),  // Initial height
                1                           // Final height (effectively collapse the view)
        ).setDuration(listener.animDuration);

        // Preserve the layout parameters and current height
        ViewGroup.LayoutParams params = listener.view.getLayoutParams();
        // Read before the animator runs, since the update listener shrinks the height afterwards.
        int height = listener.view.getHeight();

        // Add a listener to handle the end of the animation
        animator.addListener(new SwipeResetListener(listener, params, height));

        // Add an update listener to set each intermediate height during the animation
        animator.addUpdateListener(new HeightUpdateListener(listener.view));

        // Start the height animation
        animator.start();
    }

    /**
     * Accepts a drag that passes the slop and is at least twice as wide as tall. With slop 8, dx
     * 20 and dy 9 pass (9 < 10), and swipeDirection becomes 8.
     */
    public final boolean tryHorizontalSwipe(MotionEvent motionEvent, float deltaX, float deltaY) {
        if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            this.swipeDirection = deltaX > 0.0f ? touchSlop : -touchSlop;
            redispatchCancel(motionEvent);
            return true;
        }
        return false;
    }

    /**
     * Same test on the Y axis, but only in the allowed direction: downwards when vertical is true,
     * upwards otherwise.
     */
    public final boolean tryVerticalSwipe(MotionEvent motionEvent, float deltaX, float deltaY, float rawY) {
        if (Math.abs(deltaY) > touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2 &&
                ((vertical && startY < rawY) || (!vertical && startY > rawY))) {
            swipeDirection = deltaY > 0.0f ? touchSlop : -touchSlop;
            redispatchCancel(motionEvent);
            return true;
        }
        return false;
    }

    /**
     * Animates back to no offset and full opacity; clearing the listener keeps an earlier
     * SwipeEndListener from starting the collapse.
     */
    public final void resetPosition() {
        view.animate()
                .translationX(0.0f)
                .translationY(0.0f)
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);
    }

    /**
     * Stops the parent from intercepting later events and marks the gesture as a swipe.
     */
    public final void redispatchCancel(MotionEvent motionEvent) {
        View view = this.view;
        ViewParent parent = view.getParent();
        parent.requestDisallowInterceptTouchEvent(true);
        this.swiping = true;
        MotionEvent obtain = MotionEvent.obtain(motionEvent);
        // Action 3 is ACTION_CANCEL, with the pointer index shifted into the upper bits. The
        // WebView receives a cancelled copy, so it drops its own scroll or tap for this gesture.
        obtain.setAction((motionEvent.getActionIndex() << 8) | 3);
        view.onTouchEvent(obtain);
        obtain.recycle();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        MotionEvent motionEvent = ev;
        // Applies the stored drag deltas to the event before it is read.
        motionEvent.offsetLocation(offsetX, 0.0f);
        motionEvent.offsetLocation(0.0f, offsetY);

        // Width and height are 0 before layout, so they are read again until a real size is seen.
        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }
        if (viewHeight < 2) {
            viewHeight = view.getHeight();
        }
        int action = motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // User presses down - initialize tracking values
                startX = motionEvent.getRawX();
                startY = motionEvent.getRawY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(motionEvent);
                // Returning false lets the WebView still handle the down event.
                return false;

            // If we have a velocity tracker
            case MotionEvent.ACTION_MOVE: {
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = rawX - startX;
                float deltaY = rawY - startY;
                velocityTracker.addMovement(motionEvent);
                // Once an axis is chosen, only that axis is checked on later moves, so a
                // horizontal swipe cannot turn vertical.
                switch (state) {
                    case 0:
                        if (tryHorizontalSwipe(motionEvent, deltaX, deltaY)) {
                            state = 1;
                        } else if (tryVerticalSwipe(motionEvent, deltaX, deltaY, rawY)) {
                            state = 2;
                        }
                        break;
                    case 1:
                        tryHorizontalSwipe(motionEvent, deltaX, deltaY);
                        break;
                    case 2:
                        tryVerticalSwipe(motionEvent, deltaX, deltaY, rawY);
                        break;
                    default:
                        break;
                }
                // With slop 8 and dx 100, the view moves 92 px. On a 400 px width the alpha is 1 -
                // 200/400 = 0.5, reaching 0 at 200 px. Returning true consumes the move so the
                // WebView does not scroll.
                if (swiping) {
                    offsetX = deltaX;
                    offsetY = deltaY;
                    if (state == 1) {
                        view.setTranslationX(deltaX - swipeDirection);
                        view.setAlpha(Math.max(0.0f, Math.min(1.0f, 1.0f - ((2.0f * Math.abs(deltaX)) / viewWidth))));
                    } else if (state == 2 && ((vertical && startY < rawY) || (!vertical && startY > rawY))) {
                        view.setTranslationY(deltaY - swipeDirection);
                    }

                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) break;

                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                float deltaX = rawX - startX;
                float deltaY = rawY - startY;
                velocityTracker.addMovement(motionEvent);
                // A unit of 1000 gives velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityY);
                boolean toEnd = false;

                if (state == 1) {
                    boolean dismiss = false;
                    // A drag past half the width dismisses: on a 400 px view, dx 250 slides it to
                    // +400.
                    if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                        dismiss = true;
                        toEnd = deltaX > 0.0f;
                    } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                            && absVelocityY < absVelocityX && absVelocityY < absVelocityX && swiping) {
                        boolean sameDirection = velocityX < 0.0f == deltaX < 0.0f;
                        dismiss = sameDirection;
                        toEnd = velocityTracker.getXVelocity() > 0.0f;
                    }

                    // The SwipeEndListener started here runs the height collapse after the slide
                    // ends.
                    if (dismiss) {
                        view.animate()
                                .translationX(toEnd ? (float) viewWidth : (float) -viewWidth)
                                .alpha(0.0f)
                                .setDuration(animDuration)
                                .setListener(new SwipeEndListener(this, 0));
                    } else if (swiping) {
                        // A swipe that did not reach the threshold springs back.
                        resetPosition();
                    }

                } else if (state == 2) {
                    boolean dismiss = false;
                    // Vertical dismissal needs only a quarter of the height: 51 px on a 200 px
                    // view.
                    if (Math.abs(deltaY) > viewHeight / 4 && swiping) {
                        dismiss = true;
                        toEnd = deltaY > 0.0f;
                    } else if (minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity
                            && absVelocityY > absVelocityX && absVelocityY > absVelocityX && swiping) {
                        // An opposite fling sets dismiss to false, so the banner springs back.
                        boolean sameDirection = velocityY < 0.0f == deltaY < 0.0f;
                        dismiss = sameDirection;
                        toEnd = velocityTracker.getYVelocity() > 0.0f;
                    }

                    if (dismiss) {
                        view.animate()
                                .translationY(toEnd ? (float) viewHeight : (float) -viewHeight)
                                .setDuration(animDuration)
                                .setListener(new SwipeEndListener(this, 1));
                    } else if (swiping) {
                        resetPosition();
                    }
                }

                // Recycle
                velocityTracker.recycle();
                // Clearing all tracking state makes the next ACTION_DOWN start a fresh gesture.
                velocityTracker = null;
                offsetX = 0f;
                startX = 0f;
                offsetY = 0f;
                startY = 0f;
                swiping = false;
                state = 0;
            }
            // Up events are never consumed, even after a swipe.
            return false;
            // A cancelled gesture always springs back and clears the same state as ACTION_UP.
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    resetPosition();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    offsetX = 0f;
                    startX = 0f;
                    offsetY = 0f;
                    startY = 0f;
                    swiping = false;
                    state = 0;
                }
                break;
        }
        return false;
    }

}
