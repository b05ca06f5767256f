/*
 * Shows the incognito (private mode) explanation dialog at most once per activity, using a
 * fragment tag as the guard. Its OK button runs DialogClickListener with type 1, and its Cancel
 * button runs DialogActionClickListener with type 5.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.appmetrica.analytics.AppMetrica;

import app.handlers.DialogActionClickListener;
import fenromex.msearch.R;

public class IncognitoDialogFragment extends BaseThemeFragment {

    /**
     * Entry point for showing the dialog; it does nothing for a null or finishing activity, since
     * showing a dialog then would fail.
     */
    public static void showIncognitoDialog(FragmentActivity activity) {
        // Check activity
        if (activity == null || activity.isFinishing())
            return;
        //Check already exists
        if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentIncognito") == null) {
            // The same tag is used for the lookup above and for show, so a second tap while the
            // dialog is up adds no duplicate.
            IncognitoDialogFragment dialog = new IncognitoDialogFragment();
            dialog.show(activity.getSupportFragmentManager(), "DialogFragmentIncognito");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The application context outlives the activity, so the OK listener can keep it without
        // holding the activity.
        Context context = getActivity().getApplicationContext();
        builder.setTitle(R.string.DialogIncognitoTitle);

        String text = context.getString(R.string.DialogIncognitoText);
        builder.setMessage(text);

        builder.setPositiveButton(R.string.Ok, new DialogClickListener(this, context, 1));

        builder.setNegativeButton(R.string.Cancel, new DialogActionClickListener(this, 5));

        // The event is reported each time the dialog is built, which includes rebuilds after a
        // configuration change.
        AppMetrica.reportEvent("PrivateModeDialogShow");
        return builder.create();
    }
}
