package fenromex.msearch.util.helpers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface SuggestTakeAdsRetrofit$TakeAdsApi {

    /**
     * POSTs the body to resolve; the caller supplies the auth token and content type as headers.
     */
    @POST("resolve")
    Call<ResponseBody> getSuggest(
            @Header("Authorization") String authToken,
            @Header("Content-Type") String type,
            @Body com.google.gson.s_2 body);
}
