package app.handlers;

import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import app.dispatch.TaskRunnable;

/**
 * Action 0 opens the query in a new tab. Any other action looks up a bookmark by the query.
 */
final public class SearchEngineRunnable implements Runnable {

    public final String query;
    public final int action;
    final public ActivitySearchEngine engine;

    public SearchEngineRunnable(ActivitySearchEngine activity, String query, int action) {
        this.action = action;
        this.engine = activity;
        this.query = query;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                LinkMenuFragment.openInNewTab(engine, query, true, null, "browser");
                break;
            default:
                // The lookup runs on whatever thread calls run(). Its result is passed to the UI
                // thread as task 8.
                final SaveBookmark result = engine.browserHelper.getBookmark(query);
                engine.runOnUiThread(new TaskRunnable(8, engine, result));
                break;
        }
    }
}
