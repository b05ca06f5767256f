package fenromex.msearch.data.item.rest;

import java.util.ArrayList;

import fenromex.msearch.data.item.rest.ads.AdBlockScript;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Описание REST API
 */

public interface SearchRestApi {

    //Получение общих параметров отладочного приложения
    @GET("/services/app_params_android_debug.php")
    Call<AppInfo> getAppParamsDebug(@Query("region") String region);

    //Получение общих параметров релизного приложения
    @GET("/services/{file}")
    Call<AppInfo> getAppParamsRelease(@Path("file") String file, @Query("region") String region,
            @Query("adv_id") String advId, @Query("device_id") String deviceId,
            @Query("app_version") String appVersion, @Query("system_locale") String systemLocale,
            @Query("install_time") long installTime, @Query("density") float density,
            @Query("os_version") String osVersion, @Query("last_push_id") String lastPushId,
            @Query("stats_day") String statsDayKey, @Query("stats_all") String statsAllKey,
            @Query("news_channel") String newsChannel, @Query("timestamp") long timestamp,
            @Query("time") String time, @Query("ab_test") String abTest,
            @Query("for_main_feed") boolean forMainFeed, @Query("appmetrica_id") String appMetricaId,
            @Query("user_premium") int userPremium, @Query("rate_popup") Integer ratePopup);

    //Список расширений браузера
    @GET("/services/extensions_android.php")
    Call<ArrayList<Extension>> getExtensions(@Query("region") String region);

    //Правила блокировки рекламы
    @GET("/services/{file}")
    Call<AdBlockScript> getAdsSettings(@Path("file") String file);

    //Скрипт видео-рекламы
    @GET
    Call<ResponseBody> getPreRollScript(@Url String url, @Query("region") String region,
            @Query("device_id") String deviceId, @Query("adv_id") String advId, @Query("os") String os,
            @Query("app_version") String appVersion, @Query("last_query") String lastQuery);

    //Скрипт баннера
    @GET
    Call<ResponseBody> getBottomBannerScript(@Url String url, @Query("region") String region,
            @Query("device_id") String deviceId, @Query("adv_id") String advId, @Query("os") String os,
            @Query("app_version") String appVersion, @Query("banner_type") int bannerType,
            @Query("last_query") String lastQuery);
}
