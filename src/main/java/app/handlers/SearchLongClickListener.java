/*
 * Long-press handler for buttons of the search activity. Kind 0 and any kind above 2 open main
 * activity page 3 and return false, so the press is not marked as consumed. Kinds 1 and 2 build a
 * menu anchored on visHistoryButton, from bookmark_menu or vis_history_menu_item, and store in
 * quinary a MultiTypeAdapter of kind 18 that wraps this listener. Kind 2 returns true and so
 * consumes the press, while kind 1 returns false.
 */
package app.handlers;

import android.view.View;

import app.database.MultiTypeAdapter;
import app.history.ModelBuilder;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.IntentHelper;

public final class SearchLongClickListener implements View.OnLongClickListener {
    public final ActivitySearchEngine engine;
    public final int kind;

    public SearchLongClickListener(ActivitySearchEngine activitySearchEngine, int i) {
        this.kind = i;
        this.engine = activitySearchEngine;
    }

    @Override
    public final boolean onLongClick(View v) {
        int i = this.kind;
        ActivitySearchEngine activitySearchEngine = this.engine;
        switch (i) {
            case 0:
                IntentHelper.openMainActivityPage(activitySearchEngine, 3);
                return false;
            case 1:
                ModelBuilder builder = new ModelBuilder(activitySearchEngine, activitySearchEngine.visHistoryButton);
                builder.inflateMenu(R.menu.bookmark_menu);
                // ActionRunnable later casts this adapter's delegate back to
                // SearchLongClickListener to reach engine.
                builder.quinary = new MultiTypeAdapter(this, 18);
                builder.ensurePopupShown();
                return false;
            case 2:
                ModelBuilder builder2 = new ModelBuilder(activitySearchEngine, activitySearchEngine.visHistoryButton);
                builder2.inflateMenu(R.menu.vis_history_menu_item);
                builder2.quinary = new MultiTypeAdapter(this, 18);
                builder2.ensurePopupShown();
                return true;
            default:
                IntentHelper.openMainActivityPage(activitySearchEngine, 3);
                return false;
        }
    }
}
