/*
 * Gesture callbacks for RecyclerTouchListener, which creates this listener and whose activity and
 * handler it uses. A double tap reports an analytics event and downloads a random gallery
 * wallpaper. A vertical fling past the distance and velocity thresholds either focuses the search
 * field with the keyboard on a downward fling, or on an upward fling drives the zen feed or opens
 * visual history. A long press posts a LongPressRunnable on the owner's handler and stores it in
 * pendingLongPress.
 */
package gesture;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.dispatch.LongPressRunnable;

import io.appmetrica.analytics.AppMetrica;

import java.util.Formatter;
import java.util.Random;

import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.ShareImageDialogFragment;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.IntentHelper;

public final class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final RecyclerTouchListener listener;
    /**
     * Fling thresholds in pixels and pixels per second; onFling resets them to 400 on every call
     * and raises them to 500 and 5750 in landscape on NewMainActivity.
     */
    public int minVerticalDistance = 400;
    public int minVerticalVelocity = 400;

    public MainGestureListener(RecyclerTouchListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        AppMetrica.reportEvent("SetBackgroundDoubleTap");

        final RecyclerTouchListener listener = this.listener;
        AppParamsManager appParamsManager = AppParamsManager.getInstance(listener.activity.getApplicationContext());
        // The index runs from 1 to galleryImagesNum: nextInt(n) yields 0 to n-1 and then 1 is
        // added, so with galleryImagesNum 10 the name ends in _1 through _10; nextInt throws when
        // galleryImagesNum is not positive.
        String url = new Formatter().format("https://wallpapers.example/premium/wallpapers/wallpaper_%s.jpg", new Random().nextInt(appParamsManager.appInfo.galleryImagesNum) + 1).toString();
        ShareImageDialogFragment.downloadBackgroundImage(listener.activity, url, false);

        // SimpleOnGestureListener returns false here, so the double tap is not reported as
        // consumed.
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // View y grows downward, so a positive distanceY means the finger moved down the
            // screen.
            final float distanceY = e2.getY() - e1.getY();
            final float distanceX = e2.getX() - e1.getX();

            final float horizontalDistance = Math.abs(distanceX);
            final float verticalDistance = Math.abs(distanceY);

            final RecyclerTouchListener listener = this.listener;

            // The larger axis wins; equal distances, such as 300 and 300, count as vertical
            // because the test is strict.
            if (horizontalDistance > verticalDistance) {
                // horizontal swipes are not handled
                return false;
            }
            // Resetting on each fling keeps portrait values in effect after the device leaves
            // landscape.
            minVerticalDistance = 400;
            minVerticalVelocity = 400;
            if (listener.activity != null && listener.activity instanceof NewMainActivity) {
                if (listener.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    minVerticalDistance = 500;
                    minVerticalVelocity = 5750;
                }
            }
            // Both checks are strict: in portrait a 450 px drag at 600 px/s passes, while in
            // landscape the same fling fails the 500 px distance.
            if (Math.abs(distanceY) > minVerticalDistance) {
                if (Math.abs(velocityY) > minVerticalVelocity) {
                    Activity activity = listener.activity;
                    // A downward fling focuses searchInput and asks the input method to show the
                    // keyboard for it.
                    if (distanceY > 0) {
                        if (activity instanceof NewMainActivity) {
                            ((NewMainActivity) activity).searchInput.requestFocus();
                            ((NewMainActivity) activity).inputMethodManager.showSoftInput(((NewMainActivity) activity).searchInput, 0);
                        }
                    } else {
                        // On an upward fling in zen page state 1 and full mode, a pending refresh
                        // rebuilds the pager, otherwise the zen fragment opens its feed. Every
                        // other upward case opens visual history.
                        if (activity instanceof NewMainActivity) {
                            if (((NewMainActivity) activity).zenPageState == 1) {
                                if (((NewMainActivity) activity).isZenFullMode()) {
                                    // Clearing the flag before the rebuild makes the next upward
                                    // fling show the feed instead of rebuilding again.
                                    if (((NewMainActivity) activity).zenRefreshPending) {
                                        ((NewMainActivity) activity).zenRefreshPending = false;
                                        ((NewMainActivity) activity).forceZenReload = true;
                                        ((NewMainActivity) activity).rebuildPagerAdapter();
                                    } else {
                                        ((NewMainActivity) activity).zenFragment.showFeedContent();
                                    }
                                } else {
                                    IntentHelper.openVisualHistory(1, activity, null);
                                }
                            } else {
                                IntentHelper.openVisualHistory(1, activity, null);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception from the branches above is printed, and the method still returns
            // false.
            ignored.printStackTrace();
        }
        // The fling is never reported as consumed, whichever branch ran.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // The runnable gets this listener and the code 12; storing it in pendingLongPress gives
        // the owner a reference to the posted callback, which runs on the handler's looper 100 ms
        // later.
        Runnable longPressRunnable = new LongPressRunnable(this, 12);
        this.listener.pendingLongPress = longPressRunnable;
        this.listener.handler.postDelayed(longPressRunnable, 100);
    }
}
