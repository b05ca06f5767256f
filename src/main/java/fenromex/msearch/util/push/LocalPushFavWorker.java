package fenromex.msearch.util.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkerParameters;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.NotificationHelper;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Bookmark reminder: shows the page last saved to the reading list (fav_local_push_title / _url,
 * stored by ActivitySearchEngine when it schedules this worker as "smart_search_fav") and records
 * the time in fav_last_show_push_time, which allows one reminder per 12 hours.
 */
public class LocalPushFavWorker extends androidx.work.Worker {

	public LocalPushFavWorker(
			Context context,
			WorkerParameters params) {
		super(context, params);
	}

	@Override
	public final Result doWork() {
		Context context = getApplicationContext();
		SharedPreferences prefs = NotificationHelper.getInstance(context).pushSettings;
		String title = prefs.getString("fav_local_push_title", "");
		String url = prefs.getString("fav_local_push_url", "");
		if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(url)) {
			// The tap opens the saved page; ActivityReceiveBrowserLink reports BookmarkNotifyOpen
			// for this event name.
			Intent intent = new Intent(context, ActivityReceiveBrowserLink.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.putExtra("local_push_event_name", "fav_local_push_tag");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, intent, IntentHelper.getShortcutPendingIntentFlags());
			NotificationHelper.createNotificationChannel(context, "app_server_code", context.getString(R.string.LocalPushChannelName));
			// smart_reminder.show_details: 0 - a heading with the page title below, 1 - the page
			// title alone.
			AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
			boolean onlyTitle = appInfo != null && appInfo.smartReminder != null && appInfo.smartReminder.showDetails == 1;
			NotificationCompat.Builder builder = NotificationHelper.buildNotification(context,
					onlyTitle ? title : context.getString(R.string.FavLocalPushTitle), onlyTitle ? null : title,
					"app_server_code", R.drawable.ic_bookmark_outline_white_36dp, "", "", "", false);
			builder.setContentIntent(pendingIntent);
			Notification ntf = builder.build();
			ntf.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManagerCompat.from(context).notify(101, ntf);
			prefs.edit().putLong("fav_last_show_push_time", System.currentTimeMillis()).apply();
		}
		return Result.success();
	}
}
