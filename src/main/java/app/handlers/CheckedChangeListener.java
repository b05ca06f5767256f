/*
 * Handles switch toggles for three screens, with mode deciding the type of target. Mode 0 updates
 * a bookmark's open-in-app setting. Mode 1 switches the night theme and reports it as a user
 * profile attribute. Any other mode toggles ad limiting from the share menu and reports it.
 */
package app.handlers;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import fenromex.msearch.ui.fragments.ShareMenuFragment;
import fenromex.msearch.util.helpers.AppSettings;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int mode;

    public CheckedChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                ((ActivityChangeBookmark) target).bookmark.setOpenNativeApp(isChecked ? 1 : 2);
                break;
            case 1:
                ActivitySettingsTheme activitySettingsTheme = (ActivitySettingsTheme) target;
                Context context = activitySettingsTheme;
                AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber
                        ("DarkTheme").withValue(isChecked ? 1.0D : 0.0D)).build());
                AppSettings appSettings = AppSettings.getInstance(context.getApplicationContext());
                appSettings.setNightTheme(isChecked);
                break;
            default:
                ShareMenuFragment shareMenuFragment = (ShareMenuFragment) target;

                ActivityAnalitics.reportBrowserMenuClick((isChecked ?
                        "adblock-on" : "adblock-off"));

                // The setting is saved with "menu" as its source before the analytics event is
                // sent.
                ActivitySettings.setLimitAds(shareMenuFragment.appContext, "menu", isChecked);
                AppMetrica.reportEvent((isChecked) ? "adBlockOn" : "adBlockOff");
                // The refresh icon appears only while the new state differs from the fragment's
                // limitAds value. The block count appears only when blocking is on and the count
                // is above zero, so turning it on with a count of 0 keeps the count hidden.
                shareMenuFragment.refreshIcon.setVisibility((isChecked == shareMenuFragment.limitAds) ? View.GONE : View.VISIBLE);
                shareMenuFragment.adsBlockCountText.setVisibility((isChecked && ((ShareMenuFragment) shareMenuFragment).adsBlockCount > 0) ? View.VISIBLE : View.GONE);
        }
    }
}
