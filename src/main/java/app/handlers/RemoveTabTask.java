package app.handlers;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Takes the tab at index out of the browser's pager, on the UI thread. The pager has already moved
 * to another tab, so the one removed is not the one on screen.
 */
public final class RemoveTabTask implements Runnable {
    public final ActivitySearchEngine engine;
    public final int index;

    public RemoveTabTask(ActivitySearchEngine engine, int index) {
        this.engine = engine;
        this.index = index;
    }

    @Override
    public final void run() {
        if (index >= 0 && index < engine.tabsAdapter.fragments.size() && engine.tabsAdapter.fragments.size() > 1) {
            engine.tabsAdapter.fragments.remove(index);
            engine.tabsAdapter.notifyDataSetChanged();
        }
    }
}
