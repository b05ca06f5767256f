package app.handlers;

import android.view.View;

import app.suggest.SearchEngineListAdapter;
import fenromex.msearch.data.item.SearchEngine;

/**
 * The add/delete button of a SearchEngineListAdapter row (mode 3): shows a hidden engine or hides a
 * shown one, as ClickHandler does for the bookmark rows of BookmarkAdapter2. A hidden engine moves to
 * the end of the list; notifyDataSetChanged then sorts and puts the placeholder before the first
 * hidden engine.
 */
public final class EngineHideClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchEngineListAdapter adapter;
    public final SearchEngine engine;

    public EngineHideClickListener(int mode, SearchEngineListAdapter adapter, SearchEngine engine) {
        this.mode = mode;
        this.adapter = adapter;
        this.engine = engine;
    }

    @Override
    public final void onClick(View view) {
        if (engine.isHidden()) {
            engine.setHidden(false);
        } else {
            engine.setHidden(true);
            adapter.items.remove(engine);
            adapter.items.add(engine);
        }
        adapter.notifyDataSetChanged();
    }
}
