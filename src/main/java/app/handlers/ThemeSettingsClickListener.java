package app.handlers;

import android.content.Intent;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import fenromex.msearch.ui.fragments.ColorChooserDialog;
import fenromex.msearch.util.helpers.IntentHelper;

/**
 * Нажатия на экране настроек темы:
 * <ul>
 *   <li>{@code 0} — диалог выбора цвета;</li>
 *   <li>{@code 1} — выбор изображения из галереи (код запроса 15);</li>
 *   <li>{@code 2} — открытие страницы главного экрана с номером 8;</li>
 *   <li>иначе — закрытие экрана.</li>
 * </ul>
 */
public final class ThemeSettingsClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick. Negative values and values above 2 close the screen.
     */
    public final int action;
    public final ActivitySettingsTheme activity;

    public ThemeSettingsClickListener(ActivitySettingsTheme activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ColorChooserDialog.showColorDialog(activity);
                return;
            case 1: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                IntentHelper.startActivityForResultIfResolvable(15, activity, intent);
                return;
            }
            case 2:
                IntentHelper.openMainActivityPage(activity, 8);
                return;
            default:
                activity.finish();
                return;
        }
    }
}
