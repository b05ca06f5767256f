/*
 * Decides which style dialog to show, and builds the dialog that offers to turn off night mode or
 * private mode. The static show() checks both modes: if either is on, it shows this fragment, and
 * otherwise it opens the color chooser. onCreateDialog reads the night_mode_on preference to pick
 * the texts, and attaches a DialogClickListener of kind 0. After each confirm that listener calls
 * show() again, so the user steps from night mode to private mode to colors.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.WebProfileManager;

public class DisableIncognitoDialogFragment extends BaseThemeFragment {

    /**
     * Set in onCreateDialog; DialogClickListener reads it to pick which mode to turn off.
     */
    public boolean nightMode = false;
    /**
     * Kept so DialogClickListener can pass it back to show() after a click.
     */
    public FragmentActivity activity;
    public static void show(FragmentActivity activity, boolean disabledFromSettings) {

        if (activity != null) {
            WebProfileManager webProfileManager = WebProfileManager.getInstance(activity.getApplicationContext());
            // Either mode being on leads to the disable dialog; the color chooser opens only when
            // both are off.
            if (webProfileManager.privateMode || StyleManager.getInstance(activity.getApplicationContext()).nightMode) {
                // A finishing activity gets no dialog and no color chooser.
                if (!activity.isFinishing()) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    // One instance per tag normally, but a call made after a confirm replaces it,
                    // because the fragment that was just confirmed may still be in the manager.
                    if (fm.findFragmentByTag("DialogFragmentDisableIncognito") == null || disabledFromSettings) {
                        DisableIncognitoDialogFragment disableIncognitoDialogFragment = new DisableIncognitoDialogFragment();
                        disableIncognitoDialogFragment.show(fm, "DialogFragmentDisableIncognito");
                    }
                }
            } else
                ColorChooserDialog.showColorDialog(activity);
        }

    }

    public DisableIncognitoDialogFragment() {

    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        activity = getActivity();
        Context appContext = activity.getApplicationContext();

        // Read from preferences rather than from StyleManager, so the texts and
        // DialogClickListener's branch follow the stored setting.
        nightMode = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("night_mode_on", false);
        dialogBuilder.setTitle(nightMode ? R.string.DialogStyleNightDisableTitle
                : R.string.DialogStyleDisableTitle);
        dialogBuilder.setMessage(nightMode ? R.string.DialogStyleNightDisableText : R.string.DialogStyleDisableIncognitoText);
        dialogBuilder.setPositiveButton(R.string.DialogStyleDisableIncognitoDisable, new DialogClickListener(this, appContext, 0));
        // A null listener makes Cancel just dismiss, with no change to either mode.
        dialogBuilder.setNegativeButton(R.string.Cancel, null);
        return dialogBuilder.create();
    }

}
