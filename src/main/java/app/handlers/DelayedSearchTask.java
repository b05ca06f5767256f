/*
 * Timer callback that hands its stored URL and title to BackgroundTaskRunnable kind 0, which opens
 * them in a new tab.
 */
package app.handlers;

import java.util.TimerTask;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Отложенный поиск: по срабатыванию таймера запускает поиск в UI-потоке.
 */
public final class DelayedSearchTask extends TimerTask {
    public final ActivitySearchEngine searchEngineActivity;
    public final String url;
    public final String title;

    public DelayedSearchTask(ActivitySearchEngine searchEngineActivity, String url, String title) {
        super();
        this.searchEngineActivity = searchEngineActivity;
        this.url = url;
        this.title = title;
    }

    @Override
    public final void run() {
        // TimerTask runs on the timer's own thread, so the tab opening is posted to the activity's
        // UI thread instead of running here.
        BackgroundTaskRunnable task = new BackgroundTaskRunnable(this, 0);
        searchEngineActivity.runOnUiThread(task);
    }
}
