/*
 * Theme settings screen: lets the user pick a light, dark or system theme, a bookmark icon style
 * and a wallpaper, plus a dark-mode switch on Android 10 or later. onCreate checks the radio
 * buttons from stored values and hands each control to a listener class, told apart by an integer;
 * the saving happens in those listeners. A flag saved across recreation reapplies day/night mode
 * when the activity is rebuilt. Gallery picks come back through request code 15.
 */
package fenromex.msearch.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.material.switchmaterial.SwitchMaterial;

import events.ListRefreshEvent;

import app.extensions.ClickHandler;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.IntentHelper;

import app.handlers.CheckedChangeListener;
import app.handlers.SettingsRadioListener;
import app.handlers.ThemeRadioListener;
import app.handlers.ThemeSettingsClickListener;
import app.handlers.ThemeWallpaperClickListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivitySettingsTheme extends ActivityWithAnimation {
    public View titleLayout;
    public RadioButton lightThemeButton;
    public View backWhiteView;

    public static final int DEFAULT_MODE = 0;
    /**
     * Round-trips through the saved instance state; when it comes back true, onCreate applies
     * day/night mode once and clears it.
     */
    public boolean updateMainOnRestart = false;

    public SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppSettings appSettings = AppSettings.getInstance(getApplicationContext());

        if (savedInstanceState != null) {
            updateMainOnRestart = savedInstanceState.getBoolean("update_main_back_after_restart", false);
            if (updateMainOnRestart) {
                // Night is taken as the opposite of the lightModeEnabled resource for the current
                // configuration.
                boolean nightNow = !getResources().getBoolean(R.bool.lightModeEnabled);
                AppSettings.applyDayNightMode(this, nightNow);
                updateMainOnRestart = false;
            }
        }

        setContentView(R.layout.activity_settings_theme);

        titleLayout = findViewById(R.id.layoutTitle);

        // Тема
        RadioButton themeDarkButton = (RadioButton) findViewById(R.id.rbThemeDark);
        lightThemeButton = (RadioButton) findViewById(R.id.rbThemeLight);
        RadioButton themeSystemButton = (RadioButton) findViewById(R.id.rbThemeSystem);
        RadioGroup radioGroupTheme = (RadioGroup) findViewById(R.id.radioGroupTheme);
        // The theme code is read from appSettings.backupInfo, not the default preferences, with
        // MODE_NIGHT_NO when absent; an unrecognised code also checks the light button.
        int themeSaved = ((SharedPreferences) appSettings.backupInfo).getInt("app_theme_code", AppCompatDelegate.MODE_NIGHT_NO);
        switch (themeSaved) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                themeDarkButton.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                lightThemeButton.setChecked(true);
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                themeSystemButton.setChecked(true);
                break;
            default:
                lightThemeButton.setChecked(true);
                break;
        }
        // Attached after the initial check, so restoring the selection does not save it again.
        radioGroupTheme.setOnCheckedChangeListener(new ThemeRadioListener(this, appSettings));

        // Настройка цветов
        View layoutPanelColors = findViewById(R.id.layoutPanelColors);
        // The same listener class serves several views, told apart by the integer: 0 here for the
        // colour panel, and 1, 2 and 3 below for own background, gallery and close.
        layoutPanelColors.setOnClickListener(new ThemeSettingsClickListener(this, 0));

        // Стиль иконок

        RadioGroup rgStyleIcon = (RadioGroup) findViewById(R.id.radioGroupIcons);
        RadioButton rbIconStandard = (RadioButton) findViewById(R.id.rbIconStandard);
        RadioButton rbIconPillow = (RadioButton) findViewById(R.id.rbIconPillow);
        RadioButton rbIconCircle = (RadioButton) findViewById(R.id.rbIconCircle);

        // Stored style 1 maps to pillow and 2 to circle; 0, a missing key or any other value maps
        // to standard.
        int styleIcon = preferences.getInt("icon_bookmark_style", 0);
        switch (styleIcon) {
            case 1:
                rbIconPillow.setChecked(true);
                break;
            case 2:
                rbIconCircle.setChecked(true);
                break;
            default:
                rbIconStandard.setChecked(true);
                break;
        }

        rgStyleIcon.setOnCheckedChangeListener(new SettingsRadioListener(this, 1));

        backWhiteView = findViewById(R.id.tvBackWhite);
        // Wallpaper index 0 goes to the white tile and 1 to the black one below.
        backWhiteView.setOnClickListener(new ThemeWallpaperClickListener(this, appSettings, 0));

        findViewById(R.id.tvBackBlack).setOnClickListener(new ThemeWallpaperClickListener(this, appSettings, 1));

        findViewById(R.id.layoutOwnBack).setOnClickListener(new ThemeSettingsClickListener(this, 1));

        findViewById(R.id.layoutBackGallery).setOnClickListener(new ThemeSettingsClickListener(this, 2));

        // The default-style view is given the standard icon button so its handler can act on it.
        findViewById(R.id.tvDefaultStyle).setOnClickListener(new ClickHandler(3, this, rbIconStandard));

        // Темный режим
        if (IntentHelper.isAndroidQOrLater()) {
            // The dark-theme switch is made visible and wired only from Android Q on.
            View layoutDarkTheme = findViewById(R.id.layoutDarkTheme);
            layoutDarkTheme.setVisibility(View.VISIBLE);
            SwitchMaterial switcherDarkTheme = (SwitchMaterial) findViewById(R.id.switcherDarkTheme);
            switcherDarkTheme.setChecked(AppSettings.getInstance(getApplicationContext()).isNightTheme());
            switcherDarkTheme.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        }

        // Кнопка закрыть
        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new ThemeSettingsClickListener(this, 3));

        // Цвет тайтла
        titleLayout.setBackgroundColor(theme.getBackgroundColor());
        updateStatusBarColor(0, false);
    }

    @Override
    public final void onActivityResult(int executionRequestCode, int resultCode, Intent data) {
        super.onActivityResult(executionRequestCode, resultCode, data);

        // Only request code 15, the gallery background pick, is handled; the result code and data
        // are passed on as received.
        if (executionRequestCode == 15) {
            // Получение фона из галереи
            NewMainActivity.onBackgroundImagePicked(this, theme, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        titleLayout.setBackgroundColor(theme.getBackgroundColor());
        updateStatusBarColor(0, false);
    }

    /**
     * Saves the restart flag so that onCreate can read it after recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("update_main_back_after_restart", updateMainOnRestart);
    }
}
