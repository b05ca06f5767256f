package app.handlers;

import android.content.DialogInterface;

import app.search.SearchEngineLoader;
import app.suggest.SearchEngineListAdapter;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ChangeSearchEngineActivity;
import fenromex.msearch.util.helpers.ToastHelper;

public final class ClearEnginesConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final androidx.preference.e_2 preferenceFragment;

    public ClearEnginesConfirmListener(androidx.preference.e_2 preferenceFragment, int mode) {
        this.mode = mode;
        this.preferenceFragment = preferenceFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only mode 0 acts.
        if (mode != 0) return;
        androidx.preference.e_2 fragment = this.preferenceFragment;
        ((ChangeSearchEngineActivity) fragment.b).engines.clear();
        ChangeSearchEngineActivity activity = (ChangeSearchEngineActivity) fragment.b;
        activity.engines = SearchEngineLoader.loadEngines(activity.getApplicationContext(), true);
        SearchEngineListAdapter listAdapter = activity.engineListAdapter;
        // The adapter and the reorder helper must both point at the new list instance, or they
        // keep the cleared one.
        listAdapter.engines = activity.engines;
        listAdapter.notifyDataSetChanged();
        activity.reorderHelper.engines = activity.engines;
        ToastHelper.show(activity, activity.getString(R.string.ChangeEnginesFormConfirmationComplete), 0);
    }
}
