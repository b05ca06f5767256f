/*
 * Reacts to radio-button choices on two settings screens, with kind deciding which activity type
 * the stored activity is cast to. Kind 0 is the news-feed screen. rbOwn saves the own feed and
 * reports it, rbNone writes the preferences directly, and each other named id saves a feed name
 * through saveFeedName. Any other kind is the theme screen, which maps rbIconPillow to bookmark
 * icon style 1, rbIconCircle to 2 and every other id to 0.
 */
package app.handlers;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import gb.ZenStateEvent;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.ChooseShareAppDialogFragment;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * This must be an ActivitySettingsNewsFeed when kind is 0 and an ActivitySettingsTheme
     * otherwise, or onCheckedChanged throws ClassCastException.
     */
    public final ActivityWithAnimation activity;
    public final int kind;

    public SettingsRadioListener(ActivityWithAnimation activityWithAnimation, int i) {
        this.kind = i;
        this.activity = activityWithAnimation;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (kind) {
            case 0:
                ActivitySettingsNewsFeed newsFeedActivity = (ActivitySettingsNewsFeed) activity;
                int i2 = ActivitySettingsNewsFeed.DEFAULT_MODE;
                // i is the id of the newly checked button, and only one branch runs per change.
                if (i == R.id.rbOwn) {
                    ActivitySettingsNewsFeed.saveOwnFeed(newsFeedActivity.getApplicationContext(), newsFeedActivity.ownFeed);
                    // The source name is resolved from the own feed's URL and reported with the
                    // origin "settings".
                    ActivityAnalitics.reportNewsFeedSet(ChooseShareAppDialogFragment.resolveSourceName(newsFeedActivity.ownFeed.getUrl()), "settings");
                } else if (i == R.id.rbZen) {
                    // The named feeds differ only in the name string that saveFeedName stores.
                    ActivitySettingsNewsFeed.saveFeedName(newsFeedActivity.appParams, newsFeedActivity.preferences, "zen");
                } else if (i == R.id.rbMail) {
                    ActivitySettingsNewsFeed.saveFeedName(newsFeedActivity.appParams, newsFeedActivity.preferences, "mail");
                } else if (i == R.id.rbGoogle) {
                    ActivitySettingsNewsFeed.saveFeedName(newsFeedActivity.appParams, newsFeedActivity.preferences, "gnews");
                } else if (i == R.id.rbYahoo) {
                    ActivitySettingsNewsFeed.saveFeedName(newsFeedActivity.appParams, newsFeedActivity.preferences, "yahoo");
                } else if (i == R.id.rbHome) {
                    ActivitySettingsNewsFeed.saveFeedName(newsFeedActivity.appParams, newsFeedActivity.preferences, "homefeed");
                } else if (i == R.id.rbFoxNews) {
                    ActivitySettingsNewsFeed.saveFeedName(newsFeedActivity.appParams, newsFeedActivity.preferences, "foxnews");
                } else if (i == R.id.rbNone) {
                    // "None" saves the name, turns off pref_show_zen and posts
                    // ZenStateEvent. Zen is then reported as off to AppMetrica and
                    // ActivityAnalitics.
                    SharedPreferences preferences = newsFeedActivity.preferences;
                    // apply updates the in-memory preferences at once, so anything reading them
                    // when ZenStateEvent arrives already sees "none" and pref_show_zen false.
                    preferences.edit().putString("news_feed_name", "none").apply();
                    newsFeedActivity.preferences.edit().putBoolean("pref_show_zen", false).apply();
                    EventBus.getDefault().post(new ZenStateEvent());
                    HashMap<String, Object> attributes = new HashMap<>();
                    attributes.put("Zen", "off");
                    AppMetrica.reportEvent("Settings", attributes);
                    ActivityAnalitics.reportZen(false);
                } else {
                    // Any other id saves nothing.
                    newsFeedActivity.getClass();
                }
                return;
            default:
                ActivitySettingsTheme settingsActivity = (ActivitySettingsTheme) activity;
                if (i == R.id.rbIconPillow) {
                    NewMainActivity.setBookmarkIconStyle(settingsActivity.preferences, 1);
                } else if (i == R.id.rbIconCircle) {
                    NewMainActivity.setBookmarkIconStyle(settingsActivity.preferences, 2);
                } else {
                    // Style 0 is the fallback, so any id other than the two named ones selects it.
                    NewMainActivity.setBookmarkIconStyle(settingsActivity.preferences, 0);
                }
                return;
        }
    }
}
