/*
 * Builds and schedules app notifications. It creates channels on API 26 and later, loads remote
 * icon and picture images through Glide while blocking, and assembles NotificationCompat builders
 * with optional colour, large icon, big picture and quiet-hours sound rules. A server-sent local
 * push is stored as JSON in the "local_push_settings" preferences held by the shared instance, and
 * a one-time WorkManager job running LocalPushWorker is queued for its time of day.
 */
package fenromex.msearch.util.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;

public final class NotificationHelper {

    public final SharedPreferences pushSettings;
    public static NotificationHelper instance; 

    public NotificationHelper(Context context) {
        this.pushSettings = context.getSharedPreferences("local_push_settings", 0);
    }

    /**
     * Does nothing below API 26 or when the channel already exists, so these settings apply only
     * when a channel ID is first created. Channels get default importance, white lights, no
     * vibration, private lockscreen visibility and badges; only id_appmetrica_news also gets a
     * custom sound with alarm usage.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.WHITE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setShowBadge(true);
                if("id_appmetrica_news".equals(channelId)) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131755011"), audioAttributes);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
                
        }
    }
    
    /**
     * Blocks the calling thread until Glide delivers the image at the given size. An empty URL, or
     * any exception from the load, gives null.
     */
    public static Bitmap loadBitmap(int maxWidth, int maxHeight, Context context, String url) {

        Bitmap bitmap = null;
        if (!StringUtils.isEmpty(url)) {
            FutureTarget<Bitmap> bitmapFuture = Glide.with(context).load(url).asBitmap().into(maxWidth, maxHeight);
            try {
                bitmap = bitmapFuture.get();
            } catch (Exception e) {
            }
            // Clears the future on its handler once the load has finished.
            bitmapFuture.clear();
        }
        return bitmap;
    } 
    
    /**
     * Keeps a server local_notify for LocalPushWorker (smart_search_local_push) and schedules the
     * worker for its next hours:minutes. A push whose id is already last_local_push_id (the id sent
     * back with the app params) is not scheduled again.
     */
    public final void scheduleLocalPush(Context context, AppInfo.LocalNotify localNotify) {
        if (localNotify == null || !localNotify.isValid()
                || localNotify.id.equals(pushSettings.getString("last_local_push_id", ""))) {
            return;
        }
        pushSettings.edit().putString("smart_search_local_push", new Gson().toJson(localNotify))
                .putString("last_local_push_id", localNotify.id).apply();
        // The target keeps today's date and the current milliseconds but sets hour, minute and
        // second: at 15:00 a push for 09:30 has passed, so it moves to tomorrow and the delay is
        // about 18.5 hours.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, localNotify.hours);
        time.set(Calendar.MINUTE, localNotify.minutes);
        time.set(Calendar.SECOND, 0);
        // A time already passed today means tomorrow.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                .setInitialDelay(time.getTimeInMillis() - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build();
        // REPLACE cancels any pending job under the same unique name, so only the most recently
        // scheduled push stays queued.
        WorkManager.getInstance(context).enqueueUniqueWork("smart_search_local_push", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * The first Context is used to open the preferences; later calls return the same instance
     * whatever Context they pass.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }
    
    /**
     * Blocks on up to two image loads: the 256 by 256 large icon when showLargeIcon is set,
     * falling back to the launcher icon, and the 1024 by 512 big picture, whose style is applied
     * only if it loaded.
     */
    public static NotificationCompat.Builder buildNotification(Context context, String title, String msg, String channelId, int icon, String bigpic, String ico, String colorStr, boolean showLargeIcon) {
        
        int color = Color.WHITE;
        // colorStr comes without the hash, e.g. "FF5722" becomes "#FF5722"; an unparsable value
        // falls back to white.
        if (!StringUtils.isEmpty(colorStr)) {
            try {
                colorStr = "#" + colorStr;
                color = Color.parseColor(colorStr);
            } catch (Exception ignored) {
                color = Color.WHITE;
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setTicker(title);

        if (showLargeIcon) {
            Bitmap icoBitmap = loadBitmap(256, 256, context, ico);
            if (icoBitmap == null) {
                icoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            }
            mBuilder.setLargeIcon(icoBitmap);
        }

        // White counts as no colour, so "FFFFFF" and an unparsable string both leave the builder's
        // colour unset.
        if (color != Color.WHITE) {
            mBuilder.setColor(color);
        }

        Bitmap image = loadBitmap(1024, 512, context, bigpic);
        if (image != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(image);
            mBuilder.setStyle(bigPictureStyle);
        }

        // From API 26 the channel's importance governs the alert, so only the badge icon type is
        // set; older versions get priority 2, which is PRIORITY_MAX.
        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder.setBadgeIconType(1);
        } else {
            mBuilder.setPriority(2);
        }

        // Defaults, where 1 is DEFAULT_SOUND, apply only from 10:00 to 20:59; at 21:30 or 09:59
        // the notification is silent.
        boolean isDay = false;
        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 10 && hour < 21) {
                isDay = true;
            }
        } catch (Exception ignored) {
        }

        if (isDay) {
            mBuilder.setDefaults(1);
        } else {
            mBuilder.setSilent(true);
        }
        
        return mBuilder;
    }
}
