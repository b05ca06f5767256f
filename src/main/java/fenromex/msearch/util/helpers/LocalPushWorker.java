/*
 * WorkManager job that posts one local notification described by JSON stored under
 * "smart_search_local_push" in the notification helper's settings. Gson parses the JSON into
 * AppInfo.LocalNotify, and an empty, unparsable or invalid entry posts nothing. The tap target
 * comes from the deeplink, then the url, then a plain app launch. The work is always reported as
 * successful.
 */
package fenromex.msearch.util.helpers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;

public class LocalPushWorker extends androidx.work.Worker {

	public LocalPushWorker(
			Context context,
			WorkerParameters params) {
		super(context, params);
	}

	@Override
	public final Result doWork() {
		NotificationHelper helper = NotificationHelper.getInstance(getApplicationContext());
		AppInfo.LocalNotify localNotify;
		// Any parse error leaves localNotify null, so bad JSON is skipped instead of failing the
		// work.
		try {
			String json = helper.pushSettings.getString("smart_search_local_push", "");
			if (!StringUtils.isEmpty(json)) {
				localNotify = (AppInfo.LocalNotify) new Gson().fromJson(json, new LocalPushHelper$1().getType());
			} else {
				localNotify = null;
			}
		} catch (Exception e) {
			localNotify = null;
		}
		if (localNotify != null && localNotify.isValid()) {
			Intent intent = new Intent(getApplicationContext(), ActivityReceiveBrowserLink.class);
			// отправляем событие в аналитику
			String eventName = localNotify.event_name;
			// A non-empty event name is reported when the notification is shown and is also put
			// into the tap intent as an extra.
			if (!StringUtils.isEmpty(eventName)) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("event_name", eventName);
				AppMetrica.reportEvent("NotificationShow", params);
				intent.putExtra("local_push_event_name", eventName);
			}

			String deeplink = localNotify.deeplink;
			// A non-empty deeplink wins over url; with neither, the intent just launches the app's
			// main entry.
			if (!StringUtils.isEmpty(deeplink)) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(deeplink));
			} else {
				// если есть ссылка на страницу
				String rmplPushUrl = localNotify.url;
				if (!StringUtils.isEmpty(rmplPushUrl)) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(rmplPushUrl));
				}
				// если запуск
				else {
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setAction(Intent.ACTION_MAIN);
				}
			}
			// Request code and notification id are both 100, so a new local push replaces the
			// previous one.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, IntentHelper.getShortcutPendingIntentFlags());
			// создаем канал для уведомления
			Context context = getApplicationContext();
			NotificationHelper.createNotificationChannel(context, "app_server_code", context.getString(R.string.LocalPushChannelName));
			String id = "app_server_code";
			int idIcon = localNotify.status_icon_id;
			int icon;
			// status_icon_id values 1 to 7 map to fixed icons; any other value, for example 0 or
			// 8, gets the default search icon.
			switch (idIcon) {
				case 1:
					icon = R.drawable.ic_flash_white_36dp;
					break;
				case 2:
					icon = R.drawable.trend_fire;
					break;
				case 3:
					icon = R.drawable.ic_history;
					break;
				case 4:
					icon = R.drawable.ic_trend_buffer;
					break;
				case 5:
					icon = R.drawable.trends_flash;
					break;
				case 6:
					icon = R.drawable.ic_lightbulb_on_white_36dp;
					break;
				case 7:
					icon = R.drawable.ic_rocket_white_36dp;
					break;
				default:
					icon = R.drawable.center_search_btn;
					break;
			}
			NotificationCompat.Builder builder = NotificationHelper.buildNotification(getApplicationContext(), localNotify.title, localNotify.message,
					id, icon, localNotify.img_url, localNotify.icon_url,
					localNotify.icon_color, true);
			builder.setContentIntent(pendingIntent);
			Notification ntf = builder.build();
			ntf.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManagerCompat.from(context)
					.notify(100, ntf);
		}
		return Result.success();
	}
}
