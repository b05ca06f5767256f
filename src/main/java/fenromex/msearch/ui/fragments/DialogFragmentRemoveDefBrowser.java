/*
 * Asks whether to clear the default-browser setting of the package passed in
 * "arg_browser_package"; Clear opens that app's system details screen. Cancelling the dialog and
 * pressing Cancel both call refreshSettings, which refreshes the default-browser state only when
 * the host is an ActivitySettings. The details screen is started from the activity with request
 * code 125, so any result goes to the activity, not to this fragment.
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

public class DialogFragmentRemoveDefBrowser extends DialogFragmentNight implements DialogInterface.OnClickListener {

	/**
	 * Null when the argument is absent; Clear then only closes the dialog.
	 */
	private String browserPackage;
	
	@Override
	public final Dialog a() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle arg = getArguments();
		if (arg != null) {
			browserPackage = arg.getString("arg_browser_package");
		}
		//Canceled listener
		builder.setNegativeButton(R.string.Cancel, this );
		// Создаем диалог
		builder.setTitle(R.string.SVDialogDefaultBrowserAppTitle)
				.setMessage(R.string.SVDialogDefaultBrowserAppMessage)
				.setPositiveButton(R.string.SVDialogDefaultBrowserAppBtnClear, this);

		return builder.create();
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		refreshSettings();
	}
	
	private void refreshSettings(){
		if (getActivity() instanceof ActivitySettings){
			((ActivitySettings)getActivity()).refreshDefaultBrowser();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case Dialog.BUTTON_POSITIVE:
				if (browserPackage != null) {
					Intent appDetail = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The package: URI selects which app's details screen opens.
					appDetail.setData(Uri.parse("package:" + browserPackage));
					getActivity().startActivityForResult(appDetail, 125);
				}
				break;

			case Dialog.BUTTON_NEGATIVE:
				refreshSettings();
				break;
		}
	}
}
