/*
 * In mode 0 only, a dialog click resets a ChangeSearchEngineActivity's engine list to the loaded
 * defaults. The activity is reached through the target of the given RestoreDefaultsClickListener.
 * The old list is cleared, a fresh one is loaded, and the adapter is pointed at it, refreshed and
 * rebound to the list view. A confirmation toast follows.
 */
package app.handlers;

import android.content.DialogInterface;

import app.search.SearchEngineLoader;
import app.suggest.SearchEngineListAdapter;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ChangeSearchEngineActivity;
import fenromex.msearch.util.helpers.ToastHelper;

public final class ClearEnginesConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RestoreDefaultsClickListener preferenceFragment;

    public ClearEnginesConfirmListener(RestoreDefaultsClickListener preferenceFragment, int mode) {
        this.mode = mode;
        this.preferenceFragment = preferenceFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button index is ignored; any mode other than 0 leaves the list untouched.
        if (mode != 0) return;
        RestoreDefaultsClickListener fragment = this.preferenceFragment;
        ((ChangeSearchEngineActivity) fragment.target).engines.clear();
        ChangeSearchEngineActivity activity = (ChangeSearchEngineActivity) fragment.target;
        activity.engines = SearchEngineLoader.loadSearchEngines(activity.getApplicationContext(), true);
        SearchEngineListAdapter listAdapter = activity.adapter;
        // The adapter takes the new list reference, so later edits to activity.engines show up in
        // the list.
        listAdapter.items = activity.engines;
        listAdapter.notifyDataSetChanged();
        activity.listView.bindAdapter(listAdapter);
        ToastHelper.show(activity, activity.getString(R.string.ChangeEnginesFormConfirmationComplete), 0);
    }
}
