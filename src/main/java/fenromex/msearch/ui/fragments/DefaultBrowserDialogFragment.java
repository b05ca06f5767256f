/*
 * Asks whether to clear the current default browser and, on agreement, opens the system
 * app-details screen for the package passed in "arg_browser_package". Cancelling, by button or by
 * back, syncs the settings screen's default-browser switch with the real state again. The positive
 * path leaves the switch alone and hands off with request code 125.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.util.helpers.IntentHelper;

public class DefaultBrowserDialogFragment extends BaseThemeFragment implements DialogInterface.OnClickListener
{

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle b = getArguments();
        if (b != null) {
            browserPackage = b.getString("arg_browser_package");
        }

        builder.setNegativeButton(R.string.Cancel, this);
        builder.setTitle(R.string.SVDialogDefaultBrowserAppTitle);
        builder.setMessage(R.string.SVDialogDefaultBrowserAppMessage);
        builder.setPositiveButton(R.string.SVDialogDefaultBrowserAppBtnClear, this);
        return builder.create();
    }

    public final void refreshBrowserSwitch()
    {
        Object activity = getActivity();
        // Only ActivitySettings has the switch, so under any other host this does nothing.
        if (activity instanceof ActivitySettings) {
            ActivitySettings settings = (ActivitySettings) getActivity();
            // The guard flag is cleared before setChecked, so the switch change is not ignored.
            settings.ignoreBrowserSwitch = false;
            settings.switchDefaultBrowser.setChecked(IntentHelper.isDefaultBrowser(settings.getApplicationContext()));
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        refreshBrowserSwitch();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // -2 is the negative button and -1 the positive. With no package argument, the positive
        // button only closes the dialog.
        if (which != -2) {
            if (which == -1 && browserPackage != null) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + browserPackage));
                getActivity().startActivityForResult(intent, 125);
            }
        } else {
            refreshBrowserSwitch();
        }

    }

    public String browserPackage;
}
