package app.handlers;

import java.util.TimerTask;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Timer task that does no UI work itself; it posts back to the activity's UI thread. kind 0 and
 * any other value post different actions.
 */
public final class DelayedUiTask extends TimerTask {
    public final ActivitySearchEngine engine;
    public final int kind;
    public final int mode;

    public DelayedUiTask(ActivitySearchEngine activitySearchEngine, int i, int i2) {
        // The constructor takes mode first and kind second.
        kind = i2;
        engine = activitySearchEngine;
        mode = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                engine.runOnUiThread(new androidx.activity.b_2(this, 28));
                return;
            default:
                engine.runOnUiThread(new androidx.activity.b_2(this, 29));
                return;
        }
    }
}
