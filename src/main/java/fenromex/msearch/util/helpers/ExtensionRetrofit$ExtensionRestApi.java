package fenromex.msearch.util.helpers;

import fenromex.msearch.data.item.rest.Extension;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ExtensionRetrofit$ExtensionRestApi {
    /**
     * The path starts with '/', so Retrofit resolves it against the host root of the base URL, and
     * any path segment in the base URL is dropped.
     */
    @GET("/{filename}")
    Call<Extension> getExtInfo(
            @Path("filename") String filename
    );
}
