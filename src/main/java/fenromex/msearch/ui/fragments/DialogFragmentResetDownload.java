/*
 * Shows a one-message dialog at most once per default preference store. showOnce skips when the
 * boolean flag is already set, when the activity is null or finishing, or when a fragment with
 * this class's simple name as tag is already attached. Otherwise it shows the dialog and then
 * records the flag. The overridden f builds the message with a single OK button that has no
 * listener.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import common.DialogBuilder;

import fenromex.msearch.R;

public class DialogFragmentResetDownload extends DialogFragment {
    public static void showOnce(FragmentActivity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        boolean isNotReseted = !sp.getBoolean("dialog_download_pie_reseted", false);
        if (isNotReseted && activity != null && !activity.isFinishing()) {
            boolean dialogIsEmpty = activity.getSupportFragmentManager()
                    .findFragmentByTag(DialogFragmentResetDownload.class.getSimpleName()) == null;
            // The tag lookup stops a second copy from stacking on top of one that is still
            // attached, for example after a repeated call.
            if (dialogIsEmpty) {
                new DialogFragmentResetDownload()
                        .show(activity.getSupportFragmentManager(), DialogFragmentResetDownload.class.getSimpleName());
                // apply() writes the flag asynchronously, and it is only set when the dialog was
                // actually shown.
                sp.edit().putBoolean("dialog_download_pie_reseted", true).apply();
            }
        }
    }

    @Override
    public final Dialog f() {
        return new DialogBuilder(m())
                .setMessage(R.string.SVDownloadPieReset)
                .setPositiveButton(R.string.Ok, null)
                .create();
    }
}
