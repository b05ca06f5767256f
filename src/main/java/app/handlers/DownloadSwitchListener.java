/*
 * A switch change stores the new checked state as a boolean preference of the
 * ActivitySettingsDownload. Mode 0, mode 1 and every other mode each write a different key.
 */
package app.handlers;

import android.widget.CompoundButton;

import fenromex.msearch.ui.activity.ActivitySettingsDownload;

public final class DownloadSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ActivitySettingsDownload downloadActivity;

    public DownloadSwitchListener(ActivitySettingsDownload downloadActivity, int mode) {
        this.mode = mode;
        this.downloadActivity = downloadActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ActivitySettingsDownload activ = downloadActivity;
        switch (mode) {
            case 0:
                // Only the preference is written, asynchronously through apply; no UI or other
                // state is refreshed here.
                activ.preferences.edit().putBoolean("pref_load_with_asking", isChecked).apply();
                return;
            case 1:
                activ.preferences.edit().putBoolean("pref_dialog_after_loading", isChecked).apply();
                return;
            default:
                // Any mode other than 0 or 1, including negative values, writes this key.
                activ.preferences.edit().putBoolean("alt_downloader", isChecked).apply();
        }
    }
}
