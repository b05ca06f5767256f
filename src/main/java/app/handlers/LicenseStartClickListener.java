package app.handlers;

import android.content.SharedPreferences;
import android.view.View;

import fenromex.msearch.SearchApp;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppSettings;

/**
 * Start button of the licence screen: accepting the licence stores it where shouldShowLicense
 * reads it (with the install time), starts the services and the server params fetch the app holds
 * back until then, and routes the waiting intent.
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
        // the install time goes with the consent, as shouldShowLicense's migration stores both
        long now = System.currentTimeMillis();
        ((SharedPreferences) as.backupInfo).edit().putLong("user_install_timestamp", now).apply();
        // the ads delay of this session counts from it too (the manager was made before Start)
        AppParamsManager.getInstance(activity).installTime = now;
        ((SearchApp) activity.getApplication()).initServices();
        // the return to the front that fetches the server params was the licence screen's
        ((SearchApp) activity.getApplication()).updateAppParams();
        activity.handleIntent();
    }
}
