/*
 * getApi hands out a TakeAdsApi proxy over the one cached Retrofit, and TakeAdsApi posts a JSON
 * body to resolve with Authorization and Content-Type headers, returning the raw answer.
 */
package fenromex.msearch.util.helpers;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The takeads suggestion client: one Retrofit, built on first use by SuggestRetrofitProvider.
 */
public final class SuggestTakeAdsRetrofit {

    public static Retrofit retrofit;

    /**
     * Synchronized so two first callers cannot each build and store a Retrofit.
     */
    public static synchronized TakeAdsApi getApi() {
        if (retrofit == null) {
            retrofit = SuggestRetrofitProvider.INSTANCE.invoke();
        }
        // Each call creates a new proxy over the shared Retrofit.
        return retrofit.create(TakeAdsApi.class);
    }

    public interface TakeAdsApi {

        @POST("resolve")
        Call<ResponseBody> getSuggest(
                @Header("Authorization") String authToken,
                @Header("Content-Type") String type,
                @Body JsonObject body);
    }
}
