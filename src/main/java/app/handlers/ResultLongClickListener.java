/*
 * Long-click handler for two activities. Action 0 shows the search result screen's app parameters
 * as JSON in a dialog whose positive button copies that text through DialogClickListener2 action
 * 0. Any other action clears the visual history.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithNightMode;
import fenromex.msearch.ui.activity.VisualHistoryActivity;

public final class ResultLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final ActivityWithNightMode host;

    public ResultLongClickListener(ActivityWithNightMode activity, int action) {
        this.action = action;
        this.host = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (action) {
            case 0:
                ActivitySearchResult activity = (ActivitySearchResult) host;
                // Falls back to a placeholder message when no app info has been loaded.
                String params = activity.getString(R.string.ParamsDialogEmpty);
                if (activity.appParams.appInfo != null) {
                    params = new Gson().toJson(activity.appParams.appInfo);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The close button has a null listener, so it only dismisses the dialog.
                builder.setTitle(activity.getString(R.string.ParamsDialogTitle)).setMessage(params).setCancelable(true)
                        .setNegativeButton(R.string.CommonClose, null).setPositiveButton(activity.getString(R.string.ParamsDialogToBuffer), new DialogClickListener2(activity, params, 0));
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            default:
                ((VisualHistoryActivity) host).clearHistory();
                break;
        }
        // Returning false marks the long click as not consumed, so a click listener on the same
        // view can still fire when the finger lifts.
        return false;
    }
}
