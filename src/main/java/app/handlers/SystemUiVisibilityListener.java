/*
 * Watches for system UI visibility reported as 0 on the browser activity. It acts only while the
 * activity is in full screen or in landscape orientation, and ignores other visibility values.
 */
package app.handlers;

import android.content.res.Configuration;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final ActivitySearchEngine activity;

    public SystemUiVisibilityListener(ActivitySearchEngine activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        ActivitySearchEngine activitySearchEngine = activity;
        if (visibility == 0) {
            // In portrait and not in full screen, this returns at once. In landscape with
            // isFullScreen false, it still goes on to the pause check.
            if (!activitySearchEngine.isFullScreen && activitySearchEngine.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }
            // Coming back from pause leaves full screen once and clears the flag; otherwise the
            // bars that came back are hidden again.
            if (activitySearchEngine.isPaused) {
                activitySearchEngine.exitFullScreen();
                activitySearchEngine.isPaused = false;
            } else {
                activitySearchEngine.enterFullScreen(false);
            }
        }
    }
}
