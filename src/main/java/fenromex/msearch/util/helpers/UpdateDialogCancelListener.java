/*
 * Reports an "UpdateDialog" AppMetrica event with action "cancel" when the update dialog is
 * cancelled; it holds no state.
 */
package fenromex.msearch.util.helpers;

import java.util.Collections;

import io.appmetrica.analytics.AppMetrica;

import android.content.DialogInterface;

public final class UpdateDialogCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	public UpdateDialogCancelListener()
	{
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		AppMetrica.reportEvent("UpdateDialog", Collections.singletonMap("action", (Object) "cancel"));
	}
}
