package fenromex.msearch.util.helpers;

import com.google.gson.JsonObject;

import fenromex.msearch.data.item.rest.Trend;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The requests SearchServerClient sends to the suggestion and trends server.
 */
public final class SearchServerHelper {

    public interface SmartSearchApi {
        /** Ad suggestions for the typed text; the body is {os, region, query}. */
        @POST("suggest_ads.php")
        Call<ResponseBody> getSuggestAds(@Header("Content-Type") String contentType, @Header("Accept") String accept,
                @Header("Content-Length") String contentLength, @Body JsonObject body);

        /** Search trends (tags, promo, smart links) for the user's place and time. */
        @GET("{file}")
        Call<Trend> getSearchTrends(@Path("file") String file, @Query("aid") String aid, @Query("lang") String lang,
                @Query("lat") double lat, @Query("lon") double lon, @Query("timestamp") long timestamp,
                @Query("os") String os, @Query("api") String api, @Query("debug") String debug,
                @Query("version") String version, @Query("time") String time, @Query("last_query") String lastQuery);

        /** Reports a tap on a trend to the metric URL the app params name. */
        @GET
        Call<ResponseBody> searchTrendsClick(@Url String url, @Query("aid") String aid, @Query("text") String text,
                @Query("lang") String lang, @Query("lat") double lat, @Query("lon") double lon,
                @Query("timestamp") long timestamp, @Query("os") String os, @Query("version") String version);
    }
}
