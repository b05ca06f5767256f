/*
 * Runnable that refreshes app parameters through AppParamsManager only when the stored last-update
 * time is older than maxAgeMillis, doing both the check and the update while holding
 * AppParamsManager.lock.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;

public final class AppParamsUpdateTask
	implements Runnable
{

	public final long maxAgeMillis;
	public final Context context;

	public AppParamsUpdateTask(AppParamsManager settings, long maxAgeMillis, Context context)
	{
		this.settings = settings;
		this.maxAgeMillis = maxAgeMillis;
		this.context = context;
	}

	@Override
	public void run()
	{
		synchronized (AppParamsManager.lock)
		{
			// A missing key reads as 0, so the first run updates; Math.abs also treats a stored
			// time in the future, such as after a clock change, as stale.
			if (Math.abs(System.currentTimeMillis() - settings.prefs.getLong("last_update_app_params_time", 0L)) > maxAgeMillis)
				settings.updateAppParams(maxAgeMillis, context);
		}
	}

	public final AppParamsManager settings;
}
