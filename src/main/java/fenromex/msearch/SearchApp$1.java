package fenromex.msearch;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;

/**
 * Observes the whole process lifecycle, so pause means no activity of the app is in front.
 */
class SearchApp$1 implements LifecycleObserver {
    public final SearchApp app;

    public SearchApp$1(SearchApp searchApp) {
        this.app = searchApp;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onEnterBackground() {
        // App goes to background
        app.inBackground = true;
        long currentTimemillis = System.currentTimeMillis();
        // isReturnFromBackground reads this timestamp and resets it to 0.
        app.prefs.edit().putLong("time_go_background", currentTimemillis).apply();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onEnterForeground() {
        // App in foreground
        app.inBackground = false;
        // Stale server params are fetched again in the background, once the licence is accepted.
        if (!ActivityReceiveBrowserLink.shouldShowLicense(app.appContext)) {
            app.updateAppParams();
        }
    }
}
