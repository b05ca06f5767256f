/*
 * Builds Retrofit calls against one shared client for app parameters, browser extensions, ad
 * settings and two script endpoints. Each method creates a SearchRestApi proxy and gathers locale,
 * device, version and preference values from the helper singletons. It normalizes a few of those
 * values, then returns the Call without running it, so the caller chooses whether to execute or
 * enqueue it. The two script methods share one rule for cleaning the latest search query.
 */
package fenromex.msearch.data.item.rest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import java.util.Formatter;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.NotificationHelper;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class SearchRestHelper {

    /**
     * Every method here builds its API proxy from this one client, so relative endpoint names
     * resolve against this base URL and responses are parsed with Gson.
     */
    public static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://portal.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * A popup_id of -1 is sent as null; any other value, including 0, is passed through unchanged.
     */
    public static Call getAppParams(int popup_id, Context context, String system_locale, String newschanel) {
        SearchRestApi searchRestApi = retrofit.create(SearchRestApi.class);
        String locale_val = AppUtils.getLocaleWithOverride(context);
        String adv_id = AppUtils.getGoogleAdsId(context);
        String device_id = AppUtils.getDeviceId(context);
        AppSettings appSettings = AppSettings.getInstance(context);
        // This is the install time from the backup preferences, and it is 0 when the key was never
        // written.
        long first_start_time = ((SharedPreferences) appSettings.backupInfo).getLong("user_install_timestamp", 0);
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        String lastPushId = notificationHelper.pushSettings.getString("last_local_push_id", "");
        // An empty last push id is sent as "0" rather than as an empty parameter.
        if (StringUtils.isEmpty(lastPushId)) {
            lastPushId = "0";
        }
        // A null channel becomes an empty string, so the request never carries null here.
        if (newschanel==null){
            newschanel = "";
        }
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String abTestValue = defaultPrefs.getString("ab_test_server_text", "");
        SharedPreferences prefs = defaultPrefs;
        String appMetricaDeviceId = prefs.getString("appmetrica_device_id", "");
        int userPremiumState = prefs.getInt("user_premium", 0);
        // статистика
        StatsCounter counter = StatsCounter.getInstance(context);
        String statsDayKey = counter.getTodayStatsKey();
        String statsAllKey = counter.getAllStatsKey();

        Integer ratePopup = null;
        if (popup_id != -1) {
            ratePopup = popup_id;
        }

        // The current time is sent in whole seconds, so 5,999 ms becomes 5.
        return searchRestApi.getAppParamsRelease("app_params_android.php", locale_val, adv_id, device_id,
                AppUtils.getAppVersion(context), system_locale,
                first_start_time, context.getResources().getDisplayMetrics().density,
                Build.VERSION.RELEASE, lastPushId,
                statsDayKey, statsAllKey, newschanel, System.currentTimeMillis()/1000,
                AppUtils.getCurrentTimeString(),
                abTestValue, context.getResources().getBoolean(R.bool.ForMainFeed),
                appMetricaDeviceId, userPremiumState, ratePopup);
    }

    public static Call getExtensions2(Application application) {
        // асинхронная загрузка расширений браузера
        SearchRestApi searchRestApi = retrofit.create(SearchRestApi.class);
        String locale_val = AppUtils.getLocaleWithOverride(application);
        return searchRestApi.getExtensions(locale_val);
    }

    /**
     * It needs no context, because only the fixed endpoint name is passed.
     */
    public static Call getAdsSettings2() {
        // асинхронная загрузка настроек баннера
        SearchRestApi searchRestApi = retrofit.create(SearchRestApi.class);
        return searchRestApi.getAdsSettings("wk_adblock_android.php");
    }

    public static Call getPreRollScript(Context context) {
        // асинхронная загрузка скрипта видео
        SearchRestApi searchRestApi = retrofit.create(SearchRestApi.class);
        Formatter formatter = new Formatter();
        // It builds an absolute address with a fixed script name, while getBottomBannerScript
        // takes the name from its caller.
        String url = formatter.format("https://portal.example/services/%1$s.php", "preroll_android").toString();
        String locale_val = AppUtils.getLocaleWithOverride(context);
        String device_id = AppUtils.getDeviceId(context);
        String ads_id = AppUtils.getGoogleAdsId(context);
        String app_version = AppUtils.getAppVersion(context);
        SearchHistory searchHistory = SearchHistory.getInstance(context);
        String searchHistoryLevel = searchHistory.getLatestQuery();
        // The latest query is dropped when it is empty or longer than 150 characters. A
        // 151-character query is sent as an empty string, while a 150-character one is sent as is.
        if (StringUtils.isEmpty(searchHistoryLevel) || searchHistoryLevel.length() > 150) {
            searchHistoryLevel = "";
        }

        return searchRestApi.getPreRollScript(url, locale_val, device_id, ads_id,
                        "android", app_version, searchHistoryLevel);
    }

    /**
     * bannerType is passed to the API unchanged.
     */
    public static Call getBottomBannerScript(int bannerType, Context context, String scriptPathName) {
        // асинхронная загрузка скрипта баннера
        SearchRestApi searchRestApi = retrofit.create(SearchRestApi.class);
        Formatter formatter = new Formatter();
        // The caller's scriptPathName becomes the file name with a .php suffix.
        String url = formatter.format("https://portal.example/services/%1$s.php", scriptPathName).toString();
        // Only this method lowercases the locale, so "en_US" is sent as "en_us".
        String locale_val = AppUtils.getLocaleWithOverride(context).toLowerCase();
        String device_id = AppUtils.getDeviceId(context);
        String ads_id = AppUtils.getGoogleAdsId(context);
        String app_version = AppUtils.getAppVersion(context);
        SearchHistory searchHistory = SearchHistory.getInstance(context);
        String searchHistoryLevel = searchHistory.getLatestQuery();
        // This uses the same 150-character and empty-query rule as getPreRollScript.
        if (StringUtils.isEmpty(searchHistoryLevel) || searchHistoryLevel.length() > 150) {
            searchHistoryLevel = "";
        }

        return searchRestApi.getBottomBannerScript(url, locale_val, device_id, ads_id,
                        "android", app_version, bannerType, searchHistoryLevel);
    }
}
