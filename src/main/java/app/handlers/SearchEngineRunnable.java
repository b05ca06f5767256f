package app.handlers;

import android.os.Bundle;

import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import app.dispatch.TaskRunnable;

/**
 * Action 0 opens the query in a new tab. Action 1 looks up a saved page by the query (a file
 * URL). Action 2 searches the query again (a search picked on the tabs screen). Action 3 opens the
 * query in a new tab that uploads imageUrl for an image search.
 */
final public class SearchEngineRunnable implements Runnable {

    public final String query;
    public final int action;
    final public ActivitySearchEngine engine;
    public String imageUrl;

    public SearchEngineRunnable(ActivitySearchEngine activity, String query, int action) {
        this.action = action;
        this.engine = activity;
        this.query = query;
    }

    public SearchEngineRunnable(ActivitySearchEngine activity, String imageUrl, String query, int action) {
        this(activity, query, action);
        this.imageUrl = imageUrl;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                LinkMenuFragment.openInNewTab(engine, query, true, null, "browser");
                break;
            case 2:
                engine.searchInput.setText(query);
                engine.search(engine.searchButton, HistoryAddMode.No, false, null);
                break;
            case 3:
                Bundle args = new Bundle();
                args.putString("search_image_url", imageUrl);
                LinkMenuFragment.openInNewTab(engine, query, true, args, "browser");
                break;
            default:
                // The lookup runs on whatever thread calls run(). Its result is passed to the UI
                // thread as task 8.
                final SaveBookmark result = engine.searchRepository.findBookmark(query);
                engine.runOnUiThread(new TaskRunnable(8, engine, result));
                break;
        }
    }
}
