/*
 * Builds a Retrofit client for the given base URL with a Gson converter, and declares
 * ExtensionRestApi, whose getExtInfo fetches "/{filename}" and parses the body into an Extension.
 */
package fenromex.msearch.util.helpers;

import fenromex.msearch.data.item.rest.Extension;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public final class ExtensionRetrofit {

    public Retrofit retrofit;

    public ExtensionRetrofit(String baseUrl) {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
    }

    public interface ExtensionRestApi {
        @GET("/{filename}")
        Call<Extension> getExtInfo(
                @Path("filename") String filename
        );
    }
}
