/*
 * Explains incognito mode in a dialog and, on Ok, records the choice and starts private browsing
 * in the hosting activity. show() adds the dialog only for a non-null, non-finishing activity
 * whose manager's a() call for the "DialogFragmentIncognito" tag returns null. On Ok, false is
 * stored under "show_incognito_dialog". Then NewMainActivity starts incognito, or in
 * ActivitySearchEngine the fragment tagged "ShareDialogFragment" toggles private mode. Cancel only
 * closes the dialog.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;

public class DialogFragmentIncognito extends DialogFragmentNight {
    public static void show(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()
                && activity.getSupportFragmentManager().a("DialogFragmentIncognito") == null) {
            DialogFragmentIncognito dlgIncognito = new DialogFragmentIncognito();
            dlgIncognito.a(activity.getSupportFragmentManager(), "DialogFragmentIncognito");
        }
    }

    @Override
    public final Dialog a() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Final so the Ok listener, which runs later, can use it to reach the default preferences.
        final Context applicationContext = getActivity().getApplicationContext();

        builder.setTitle(R.string.DialogIncognitoTitle);
        builder.setMessage(applicationContext.getString(R.string.DialogIncognitoText));

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                FragmentActivity activity = getActivity();
                // The activity is read again at click time; if the fragment is detached it is null
                // and nothing is saved or started.
                if(activity != null){
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                    // commit() writes synchronously, so the flag is stored before incognito
                    // starts.
                    pref.edit().putBoolean("show_incognito_dialog", false).commit();

                    if (activity instanceof NewMainActivity) {
                        ((NewMainActivity) getActivity()).startIncognito();
                    } else if(activity instanceof  ActivitySearchEngine){
                        // Other host activities get only the preference change.
                        Fragment prev = ((ActivitySearchEngine)activity).getSupportFragmentManager().a("ShareDialogFragment");
                        // Only a ShareDialogFragment under that tag is toggled; a missing or
                        // different fragment is ignored.
                        if(prev!=null && prev instanceof ShareDialogFragment)
                            ((ShareDialogFragment) prev).togglePrivateMode();
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        // Logged whenever a() builds the dialog, not when show() is called.
        ActivityAnalitics.incognitoDialogShown();

        return builder.create();
    }
}
