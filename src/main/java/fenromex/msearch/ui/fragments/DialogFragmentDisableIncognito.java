/*
 * Offers to turn off night mode or, when that is off, incognito mode, picking texts and action
 * from the "night_mode_on" preference. After one mode is turned off, showIfNeeded(activity, true)
 * shows this dialog again if a mode is still on, or DialogFragmentStyle otherwise, so the user
 * steps through each active mode.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import o.clq;

import common.IncognitoDisabledEvent;
import common.IncognitoSettings;
import common.NightModeManager;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;

public class DialogFragmentDisableIncognito extends DialogFragmentNight
{
	FragmentActivity activity;
	boolean nightMode = false;
	
	@Override
	public final Dialog createDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		
		activity = getActivity();
		
		final Context applicationContext = getActivity().getApplicationContext();
		
		// Read once when the dialog is built; it decides both the texts and which mode the
		// positive button turns off.
		nightMode = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(
				"night_mode_on", false);		
		
		b.setTitle(nightMode?R.string.DialogStyleNightDisableTitle:R.string.DialogStyleDisableTitle);
		b.setMessage(nightMode?R.string.DialogStyleNightDisableText:R.string.DialogStyleDisableIncognitoText);
		b.setPositiveButton(R.string.DialogStyleDisableIncognitoDisable, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (nightMode)
				{
					NightModeManager.getInstance(applicationContext).setNightMode(false, true);
					ActivityAnalitics.trackScreen("main");

					// force is needed because this dialog is still attached under the same tag
					// while its button listener runs, so the tag check alone would block the next
					// one.
					DialogFragmentDisableIncognito.showIfNeeded(activity, true);
					return;
				}					
				
				IncognitoSettings.getInstance(applicationContext).setEnabled(false);
				// After incognito is disabled, an IncognitoDisabledEvent is passed to clq.a().d.
				clq.a().d(new IncognitoDisabledEvent());
				
				DialogFragmentDisableIncognito.showIfNeeded(activity, true);
			}
		});
		b.setNegativeButton(R.string.Cancel, null);

		return b.create();
	}
	
	public static void showIfNeeded(FragmentActivity activity, boolean force)
	{
		if(activity != null) {
			
			// Incognito or night mode on shows this dialog; neither on shows the style dialog
			// instead; a null activity does nothing.
			if(IncognitoSettings.getInstance(activity.getApplicationContext()).enabled || NightModeManager.getInstance(activity.getApplicationContext()).nightModeEnabled)
			{
				if (!activity.isFinishing() && (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentDisableIncognito") == null || force))
					new DialogFragmentDisableIncognito().show(activity.getSupportFragmentManager(), "DialogFragmentDisableIncognito");
			}
			else
				DialogFragmentStyle.show(activity);
		}
	}
}
