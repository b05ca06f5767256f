package fenromex.msearch.util.helpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each instance builds its own Retrofit client that maps JSON responses with Gson. The builder
 * throws if baseUrl is not a valid HTTP URL.
 */
public final class ExtensionRetrofit {

    public Retrofit retrofit;

    public ExtensionRetrofit(String baseUrl) {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
    }
}
