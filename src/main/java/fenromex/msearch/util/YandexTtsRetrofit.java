/*
 * Builds one shared Retrofit for the text-to-speech server on first use and gives callers a
 * TTSRestApi for speech requests.
 */
package fenromex.msearch.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The text-to-speech server client: one Retrofit, built on first use.
 */
public final class YandexTtsRetrofit {

    public static Retrofit retrofit;

    /**
     * Synchronized, so two first calls at once still build a single Retrofit; create is still
     * called anew on every call.
     */
    public static synchronized TTSRestApi getApi() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("https://tts.example/").build();
        }
        return retrofit.create(TTSRestApi.class);
    }

    public interface TTSRestApi {

        /**
         * Retrofit leaves a null argument out of the query string, and the response body is
         * returned raw.
         */
        @GET("generate")
        Call<ResponseBody> getSynthesizeText(@Query("text") String text, @Query("format") String format,
                                             @Query("lang") String lang, @Query("speaker") String speaker,
                                             @Query("emotion") String emotion, @Query("speed") Double speed,
                                             @Query("key") String key);

    }
}
