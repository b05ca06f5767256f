/*
 * Builds and posts the ongoing search notification: a RemoteViews panel with a search field, a
 * microphone button, a QR button and a menu button, each wired to open ActivityReceiveBrowserLink
 * on a different page. It also provides createChannel and getDrawableId, which AppHelper reuses
 * for its bookmark notification. showSearchNotification registers its channel before posting, and
 * posting again under the same id replaces the earlier panel.
 */
package fenromex.msearch.util.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;

public final class SearchNotificationHelper {
    public final Context context;

    public static SearchNotificationHelper instance;

    public SearchNotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the first Context passed in is kept for all later callers.
     */
    public static SearchNotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SearchNotificationHelper(context);
        }
        return instance;
    }

    public static int getDrawableId(Context context, String ic) {
        // Resolves a drawable by name at run time and returns 0 when this package has no drawable
        // of that name.
        return context.getResources().getIdentifier(ic, "drawable", context.getPackageName());
    }

    public final void showSearchNotification() {
        final Context context = this.context;
        NotificationManager mNm;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The panel is shown unless pref_show_notification_search has been turned off (default
        // true).
        if (prefs.getBoolean("pref_show_notification_search", true)) {
            RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification_search_panel);
            mRemoteView.setInt(R.id.searchPanel, "setBackgroundResource", SearchNotificationHelper.getDrawableId(context,
                    "white_round_btn_widget"));
            mRemoteView.setImageViewResource(R.id.ivSearchIcon, SearchNotificationHelper.getDrawableId(context,
                    "ic_search_black_24dp"));
            // The title is one of two fixed strings, chosen by AppUtils.isRussian rather than
            // loaded from resources.
            mRemoteView.setTextViewText(R.id.tvSearchTitle, AppUtils.isRussian(context) ?
                    "\u041d\u0430\u0439\u0442\u0438..." : "Search...");
            mRemoteView.setImageViewResource(R.id.ivQrCode, SearchNotificationHelper.getDrawableId(context,
                    "qr_button_widget_color"));
            mRemoteView.setImageViewResource(R.id.ivMicroPhone, SearchNotificationHelper.getDrawableId(context,
                    "color_mic_widget"));
            mRemoteView.setInt(R.id.NotifLayoutPref, "setBackgroundResource", SearchNotificationHelper.getDrawableId(context,
                    "selector_gray_btn"));
            mRemoteView.setImageViewResource(R.id.ivPref, SearchNotificationHelper.getDrawableId(context,
                    "menu_button_notif"));
            // Each button gets its own intent whose extra_open_page tells the activity what to
            // open: 10 for the menu button, 107 with extra_open_keyboard for the search field, 104
            // for the microphone and 106 for the QR button.
            Intent cn = new Intent(context, ActivityReceiveBrowserLink.class);
            cn.setAction("action_open_main_form");
            cn.putExtra("extra_open_page", 10);
            cn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request codes 100, 101, 104 and 106 differ because these intents differ only in
            // extras, which PendingIntent ignores when matching; a shared code would make every
            // button fire the same intent.
            PendingIntent pi = PendingIntent.getActivity(context, 100,
                    cn, IntentHelper.getShortcutPendingIntentFlags());
            mRemoteView.setOnClickPendingIntent(R.id.NotifLayoutPref, pi);
            // Reusing cn and pi works because each PendingIntent is bound to its view before the
            // variables are reassigned.
            cn = new Intent(context, ActivityReceiveBrowserLink.class);
            cn.setAction("action_open_main_form");
            cn.putExtra("extra_open_page", 107);
            cn.putExtra("extra_open_keyboard", true);
            cn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pi = PendingIntent.getActivity(context, 101,
                    cn, IntentHelper.getShortcutPendingIntentFlags());
            mRemoteView.setOnClickPendingIntent(R.id.searchPanel, pi);
            cn = new Intent(context, ActivityReceiveBrowserLink.class);
            cn.setAction("action_open_main_form");
            cn.putExtra("extra_open_page", 104);
            cn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pi = PendingIntent.getActivity(context, 104,
                    cn, IntentHelper.getShortcutPendingIntentFlags());
            mRemoteView.setOnClickPendingIntent(R.id.ivMicroPhone, pi);
            cn = new Intent(context, ActivityReceiveBrowserLink.class);
            cn.setAction("action_open_main_form");
            cn.putExtra("extra_open_page", 106);
            cn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pi = PendingIntent.getActivity(context, 106,
                    cn, IntentHelper.getShortcutPendingIntentFlags());
            mRemoteView.setOnClickPendingIntent(R.id.ivQrCode, pi);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "id_search");
            mBuilder.setContent(mRemoteView);
            // On Android O and later the channel must exist before notify; calling this every time
            // costs little because createChannel returns early once the id is registered.
            createChannel(context, "id_search",
                    context.getString(R.string.NotificationSearch));
            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setVisibility(-1);
                boolean isNew = Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O;
                if (isNew) {
                    mBuilder.setPriority(4);
                    mBuilder.setSmallIcon(R.drawable.center_search_btn);
                } else {
                    mBuilder.setPriority(-2);
                    mBuilder.setSmallIcon(R.drawable.status_icon_panel);
                }
            } else {
                mBuilder.setSmallIcon(R.drawable.status_icon_panel);
            }
            mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif = mBuilder.build();
            // Assigning the flag replaces the builder's flags and makes the panel non-dismissable.
            notif.flags = Notification.FLAG_ONGOING_EVENT;
            // Id 418 differs from the bookmark notification's 516, so both panels can be shown at
            // once, and each repost replaces only its own panel.
            mNm.notify(418, notif);
        }
    }

    /**
     * Does nothing below API 26. An already registered id is left untouched, so a changed title is
     * not applied to it. New channels have low importance, no lights, vibration or badge, and
     * public lock-screen visibility.
     */
    public static void createChannel(Context context, String CHANNEL_NEWS_ID,
                                     String title) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager
                    .getNotificationChannel(CHANNEL_NEWS_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        CHANNEL_NEWS_ID, title, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
