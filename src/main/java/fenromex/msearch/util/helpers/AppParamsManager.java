package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

import events.ParamsUpdatedEvent;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.SearchRestHelper;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.fragments.AdPlacement;
import retrofit2.Response;

/**
 * The app params the server sends (app_params_android.php, kept in files/app_params.json) and the
 * rules built on them: news feed choice, gamification, smart button, and when ads may show (premium,
 * blacklist, gaps between blocks, per-banner show counts and script caches).
 */
public final class AppParamsManager {

    /** Params older than this are fetched again when the app comes to the front. */
    public static final long UPDATE_INTERVAL = 60L * 60 * 1000;

    /** Held while params are checked and fetched, so two fetches never overlap. */
    public static final Object lock = new Object();

    public static AppParamsManager instance;

    public final Context context;
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    /** Show counts and script cache of each banner (the files BrowserPageFragment reads the scripts from). */
    public final SharedPreferences bottomBannerCounter;
    public final SharedPreferences scrollBannerCounter;
    public final SharedPreferences scrollBannerPrefs;
    public long installTime;
    public final String region;
    public AppInfo appInfo;

    public static AppParamsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppParamsManager.class) {
                if (instance == null) {
                    instance = new AppParamsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public AppParamsManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferences = prefs;
        bottomBannerCounter = context.getSharedPreferences("bottom_banner_cache_file", 0);
        scrollBannerCounter = context.getSharedPreferences("scroll_banner_cache_file", 0);
        scrollBannerPrefs = scrollBannerCounter;
        installTime = ((SharedPreferences) AppSettings.getInstance(context).backupInfo).getLong("user_install_timestamp", 0L);
        region = AppUtils.getRegion(context);
        File file = new File(context.getFilesDir(), "app_params.json");
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                appInfo = new Gson().fromJson(reader, AppInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the params and, on success, stores them and their time and posts ParamsUpdatedEvent.
     * A failed fetch keeps the old params and time, so the next check tries again.
     */
    public final void updateAppParams(long maxAgeMillis, Context context) {
        try {
            Response response = SearchRestHelper.getAppParams(-1, context, Locale.getDefault().toString(),
                    prefs.getString("news_feed_name", "")).execute();
            AppInfo fresh = (AppInfo) response.body();
            if (!response.isSuccessful() || fresh == null) {
                return;
            }
            appInfo = fresh;
            try (Writer writer = new FileWriter(new File(context.getFilesDir(), "app_params.json"))) {
                writer.write(new Gson().toJson(fresh));
            }
            prefs.edit().putLong("last_update_app_params_time", System.currentTimeMillis()).apply();
            NotificationHelper.getInstance(context).scheduleLocalPush(context, fresh.localNotify);
            EventBus.getDefault().post(new ParamsUpdatedEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The built-in feed when the server names none. */
    public static String getDefaultFeed(Context context) {
        return "homefeed";
    }

    /** The server's feed (zen.feed_icon), else the built-in one. */
    public final String getDefaultFeedName() {
        return appInfo != null && appInfo.zen != null ? appInfo.zen.getCurrentFeed(context) : getDefaultFeed(context);
    }

    public final String getDefaultNewsFeed() {
        return getDefaultFeedName();
    }

    /** The feed the user chose (news_feed_name), or the default one. */
    public final String getNewsFeedName() {
        String name = prefs.getString("news_feed_name", "");
        return StringUtils.isEmpty(name) ? getDefaultFeedName() : name;
    }

    /**
     * Page of a feed: the user's own feed bookmark for "custom", the server's zen.feed_url for "zen"
     * when it sends one, nothing for "none", otherwise the feed's page on the feed site.
     */
    public final String getFeedUrl(String feedName) {
        if ("custom".equals(feedName)) {
            Bookmark ownFeed = ActivitySettingsNewsFeed.loadOwnFeed(prefs);
            return ownFeed != null ? ownFeed.getUrl() : "";
        }
        if ("none".equals(feedName)) {
            return "";
        }
        if ("zen".equals(feedName) && appInfo != null && appInfo.zen != null && !StringUtils.isEmpty(appInfo.zen.getFeedUrl())) {
            return appInfo.zen.getFeedUrl();
        }
        return "https://feedsite.example/" + feedName;
    }

    public final boolean isSmartReminderEnabled() {
        return appInfo != null && appInfo.smartReminder != null && appInfo.smartReminder.enable == 1;
    }

    public final boolean hasGamification() {
        return appInfo != null && appInfo.gamification != null && appInfo.gamification.coinShowRule != null;
    }

    /** Server switched gamification on and the user did not switch it off in settings. */
    public final boolean isGamificationEnabled() {
        return hasGamification() && appInfo.gamification.active == 1 && prefs.getBoolean("gamefication", true);
    }

    /** A lootbox costs coins, so it is offered only while gamification runs. */
    public final boolean isLootboxAvailable() {
        return isGamificationEnabled();
    }

    public final AppInfo.SmartButton getSmartButton() {
        return appInfo == null ? null : appInfo.smartButton;
    }

    public final AppInfo.BottomBanner getBottomBanner() {
        return appInfo == null ? null : appInfo.bottomBanner;
    }

    public final AppInfo.ScrollBanner getScrollBanner() {
        return appInfo == null ? null : appInfo.scrollBanner;
    }

    /** Sites in whitelist_adblock keep their ads: no blocking and no clearing script. */
    public final boolean isAdblockWhitelisted(String url) {
        return appInfo != null && matchesAny(url, appInfo.whitelist_adblock);
    }

    public final boolean isAdsClearDisabled(String url) {
        return isAdblockWhitelisted(url);
    }

    /** No pre-roll on blacklisted sites. */
    public final boolean isPreRollExcluded(String url) {
        return appInfo != null && matchesAny(url, appInfo.blacklist);
    }

    /**
     * Premium users see no ads. Otherwise an ad block needs ads_gap_time seconds since the install
     * and since the last banner shown.
     */
    public final boolean isAdsAllowed(long installTime) {
        if (appInfo == null || appInfo.premium == 1) {
            return false;
        }
        long gap = appInfo.adsGapTime * 1000L;
        long now = System.currentTimeMillis();
        return Math.abs(now - installTime) >= gap && Math.abs(now - prefs.getLong("ads_last_time_show", 0L)) >= gap;
    }

    /** The banner is switched on, the site is not blacklisted and ads are allowed at all. */
    public final boolean isBannerAllowed(AppInfo.WebBanner banner, String url, String region) {
        return isAdsAllowed(installTime) && banner != null && banner.show == 1 && !matchesAny(url, appInfo.blacklist);
    }

    /** As isBannerAllowed, and show_delay minutes have passed since the install. */
    public final boolean isBottomBannerAllowed(String url) {
        AppInfo.BottomBanner banner = getBottomBanner();
        return isBannerAllowed(banner, url, region)
                && Math.abs(System.currentTimeMillis() - installTime) >= banner.showDelay * 60000L;
    }

    /**
     * A banner may show rf times; the count starts again once gap_time seconds have passed since
     * its last show.
     */
    public final boolean canShowBanner(AppInfo.WebBanner banner, String url, SharedPreferences counter) {
        if (!isBannerAllowed(banner, url, region)) {
            return false;
        }
        if (Math.abs(System.currentTimeMillis() - counter.getLong("banner_last_time_show", 0L)) >= banner.gapTime * 1000L) {
            counter.edit().putInt("banner_count_show", 0).apply();
        }
        return counter.getInt("banner_count_show", 0) < banner.rf;
    }

    /** The bottom banner may show on this page now. */
    public final boolean matchesUrl(String url) {
        return isBottomBannerAllowed(url) && canShowBanner(getBottomBanner(), url, bottomBannerCounter);
    }

    public final boolean hasScrollBanner() {
        AppInfo.ScrollBanner banner = getScrollBanner();
        return banner != null && banner.show == 1;
    }

    public final boolean canShowScrollBanner() {
        return hasScrollBanner() && isAdsAllowed(installTime);
    }

    public final void incrementBannerShowCount(SharedPreferences counter) {
        long now = System.currentTimeMillis();
        counter.edit().putInt("banner_count_show", counter.getInt("banner_count_show", 0) + 1)
                .putLong("banner_last_time_show", now).apply();
        prefs.edit().putLong("ads_last_time_show", now).apply();
    }

    /** Shown, hidden or closed: the scroll banner's gap starts again. */
    public final void updateScrollBannerShowTime() {
        scrollBannerPrefs.edit().putLong("banner_last_time_show", System.currentTimeMillis()).apply();
    }

    public final void onScrollBannerClosed() {
        updateScrollBannerShowTime();
    }

    /** The scroll banner was swiped away. */
    public final void close() {
        onScrollBannerClosed();
    }

    public final void onBottomBannerClosed() {
        bottomBannerCounter.edit().putLong("banner_last_time_show", System.currentTimeMillis()).apply();
    }

    /**
     * Cache state of a banner's script: NULL without the banner, UPDATE when no script is stored or
     * it is older than the banner's update minutes, else CACHE.
     */
    public final CacheState getCacheState(AppInfo.WebBanner banner) {
        if (banner == null) {
            return CacheState.NULL;
        }
        SharedPreferences cache = banner instanceof AppInfo.ScrollBanner ? scrollBannerCounter : bottomBannerCounter;
        if (StringUtils.isEmpty(cache.getString("bottom_banner_cache_script", ""))
                || Math.abs(System.currentTimeMillis() - cache.getLong("bottom_banner_cache_upd_time", 0L)) > banner.update * 60000L) {
            return CacheState.UPDATE;
        }
        return CacheState.CACHE;
    }

    /** Stores a fetched ad script where BrowserPageFragment loads it from; false if it could not be written. */
    public final boolean saveAdData(String data, AdPlacement placement) {
        if (StringUtils.isEmpty(data)) {
            return false;
        }
        switch (placement) {
            case Preroll:
                return context.getSharedPreferences("pre_roll_ads_config", 0).edit()
                        .putString("pre_roll_ads_cache_script", data).commit();
            case Bottom:
                return bottomBannerCounter.edit().putString("bottom_banner_cache_script", data).commit();
            default:
                return scrollBannerCounter.edit().putString("bottom_banner_cache_script", data).commit();
        }
    }

    /** True when the URL's host ends with, or the URL contains, one of the entries. */
    private static boolean matchesAny(String url, List<String> entries) {
        if (StringUtils.isEmpty(url) || entries == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        for (String entry : entries) {
            if (!StringUtils.isEmpty(entry) && ((host != null && host.endsWith(entry)) || url.contains(entry))) {
                return true;
            }
        }
        return false;
    }
}
