package app.handlers;

import app.network.SuggestCallback;
import fenromex.msearch.ui.activity.ActivityChangeReading;
import fenromex.msearch.ui.fragments.LoadingDialogFragment;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * With kind 0 the result goes to applyTitle. Any other kind treats the result as an icon URL.
 */
public final class ReadingTitleCallback implements SuggestCallback {
    public final ActivityChangeReading activity;
    public final int kind;

    public ReadingTitleCallback(ActivityChangeReading activityChangeReading, int i) {
        kind = i;
        activity = activityChangeReading;
    }

    @Override
    public final void a(String icon) {
        int i = kind;
        ActivityChangeReading activityChangeReading = activity;
        switch (i) {
            case 0:
                int i2 = ActivityChangeReading.DEFAULT_RESULT;
                activityChangeReading.applyTitle(icon);
                return;
            default:
                int i3 = ActivityChangeReading.DEFAULT_RESULT;
                // Does nothing once the activity is no longer active.
                if (activityChangeReading.active) {
                    // A blank result falls back to the name "default_favicon.png", which
                    // HistoryAdapter shows as the bundled drawable.
                    if (StringUtils.isBlank(icon)) {
                        icon = "default_favicon.png";
                    }
                    activityChangeReading.readingItem.setPictureURl(icon);
                    activityChangeReading.loadIcon(icon);
                    // The item is updated before the loading dialog is dismissed and the activity
                    // finishes.
                    activityChangeReading.readingManager.insertItem(0, activityChangeReading.readingItem, true, true);
                    int i4 = LoadingDialogFragment.DEFAULT_CODE;
                    androidx.fragment.app.t_2 fragment = activityChangeReading.y().D("DialogFragmentLoading");
                    if (fragment instanceof androidx.fragment.app.o_2) {
                        ((androidx.fragment.app.o_2) fragment).e0(false, false);
                    }
                    activityChangeReading.finish();
                    return;
                }
                return;
        }
    }
}
