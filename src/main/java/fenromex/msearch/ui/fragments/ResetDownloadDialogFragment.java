/*
 * Shows a one-time informational dialog with a single OK button. showOnce gates it on the
 * "dialog_download_pie_reseted" preference, so the message is offered at most once per preference
 * store, and it sets that flag right after requesting the show.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import fenromex.msearch.R;

public class ResetDownloadDialogFragment extends DialogFragment {

    public static void showOnce(FragmentActivity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isReseted = sharedPreferences.getBoolean("dialog_download_pie_reseted", false);
        // The check is skipped when the activity is finishing or a fragment with the same tag is
        // already attached, which keeps two copies from stacking.
        if (!isReseted && !activity.isFinishing() && activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentResetDownload") == null) {
            ResetDownloadDialogFragment fragment = new ResetDownloadDialogFragment();
            fragment.show(activity.getSupportFragmentManager(), "DialogFragmentResetDownload");
            sharedPreferences.edit().putBoolean("dialog_download_pie_reseted", true).apply();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.SVDownloadPieReset);
        // A null listener on OK only dismisses the dialog.
        builder.setPositiveButton(R.string.Ok, null);
        return builder.create();
    }
}
