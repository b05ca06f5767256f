/*
 * Handles the update dialog's button: stores a show count of 2 in app parameter preferences, opens
 * the app's store details page, and reports an "UpdateDialog" "download" event.
 */
package fenromex.msearch.util.helpers;

import java.util.Collections;

import io.appmetrica.analytics.AppMetrica;

import android.app.Activity;
import android.content.DialogInterface;

public final class UpdateDialogClickListener
	implements android.content.DialogInterface.OnClickListener
{

	public final AppParamsManager settings;
	public final Activity activity;

	public UpdateDialogClickListener(Activity activity, AppParamsManager settings)
	{
		this.settings = settings;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// commit writes synchronously, so the count is saved before the store page opens.
		settings.prefs.edit().putInt("update_dialog_version_count_show", 2).commit();
		IntentHelper.openPlayStoreDetails(activity, "id=" + activity.getPackageName());
		AppMetrica.reportEvent("UpdateDialog", Collections.singletonMap("action", (Object) "download"));
	}
}
