package app.handlers;

import java.util.TimerTask;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Timer task that does no UI work itself; it posts the removal of the tab at index mode back to the
 * activity's UI thread. kind 0 is a tab the user closed, any other kind the oldest tab dropped
 * when too many are open.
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
        engine.runOnUiThread(new RemoveTabTask(engine, mode));
    }
}
