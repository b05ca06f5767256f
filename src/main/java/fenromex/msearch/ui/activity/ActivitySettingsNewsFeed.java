/*
 * News feed settings screen: shows which feed source is selected, whether a custom feed exists,
 * and two switches for feed loading and the main-screen swipe. The choice lives in the default
 * SharedPreferences under news_feed_name. The static helpers write it, make sure the feed is
 * shown, and post EventBus events so other screens reload. onCreate checks one radio button from
 * the saved name or the app default before attaching the group listener. It also reports the
 * widget state to AppMetrica each time the screen opens. A ListRefreshEvent recolours the title.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import events.FeedUrlChangedEvent;
import gb.ZenStateEvent;
import events.ListRefreshEvent;
import gb.ZenRefreshEvent;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StringUtils;

import app.handlers.SettingsRadioListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivitySettingsNewsFeed extends ActivityWithAnimation implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public SharedPreferences preferences;
    public View titleLayout;
    public AppParamsManager appParams;
    /**
     * Held as a field so onCheckedChanged can disable it while the swipe switch is on.
     */
    public SwitchMaterial zenLoadingSwitch;

    /**
     * Fallback value for the "animation" intent extra.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Custom feed read in onCreate; null when none is saved or the saved JSON fails to parse.
     */
    public Bookmark ownFeed = null;

    /**
     * Also marks the main-feed setting as changed by the user, which makes reportFeedWidgetState
     * stop following the app's default widget choice. ZenRefreshEvent tells subscribers to reload.
     */
    public static void saveSwipeEnabled(SharedPreferences preferences, boolean enabled) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("news_feed_open_swipe", enabled).putBoolean("news_feed_main_was_changed", true).apply();
        EventBus.getDefault().post(new ZenRefreshEvent());
    }

    /**
     * Returns null for a missing or empty key, and for JSON that Gson cannot read into a Bookmark.
     */
    public static Bookmark loadOwnFeed(SharedPreferences preferences) {
        String json = preferences.getString("own_news_feed_info", null);
        if (!StringUtils.isEmpty(json)) {
            try {
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(json, Bookmark.class);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reports false when swipe is off and either there is no app info, the app info does not make
     * the feed widget main, or the user already changed the setting. Otherwise it is true only if
     * AppUtils.supportsMainFeed agrees. Example: swipe off, main-widget app info and the setting
     * never changed take the second branch, so the result follows supportsMainFeed. Both branches
     * send the same value as 1 or 0 in the "FeedWidget" profile attribute.
     */
    public static boolean reportFeedWidgetState(Activity activity, AppParamsManager appParams) {
        boolean isWidgetEnable = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Свайп выключен, а виджет ленты не основной или настройку уже меняли
        if (!preferences.getBoolean("news_feed_open_swipe", false) && (appParams.appInfo == null || !appParams.appInfo.isMainFeedWidget()
                || preferences.getBoolean("news_feed_main_was_changed", false))) {
            AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("FeedWidget").withValue(isWidgetEnable ? 1 : 0)).build());
            return isWidgetEnable;
        } else {
            if (AppUtils.supportsMainFeed(activity))
                isWidgetEnable = true;
            AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("FeedWidget").withValue(isWidgetEnable ? 1 : 0)).build());
            return isWidgetEnable;
        }
    }

    /**
     * ownFeed must be non-null, since its URL is read for the event. Saving selects "custom",
     * turns the feed on if it was off, then announces the new URL.
     */
    public static void saveOwnFeed(Context context, Bookmark ownFeed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(ownFeed);
        preferences.edit().putString("own_news_feed_info", json).putString("news_feed_name", "custom").apply();

        enableZen(preferences);
        EventBus.getDefault().post(new FeedUrlChangedEvent(ownFeed.getUrl()));
    }

    /**
     * Acts only when the feed is currently hidden; a missing key counts as shown, so nothing is
     * posted then. When it flips the flag, it notifies subscribers and logs the change both
     * through ActivityAnalitics and as a Settings event.
     */
    public static void enableZen(SharedPreferences preferences) {
        if (!preferences.getBoolean("pref_show_zen", true)) {
            preferences.edit().putBoolean("pref_show_zen", true).apply();
            EventBus.getDefault().post(new ZenStateEvent());
            ActivityAnalitics.reportZen(true);
            HashMap<String, Object> map = new HashMap<>();
            map.put("Zen", "on");
            AppMetrica.reportEvent("Settings", map);
        }
    }

    /**
     * The URL is looked up before saving; only the name is stored, and the URL travels in the
     * event.
     */
    public static void saveFeedName(AppParamsManager appParams, SharedPreferences preferences, String feedName) {
        String url = appParams.getFeedUrl(feedName);
        preferences.edit().putString("news_feed_name", feedName).apply();
        enableZen(preferences);
        EventBus.getDefault().post(new FeedUrlChangedEvent(url));
        ActivityAnalitics.reportNewsFeedSet(feedName, "settings");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appParams = AppParamsManager.getInstance(this.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        setContentView(R.layout.activity_settings_news_feed);

        titleLayout = findViewById(R.id.layoutTitle);

        // Loaded before the radio setup because it decides whether the custom option appears.
        ownFeed = loadOwnFeed(preferences);

        // Варианты ленты
        RadioGroup radioGroupFeed = (RadioGroup) findViewById(R.id.rgFeed);
        RadioButton rbZen = (RadioButton) findViewById(R.id.rbZen);
        RadioButton rbMail = (RadioButton) findViewById(R.id.rbMail);
        RadioButton rbNone = (RadioButton) findViewById(R.id.rbNone);
        RadioButton rbGoogle = (RadioButton) findViewById(R.id.rbGoogle);
        RadioButton rbYahoo = (RadioButton) findViewById(R.id.rbYahoo);
        RadioButton rbOwn = (RadioButton) findViewById(R.id.rbOwn);
        RadioButton rbHome = (RadioButton) findViewById(R.id.rbHome);
        RadioButton rbFoxNews = (RadioButton) findViewById(R.id.rbFoxNews);

        // Свой ссыль
        if (ownFeed != null) {
            String name = ownFeed.getName();
            if (!StringUtils.isEmpty(name))
                rbOwn.setText(getString(R.string.SVDiscoveryOwn) + " " + name);
            rbOwn.setVisibility(View.VISIBLE);
        } else {
            rbOwn.setVisibility(View.GONE);
        }

        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Without local feeds the mail and zen options are hidden; with them, the Fox News option
        // is hidden instead.
        if (!AppUtils.hasLocalFeeds(this.getApplicationContext())) {
            rbMail.setVisibility(View.GONE);
            rbZen.setVisibility(View.GONE);
        } else {
            rbFoxNews.setVisibility(View.GONE);
        }

        // An empty value means no choice yet. The app-level default name is then used, falling
        // back to "homefeed", but only when the application is a SearchApp. Otherwise the empty
        // name reaches the default branch and checks the mail option, as any unknown name does.
        String feedName = preferences.getString("news_feed_name", "");

        // Лента по умолчанию
        if (StringUtils.isEmpty(feedName) && getApplication() instanceof SearchApp) {
            SearchApp searchApp = (SearchApp) getApplication();
            if (StringUtils.isEmpty(searchApp.newsFeedName))
                feedName = "homefeed";
            else
                feedName = searchApp.newsFeedName;
        }

        switch (feedName) {
            case "custom":
                rbOwn.setChecked(true);
                break;
            case "zen":
                rbZen.setChecked(true);
                break;
            case "none":
                rbNone.setChecked(true);
                break;
            case "gnews":
                rbGoogle.setChecked(true);
                break;
            case "yahoo":
                rbYahoo.setChecked(true);
                break;
            case "homefeed":
                rbHome.setChecked(true);
                break;
            case "foxnews":
                rbFoxNews.setChecked(true);
                break;
            default:
                rbMail.setChecked(true);
                break;
        }

        // Attached after the initial check so that restoring the saved choice is not treated as a
        // new selection.
        radioGroupFeed.setOnCheckedChangeListener(new SettingsRadioListener(this, 0));

        // Runs on every opening, so AppMetrica receives the widget state each time this screen is
        // shown.
        boolean newsFeedSwipeEnabled = reportFeedWidgetState(this, appParams);

        zenLoadingSwitch = (SwitchMaterial) findViewById(R.id.switcherZenLoadingStart);
        // Both switch listeners are attached after setChecked, so restoring their state writes
        // nothing.
        zenLoadingSwitch.setChecked(preferences.getBoolean("zen_loading_start", false));
        zenLoadingSwitch.setOnCheckedChangeListener(this);
        zenLoadingSwitch.setEnabled(!newsFeedSwipeEnabled);

        if (AppUtils.supportsMainFeed(this)) {
            findViewById(R.id.layoutMainFeed).setVisibility(View.VISIBLE);
            SwitchMaterial switcherMainSwipe = (SwitchMaterial) findViewById(R.id.switcherMainSwipe);
            switcherMainSwipe.setChecked(newsFeedSwipeEnabled);
            switcherMainSwipe.setOnCheckedChangeListener(this);
        }

        // Animation code 4 makes this screen return RESULT_FIRST_USER to its caller.
        int action = getIntent().getIntExtra("animation", DEFAULT_MODE);
        if (action == 4)
            setResult(RESULT_FIRST_USER);

        // Цвет тайтла
        titleLayout.setBackgroundColor(theme.getBackgroundColor());
        updateStatusBarColor(0, false);
    }

    /**
     * The loading-start switch is simply stored. The swipe switch also disables the loading-start
     * switch while it is on, matching what onCreate does.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();
        if (id == R.id.switcherZenLoadingStart) {
            preferences.edit().putBoolean("zen_loading_start", isChecked).apply();
        } else if (id == R.id.switcherMainSwipe) {
            zenLoadingSwitch.setEnabled(!isChecked);
            saveSwipeEnabled(preferences, isChecked);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose || id == R.id.btnBack)
            this.finish();
    }


    /**
     * Reapplies the theme colour to the title and status bar when a list refresh is posted, on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        titleLayout.setBackgroundColor(theme.getBackgroundColor());
        updateStatusBarColor(0, false);
    }
}
