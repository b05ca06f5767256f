/*
 * Home-screen search widget. onUpdate sends a one-time analytics event, then fills one RemoteViews
 * with four click handlers. Each handler is a PendingIntent opening ActivityReceiveBrowserLink
 * with action "action_open_main_form" and a page-number extra. updateWidgetViews adds one handler
 * and pushes the views to every widget id. Because the same RemoteViews object is reused, each
 * later push carries all handlers set so far, and the final push carries all four.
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
 * Виджет поиска
 */
public class SearchWidget extends AppWidgetProvider {

    /**
     * Holds the context from the latest onUpdate call; the QR and microphone intents are built
     * from it.
     */
    public Context context;

    /**
     * Обновить содержимое элементов виджета
     * @param context контекст приложения или активити
     * @param appWidgetManager менеджер виджетов AppWidgetManager
     * @param appWidgetIds ID обновляемых/создаваемых виджетов
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                          int[] appWidgetIds, RemoteViews searchWidget, int id) {
        Intent mIntent = new Intent(context, ActivityReceiveBrowserLink.class);
        mIntent.setAction("action_open_main_form");
        int openPage;
        // The search icon gets page 103. Any other id, here widgetTvSearch, gets page 101 plus the
        // keyboard extra and a fresh task.
        if (id == R.id.widget_search) {
            openPage = 103;
        } else {
            openPage = 101;
            mIntent.putExtra("extra_open_keyboard", true);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mIntent.putExtra("extra_open_page", openPage);
        // The page number doubles as the request code. PendingIntent matching ignores extras, so
        // the distinct codes 101 and 103 keep the two intents from collapsing into one.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, openPage,
                mIntent, IntentHelper.getShortcutPendingIntentFlags());
        searchWidget.setOnClickPendingIntent(id, configPendingIntent);
        for (int widgetId:appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, searchWidget);
        }
    }

    /**
     * Создать или обновить виджет
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag defaults to true, so the event is sent on the first update only. A failed
        // report is swallowed and the flag is still cleared, and commit writes it synchronously
        // before onUpdate goes on.
        if (sp.getBoolean("log_activate_widget", true)) {
            try {
                AppMetrica.reportEvent("ActivateWidget");
            } catch (Exception ignore) {}
            sp.edit().putBoolean("log_activate_widget", false).commit();
        }

        this.context = context;
        // создаём объект для создания и управления видами
        RemoteViews searchWidget = new RemoteViews(
                context.getPackageName(),
                R.layout.search_widget);
        updateWidgetViews(context, appWidgetManager, appWidgetIds, searchWidget, R.id.widgetTvSearch);
        updateWidgetViews(context, appWidgetManager, appWidgetIds, searchWidget, R.id.widget_search);
        // кнопка QR-кода
        Intent mIntent = new Intent(this.context, ActivityReceiveBrowserLink.class);
        mIntent.setAction("action_open_main_form");
        mIntent.putExtra("extra_open_page", 109);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 109 and 108 differ from each other and from 101 and 103, so every button
        // keeps its own PendingIntent.
        PendingIntent configPendingIntent = PendingIntent.getActivity(this.context, 109,
                mIntent, IntentHelper.getShortcutPendingIntentFlags());
        searchWidget.setOnClickPendingIntent(R.id.ivQrCode, configPendingIntent);

        for (int widgetId:appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, searchWidget);
        }

        Intent mIntentRecognizer = new Intent(this.context, ActivityReceiveBrowserLink.class);
        mIntentRecognizer.setAction("action_open_main_form");
        mIntentRecognizer.putExtra("extra_open_page", 108);
        mIntentRecognizer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent configPendingIntentRecognizer = PendingIntent.getActivity(this.context, 108,
                mIntentRecognizer, IntentHelper.getShortcutPendingIntentFlags());
        searchWidget.setOnClickPendingIntent(R.id.ivMicroPhone, configPendingIntentRecognizer);

        for (int widgetId:appWidgetIds) {
            appWidgetManager.updateAppWidget(widgetId, searchWidget);
        }

    }

}
