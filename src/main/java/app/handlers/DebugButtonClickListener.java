/*
 * A dialog click stores the opposite of the debug state captured at construction in the settings
 * preferences.
 */
package app.handlers;

import android.content.DialogInterface;

import fenromex.msearch.ui.activity.ActivitySettings;

public final class DebugButtonClickListener implements DialogInterface.OnClickListener {
    public final ActivitySettings settingsActivity;
    public final boolean debugEnabled;

    public DebugButtonClickListener(ActivitySettings settingsActivity, boolean debugEnabled) {
        this.settingsActivity = settingsActivity;
        this.debugEnabled = debugEnabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The value is fixed when the listener is built, so repeated clicks on the same listener
        // write the same value rather than toggling; apply saves asynchronously.
        settingsActivity.prefs.edit().putBoolean("show_debug_button", !debugEnabled).apply();
    }
}
