/*
 * Voice-search widget provider. Each onUpdate sends a one-time analytics event, then pushes one
 * RemoteViews to every widget id; its microphone button opens ActivityReceiveBrowserLink with page
 * extra 108 in a fresh task.
 */
package fenromex.msearch.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.util.helpers.IntentHelper;

/**
 * Виджет голосового поиска
 */
public class WidgetSoundSearch extends AppWidgetProvider {

    /**
     * Set on each onUpdate and used to build the microphone intent.
     */
    public Context context;

    /**
     * Создать или обновить виджет
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Sent on the first update only: the flag defaults to true and is cleared even if
        // reporting throws. apply saves it asynchronously, unlike the commit in SearchWidget.
        if (sp.getBoolean("log_activate_voice_widget", true)) {
            try {
                AppMetrica.reportEvent("VoiceWidgetActivated");
            } catch (Exception ignore) {}
            sp.edit().putBoolean("log_activate_voice_widget", false).apply();
        }

        this.context = context;
        // создаём объект для создания и управления видами
        RemoteViews sound_search_widget = new RemoteViews(
                context.getPackageName(),
                R.layout.sound_search_widget);
        // кнопка микрофона
        Intent mIntent = new Intent(this.context, ActivityReceiveBrowserLink.class);
        mIntent.setAction("action_open_main_form");
        mIntent.putExtra("extra_open_page", 108);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 108 matches the page extra; target, action, extras and flags are the same
        // as SearchWidget's microphone button.
        PendingIntent configPendingIntent = PendingIntent.getActivity(this.context, 108,
                mIntent, IntentHelper.getShortcutPendingIntentFlags());
        sound_search_widget.setOnClickPendingIntent(R.id.ivMicroPhone, configPendingIntent);

        for (int widgetId:appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, sound_search_widget);
        }

    }

}
