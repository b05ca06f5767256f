package app.dispatch;

import android.app.Activity;
import android.content.Intent;

import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import gesture.MainGestureListener;

/**
 * Posted 100 ms after a long press on the main screen; a long press on a tile cancels it
 * (ItemLongClickListener2). Mode 12: a long press on the free area opens the theme settings,
 * where the main-screen background is chosen.
 */
public final class LongPressRunnable implements Runnable {
    public final MainGestureListener owner;
    public final int mode;

    public LongPressRunnable(MainGestureListener owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Activity activity = owner.listener.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, ActivitySettingsTheme.class));
        }
    }
}
