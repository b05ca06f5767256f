/*
 * Handles two clicks on the settings screen. Kind 0 counts quick taps and, on the tenth in a row,
 * asks whether to toggle the debug button. Any other kind opens the theme settings screen.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;

public final class SettingsClickListener implements View.OnClickListener {

	public final ActivitySettings settings;
	public final int kind;

	public SettingsClickListener(ActivitySettings settings, int kind) {
		this.kind = kind;
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0:
				// pendingResultCode works as a tap counter here. After more than 3 s since the last
				// tap it restarts at 1. Otherwise each click adds one.
				long now = System.currentTimeMillis();
				long lastClickTime = settings.lastVersionClickTime;
				settings.lastVersionClickTime = now;
				// Taps one second apart: the first sets 1, each later one adds one, and the tenth
				// reaches 10; a pause over 3000 ms restarts at 1.
				if(now - lastClickTime > 3000){
					settings.pendingResultCode=1;
				}
				else{
					settings.pendingResultCode++;
					if(settings.pendingResultCode>=10){
						// Back to 0, so the next quick tap starts a new run at 1.
						settings.pendingResultCode=0;

						final boolean showDebug = settings.prefs.getBoolean("show_debug_button", false);

						AlertDialog.Builder builder = new AlertDialog.Builder(settings);
						// The message follows whether the debug button is shown now, and the Yes
						// listener gets the same value; touching outside does not close the
						// dialog.
						builder.setMessage(settings.getString(showDebug ? R.string.DialogDebugTitleOff : R.string.DialogDebugTitleOn));
						builder.setPositiveButton(R.string.Yes, new DebugButtonClickListener(settings, showDebug));
						builder.setNegativeButton(R.string.No,null);
						Dialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				}
				break;
			default:
				Intent intent = new Intent(settings,ActivitySettingsTheme.class);
				settings.startActivity(intent);
				break;
		}
	}
}
