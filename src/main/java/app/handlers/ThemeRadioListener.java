/*
 * Maps a checked theme radio button to a night mode and applies it through AppSettings. Dark and
 * light pass fixed modes. Every other id, including the system button, passes -1 and also flags
 * the main screen to refresh on restart.
 */
package app.handlers;

import android.widget.RadioGroup;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import fenromex.msearch.util.helpers.AppSettings;

/**
 * Выбор темы приложения в {@code ActivitySettingsTheme}: тёмная, светлая или
 * системная. При системной теме главный экран обновляется при возврате.
 */
public final class ThemeRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final ActivitySettingsTheme activity;
    public final AppSettings themeHelper;

    public ThemeRadioListener(ActivitySettingsTheme activity,
                              AppSettings themeHelper) {
        this.activity = activity;
        this.themeHelper = themeHelper;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the dark and light buttons lands in the last branch.
        if (checkedId == R.id.rbThemeDark) {
            themeHelper.setAppTheme(
                    activity,
                    androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES,
                    true);
        } else if (checkedId == R.id.rbThemeLight) {
            themeHelper.setAppTheme(
                    activity,
                    androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO,
                    true);
        } else {
            // Only the system option sets this flag; dark and light leave it unchanged.
            activity.updateMainOnRestart = true;
            // -1 is AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, the mode that follows the device's
            // own dark setting.
            themeHelper.setAppTheme(
                    activity,
                    -1,
                    true);
        }
    }
}
