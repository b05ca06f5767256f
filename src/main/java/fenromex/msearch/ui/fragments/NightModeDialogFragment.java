/*
 * Settings dialog with switches for night mode, eye protection and, on Android Q or later, a dark
 * theme, plus a brightness seek bar. onCreateDialog loads the stored preferences into the controls
 * and makes this class their change listener. onCheckedChanged writes the preferences, posts
 * NightModeEvent or ThemeChangedEvent, reports AppMetrica events tagged with fromForm and updates
 * StyleManager. The fragment stays registered on the EventBus from onCreate to onDestroy. A type 3
 * event clears the eye overlay's foreground.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.switchmaterial.SwitchMaterial;

import events.NightModeEvent;
import events.ThemeChangedEvent;
import io.appmetrica.analytics.AppMetrica;

import java.util.Collections;
import java.util.HashMap;

import app.handlers.SeekBarChangeListener;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.IntentHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NightModeDialogFragment extends BaseThemeFragment
        implements CompoundButton.OnCheckedChangeListener {
    public String fromForm = "undefined";
    public AppSettings prefsHelper;
    public StyleManager themeHelper;
    public SwitchMaterial nightModeSwitch;
    public SwitchMaterial eyeProtectorSwitch;
    public SwitchMaterial darkThemeSwitch;
    public SharedPreferences prefs;
    public FragmentActivity hostActivity;
    public TextView eyeProtectorHint;
    public TextView brightnessHint;
    public TextView descriptionText;
    public SeekBar brightnessSeekBar;
    public Context appContext;

    /**
     * Does nothing for a null or finishing activity, or when a fragment with the same tag already
     * exists, so repeated calls never stack two dialogs.
     */
    public static void show(FragmentActivity hostActivity, String fromForm) {
        if (hostActivity != null && !hostActivity.isFinishing()
                && hostActivity.getSupportFragmentManager().findFragmentByTag("DialogFragmentNightMode") == null) {
            NightModeDialogFragment dialog = new NightModeDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("from_form", fromForm);
            dialog.setArguments(arguments);
            dialog.show(hostActivity.getSupportFragmentManager(), "DialogFragmentNightMode");
        }
    }

    /**
     * Registers on the event bus to get NightModeEvent; onDestroy() unregisters.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for updateControls, which resolves colours against the host activity.
        hostActivity = getActivity();
        appContext = hostActivity.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsHelper = AppSettings.getInstance(appContext);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to "undefined" when the argument is missing. fromForm is sent as the
            // "from" parameter of the analytics events.
            fromForm = arguments.getString("from_form", "undefined");
        }
        themeHelper = StyleManager.getInstance(appContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.WBVNightModeDialogTitle);
        // A null listener means Done just dismisses the dialog.
        builder.setPositiveButton(R.string.Done, null);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_fragment_night_mode, null);

        descriptionText = (TextView) dialogView.findViewById(R.id.tvDarkModeText);
        darkThemeSwitch = (SwitchMaterial) dialogView
                .findViewById(R.id.switcherDarkTheme);
        brightnessSeekBar = (SeekBar) dialogView
                .findViewById(R.id.seekBarBrightness);
        eyeProtectorHint = (TextView) dialogView
                .findViewById(R.id.tvHintEyeProtector);
        brightnessHint = (TextView) dialogView
                .findViewById(R.id.tvHintBrightness);

        nightModeSwitch = (SwitchMaterial) dialogView
                .findViewById(R.id.switcherNightModeOn);
        // Checked before the listener is attached, so loading the stored state does not run
        // onCheckedChanged, write preferences or post events.
        nightModeSwitch.setChecked(prefs.getBoolean("night_mode_on", false));
        nightModeSwitch.setOnCheckedChangeListener(this);
        eyeProtectorSwitch = (SwitchMaterial) dialogView
                .findViewById(R.id.switcherEyeProtector);
        eyeProtectorSwitch.setChecked(prefs.getBoolean("protect_eye_mode_on", false));
        eyeProtectorSwitch.setOnCheckedChangeListener(this);
        // Greys out and disables the dependent controls when night mode is off.
        updateControls(nightModeSwitch.isChecked());

        // The dark theme row is made visible only on Android Q or later.
        if (IntentHelper.isAndroidQOrLater()) {
            dialogView.findViewById(R.id.layoutNM).setVisibility(View.VISIBLE);
            // When the system dark theme is on, the switch is checked with no listener attached,
            // and updateControls keeps it disabled.
            if (prefsHelper.isSystemDarkTheme()) {
                dialogView.findViewById(R.id.tvDisabledDarkTheme)
                        .setVisibility(View.VISIBLE);
                darkThemeSwitch.setChecked(true);
            } else {
                // Here the listener is attached before setChecked. A stored true therefore fires
                // onCheckedChanged, which, while night mode is checked, stores the same value
                // again and posts ThemeChangedEvent.
                darkThemeSwitch.setOnCheckedChangeListener(this);
                darkThemeSwitch.setChecked(((SharedPreferences) prefsHelper
                        .backupInfo).getBoolean("night_theme_temp", false));
            }
        }

        // Defaults to 40 when nothing is stored, the same value the "off" events carry.
        brightnessSeekBar.setProgress(prefs.getInt("brightness_lavel", 40));
        ((SeekBar) dialogView.findViewById(R.id.seekBarBrightness))
                .setOnSeekBarChangeListener(new SeekBarChangeListener(this, 1));
        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * An enabled state uses the font_main colour and a disabled one uses inactive_item. The dark
     * theme switch is enabled only when enabled is true and the system dark theme is off.
     */
    public final void updateControls(boolean enabled) {
        int color = ContextCompat.getColor(hostActivity,
                enabled ? R.color.font_main : R.color.inactive_item);
        eyeProtectorHint.setTextColor(color);
        brightnessHint.setTextColor(color);
        eyeProtectorSwitch.setClickable(enabled);
        eyeProtectorSwitch.setEnabled(enabled);
        brightnessSeekBar.setEnabled(enabled);
        brightnessSeekBar.setClickable(enabled);
        if (enabled && !prefsHelper.isSystemDarkTheme()) {
            darkThemeSwitch.setEnabled(true);
        } else {
            darkThemeSwitch.setEnabled(false);
        }
        descriptionText.setTextColor(color);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Night mode branch: stores the flag, posts events, reports analytics, then updates
        // StyleManager and the dependent controls.
        if (id == R.id.switcherNightModeOn) {
            if (getActivity() instanceof ActivitySearchEngine) {
                ((ActivitySearchEngine) getActivity()).showNightDialog = true;
            }
            // commit() writes synchronously, unlike the apply() used for the timestamp below.
            prefs.edit().putBoolean("night_mode_on", isChecked).commit();
            if (isChecked) {
                // enable night mode
                EventBus.getDefault().post(
                        new NightModeEvent(1,
                                brightnessSeekBar.getProgress()));
                // Turning night mode on while eye protection is already checked also posts a type
                // 2 event with the current brightness.
                if (eyeProtectorSwitch.isChecked()) {
                    EventBus.getDefault().post(
                            new NightModeEvent(2,
                                    brightnessSeekBar.getProgress()));
                }
                AppMetrica.reportEvent("NightmodeOn", Collections.singletonMap("from", (Object) fromForm));
                // Records when night mode was last switched on.
                prefs.edit().putLong("last_time_start_night_mode", System.currentTimeMillis()).apply();
            } else {
                // disable night mode
                EventBus.getDefault().post(
                        new NightModeEvent(0, 40));
                // Switching off posts a type 0 event with brightness 40 and reports through
                // ActivityAnalitics, not AppMetrica directly.
                ActivityAnalitics.reportNightmodeOff(fromForm);
            }
            // Runs after the events for both states, then refreshes which controls are enabled.
            themeHelper.setNightMode(requireContext(), isChecked, false);
            updateControls(isChecked);
        } else if (id == R.id.switcherEyeProtector) {
            // only when night mode is active
            if (nightModeSwitch.isChecked()) {
                // Stored only while night mode is checked, which updateControls also enforces by
                // disabling this switch otherwise.
                prefs.edit().putBoolean("protect_eye_mode_on", isChecked).commit();
                if (isChecked) {
                    EventBus.getDefault().post(
                            new NightModeEvent(2,
                                    brightnessSeekBar.getProgress()));
                    AppMetrica.reportEvent("WarmFilterOn", Collections.singletonMap("from", (Object) fromForm));
                } else {
                    // Same single "from" parameter as the singletonMap used for WarmFilterOn.
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("from", fromForm);
                    AppMetrica.reportEvent("WarmFilterOff", parameters);
                    EventBus.getDefault().post(
                            new NightModeEvent(3, 40));
                }
            }
        } else if (id == R.id.switcherDarkTheme && nightModeSwitch.isChecked()) {
            ((SharedPreferences) prefsHelper.backupInfo).edit().putBoolean("night_theme_temp", isChecked).apply();
            // Reached only while night mode is checked. It is posted after the flag is written to
            // backupInfo.
            EventBus.getDefault().post(new ThemeChangedEvent());
            if (isChecked) {
                AppMetrica.reportEvent("NightModeDarkThemeOn");
            } else {
                AppMetrica.reportEvent("NightModeDarkThemeOff");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightModeEvent event) {
        // Only type 3 is handled. It replaces overlayLayout's foreground with a transparent
        // drawable, and any exception is swallowed.
        if (event.type == 3) {
            // overlayLayout may be null, for example when the eye overlay was never posted in
            // onCreate.
            if (overlayLayout != null) {
                try {
                    overlayLayout.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                } catch (Exception ignore) {
                }
            }
        }
    }
}
