package app.handlers;

import android.content.SharedPreferences;
import android.view.View;

import fenromex.msearch.SearchApp;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.util.helpers.AppSettings;

/**
 * Start button of the licence screen: accepting the licence stores it where shouldShowLicense
 * reads it, starts the services the app holds back until then, and routes the waiting intent.
 */
public final class LicenseStartClickListener implements View.OnClickListener {
    public final ActivityReceiveBrowserLink activity;
    public final int mode;

    public LicenseStartClickListener(ActivityReceiveBrowserLink activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        ActivityReceiveBrowserLink activity = this.activity;
        AppSettings as = AppSettings.getInstance(activity.getApplicationContext());
        ((SharedPreferences) as.backupInfo).edit().putBoolean("user_confirm_license", true).apply();
        ((SearchApp) activity.getApplication()).initServices();
        activity.handleIntent();
    }
}
