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
import android.os.Handler;

import android.support.v4.media.k_2;

import d3.d_2;

import f0.s_2;
import f0.u;

import h2.c_2;
import h2.e_2;
import h2.g_2;

import java.util.Calendar;

import fenromex.msearch.R;

public final class NotificationHelper {

    public final SharedPreferences pushSettings;
    public static NotificationHelper instance; 

    public NotificationHelper(Context context) {
        this.pushSettings = context.getSharedPreferences("local_push_settings", 0);
    }

    /**
     * Does nothing below API 26 or when a channel with this id already exists. Android keeps a
     * channel's settings fixed once it is created, so changes here reach only new installs or new
     * ids.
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
                // Only this channel gets a custom sound, played with alarm usage.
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
     * Returns null for an empty url or when loading fails. Exceptions from get are swallowed.
     */
    public static Bitmap loadBitmap(int maxWidth, int maxHeight, Context context, String url) {

        Bitmap bitmap = null;
        if (!StringUtils.isEmpty(url)) {
            c_2 imageRequest = g_2.e(context).l(String.class);
            imageRequest.f(url);
  
            e_2 requestHandle = imageRequest.j();
            Handler handler = requestHandle.c.l;
            d_2 bitmapFuture = new d_2(handler, maxWidth, maxHeight);
            handler.post(new k_2(13, requestHandle, bitmapFuture));
            try {
                bitmap = (Bitmap) bitmapFuture.get();
            } catch (Exception e) {
            }
            // Posts the future back to its handler once the load has finished.
            bitmapFuture.a.post(bitmapFuture);
        }
        return bitmap;
    } 
    
    /**
     * Built from the first context passed in; later contexts are ignored.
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
    
    public static u buildNotification(Context context, String title, String msg, String channelId, int icon, String bigpic, String ico, String colorStr, boolean showLargeIcon) {
        
        // colorStr comes without the leading '#', so "FF0000" becomes "#FF0000". Unparseable text
        // falls back to white.
        int color = Color.WHITE;
        if (!StringUtils.isEmpty(colorStr)) {
            try {
                colorStr = "#" + colorStr;
                color = Color.parseColor(colorStr);
            } catch (Exception ignored) {
                color = Color.WHITE;
            }
        }

        u mBuilder = new u(context, channelId);
        mBuilder.A.icon = icon;
        mBuilder.d(title);
        mBuilder.c(msg);
        mBuilder.A.tickerText = u.b(title);

        if (showLargeIcon) {
            // The large icon falls back to the launcher icon, so it never stays empty when
            // requested.
            Bitmap icoBitmap = loadBitmap(256, 256, context, ico);
            if (icoBitmap == null) {
                icoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            }
            mBuilder.g(icoBitmap);
        }

        // White means no accent color, so an explicit "FFFFFF" acts the same as none.
        if (color != Color.WHITE) {
            mBuilder.u = color;
        }

        // The big picture style is added only when the image actually loads.
        Bitmap image = loadBitmap(1024, 512, context, bigpic);
        if (image != null) {
            s_2 bigPictureStyle = new s_2();
            bigPictureStyle.b = image;
            mBuilder.i(bigPictureStyle);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder.x = 1;
        } else {
            mBuilder.k = 2;
        }

        // Day is from 10:00 to 20:59 local time, so hour 21 already counts as night.
        boolean isDay = false;
        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 10 && hour < 21) {
                isDay = true;
            }
        } catch (Exception ignored) {
        }

        if (isDay) {
            mBuilder.e(1);
        } else {
            mBuilder.B = true;
        }
        
        return mBuilder;
    }
}
