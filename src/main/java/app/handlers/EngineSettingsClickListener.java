package app.handlers;

import android.content.Intent;
import android.view.View;

import fenromex.msearch.ui.activity.ActivityWithSearch;
import fenromex.msearch.ui.activity.ChangeSearchEngineActivity;

/**
 * Mode 0 is the "engine settings" footer of the engine icon list: the list closes and the engine
 * management screen opens (it posts SearchEnginesChangedEvent when engines are saved). Mode 1 is
 * the overlay under the open list: a tap closes the list.
 */
public final class EngineSettingsClickListener implements View.OnClickListener {
    public final ActivityWithSearch activity;
    public final int mode;

    public EngineSettingsClickListener(ActivityWithSearch activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        if (mode == 0) {
            activity.closeSearchPanel(false);
            Intent intent = new Intent(activity, ChangeSearchEngineActivity.class);
            intent.putExtra("animation", 4);
            activity.startActivity(intent);
        } else {
            activity.closeSearchPanel(true);
        }
    }
}
