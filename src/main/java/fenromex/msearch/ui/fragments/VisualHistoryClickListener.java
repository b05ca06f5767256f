/*
 * Click listener for a VisualHistoryFragment2: mode 0 opens the fragment's item, while any other
 * mode reports a close_btn click and calls onSelectionChanged(1) on the activity's history
 * fragment.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.VisualHistoryActivity;

public final class VisualHistoryClickListener implements View.OnClickListener {
    public final int mode;
    public final VisualHistoryFragment2 fragment;

    public VisualHistoryClickListener(VisualHistoryFragment2 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        VisualHistoryActivity activity;
        switch (mode) {
            case 0: {
                activity = fragment.activity;
                // Both modes skip the activity call while the activity is null, though in the
                // close mode the report is still sent first.
                if (activity != null) {
                    VisualHistoryFragment2.openItem(activity, fragment.item, false);
                    break;
                }
                break;
            }
            default: {
                ActivityAnalitics.reportVisualHistoryClick("close_btn");
                activity = fragment.activity;
                if (activity != null) {
                    activity.historyFragment.onSelectionChanged(1);
                }
                break;
            }
        }
    }
}
