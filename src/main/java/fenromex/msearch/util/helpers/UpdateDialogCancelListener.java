package fenromex.msearch.util.helpers;

import android.content.DialogInterface;

public final class UpdateDialogCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	public UpdateDialogCancelListener()
	{
	}

	/**
	 * Runs when the update dialog is dismissed without pressing a button.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		android.support.v4.media.d_2.z("action", "cancel", "UpdateDialog");
	}
}
