/*
 * Restores the main screen background with the variant chosen by action and confirms it with a
 * toast. Action 0 passes variant 0, any other value passes 1, and both paths show the same success
 * message.
 */
package app.handlers;

import android.view.View;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * Устанавливает фон приложения ({@code 0} или {@code 1} — вариант фона) и
 * показывает сообщение об успехе.
 */
public final class ThemeWallpaperClickListener implements View.OnClickListener {

    public final int action;
    public final ActivitySettingsTheme activity;
    public final AppSettings themeHelper;

    public ThemeWallpaperClickListener(ActivitySettingsTheme activity,
                                       AppSettings themeHelper,
                                       int action) {
        this.action = action;
        this.activity = activity;
        this.themeHelper = themeHelper;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // restoreMainBackColor is static; it takes the settings helper and the screen's
                // current theme along with the variant index.
                NewMainActivity.restoreMainBackColor(themeHelper, activity.theme, 0);
                // The trailing 1 is passed unchanged to showMessage, the same in both branches.
                ToastHelper.showMessage(activity, activity.getString(R.string.AMImgAppBackgroundSuccess), 1);
                return;
            default:
                // Any nonzero action, not only 1, lands here and uses variant 1.
                NewMainActivity.restoreMainBackColor(themeHelper, activity.theme, 1);
                ToastHelper.showMessage(activity, activity.getString(R.string.AMImgAppBackgroundSuccess), 1);
                return;
        }
    }
}
