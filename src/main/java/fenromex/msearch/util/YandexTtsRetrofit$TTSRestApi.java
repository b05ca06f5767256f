package fenromex.msearch.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every argument becomes a query parameter of GET generate; Retrofit omits null arguments.
 */
public interface YandexTtsRetrofit$TTSRestApi {

    @GET("generate")
    Call<ResponseBody> getSynthesizeText(@Query("text") String text, @Query("format") String format,
                                         @Query("lang") String lang, @Query("speaker") String speaker,
                                         @Query("emotion") String emotion, @Query("speed") Double speed,
                                         @Query("key") String key);

}
