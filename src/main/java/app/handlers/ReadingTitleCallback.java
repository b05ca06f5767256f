/*
 * Handles two string results for the change-reading screen. Kind 0 passes a title to applyTitle.
 * Any other kind treats the string as an icon URL and completes the save: it stores the URL on the
 * reading item, shows the icon, inserts the item at position 0 of the reading manager, dismisses
 * the loading dialog if present and finishes the activity.
 */
package app.handlers;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.network.SuggestCallback;
import fenromex.msearch.ui.activity.ActivityChangeReading;
import fenromex.msearch.ui.fragments.LoadingDialogFragment;
import fenromex.msearch.util.helpers.StringUtils;

public final class ReadingTitleCallback implements SuggestCallback {
    public final ActivityChangeReading activity;
    public final int kind;

    public ReadingTitleCallback(ActivityChangeReading activityChangeReading, int i) {
        kind = i;
        activity = activityChangeReading;
    }

    @Override
    public final void onResult(String icon) {
        int i = kind;
        ActivityChangeReading activityChangeReading = activity;
        switch (i) {
            case 0:
                int i2 = ActivityChangeReading.DEFAULT_RESULT;
                activityChangeReading.applyTitle(icon);
                return;
            default:
                int i3 = ActivityChangeReading.DEFAULT_RESULT;
                // The icon branch runs only while the activity is at least CREATED, so a result
                // that arrives after it is destroyed is dropped without saving.
                if (activityChangeReading.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    if (StringUtils.isBlank(icon)) {
                        // A blank URL becomes "default_favicon.png", the name HistoryAdapter draws
                        // as the bundled icon.
                        icon = "default_favicon.png";
                    }
                    activityChangeReading.readingItem.setPictureURl(icon);
                    activityChangeReading.loadIcon(icon);
                    activityChangeReading.readingManager.insertItem(0, activityChangeReading.readingItem, true, true);
                    int i4 = LoadingDialogFragment.DEFAULT_CODE;
                    Fragment fragment = activityChangeReading.getSupportFragmentManager().findFragmentByTag("DialogFragmentLoading");
                    // The tag lookup may return null or a fragment of another type; the instanceof
                    // check covers both, so finish still runs when no dialog is showing.
                    if (fragment instanceof DialogFragment) {
                        ((DialogFragment) fragment).dismiss();
                    }
                    activityChangeReading.finish();
                    return;
                }
                return;
        }
    }
}
