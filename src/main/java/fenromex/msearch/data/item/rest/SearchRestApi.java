package fenromex.msearch.data.item.rest;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Описание REST API
 */

public interface SearchRestApi {

    //Получение общих параметров отладочного приложения
    @GET("/services/app_params_android_debug.php")
    void getAppParamsDebug(@Query("region") String region, Callback<AppInfo> cb);

    //Получение общих параметров релизного приложения
    @GET("/services/app_params_android.php")
    void getAppParamsRelease(@Query("region") String region, Callback<AppInfo> cb);
}
