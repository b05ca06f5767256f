package fenromex.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

// The stand-in for the app's servers, reached under the build's setting (jdk.net.hosts.file + trust
// store) at the hosts and URLs the app's code names, with the libraries and parsing the code uses.
// SearchServerClient, SearchRestHelper and SuggestTask are not in the build yet (the big cycle).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {
    interface Api {
        @GET
        retrofit2.Call<JsonObject> get(@Url String url, @Query("locale") String locale, @Query("device_id") String deviceId);
    }

    // Built in the tests, as the app builds its clients: a client built before Robolectric has set up
    // the test (e.g. in a static field) takes the JDK's TLS, which fails once Conscrypt is installed.
    private OkHttpClient client;
    private Api portal;

    @Before
    public void buildClients() {
        client = new OkHttpClient();
        portal = new Retrofit.Builder().baseUrl("https://portal.example/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private String get(String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().string();
        }
    }

    @Test
    public void appParamsFollowTheLocale() throws Exception {
        JsonObject params = portal.get("services/app_params_android.php", "ru_RU", "d1").execute().body();
        assertEquals("RU", params.get("country_code").getAsString());
        assertEquals("Yandex", params.getAsJsonObject("default_search_engine").get("name").getAsString());
        assertTrue(params.getAsJsonObject("keyboard_tags").get("url").getAsString().startsWith("https://search-api.example/"));
    }

    @Test
    public void suggestionsParseTheWaySuggestTaskDoes() throws Exception {
        JSONArray answer = (JSONArray) new JSONTokener(get("https://suggest.example/complete/search?q=wea")).nextValue();
        assertEquals("wea", answer.getString(0));
        assertEquals("weather", answer.getJSONArray(1).getString(0));
        assertEquals("weather today", answer.getJSONArray(1).getString(1));
    }

    @Test
    public void trendClicksReorderTheTrends() throws Exception {
        JsonObject params = portal.get("services/app_params_android.php", "en_US", "d2").execute().body();
        String metric = params.getAsJsonObject("keyboard_tags").get("url").getAsString();
        for (int i = 0; i < 3; i++) {
            get(metric + "?text=flights&lang=en_US");
        }
        JsonObject trend = portal.get("https://search-api.example/search_trends.php", "en_US", "d2").execute().body();
        assertEquals("flights", trend.getAsJsonArray("tags").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void suggestAdsMatchTheQuery() throws Exception {
        RequestBody body = RequestBody.create("{\"os\":\"android\",\"region\":\"en_us\",\"query\":\"cheap flights\"}",
                MediaType.get("application/json"));
        try (Response response = client.newCall(new Request.Builder().url("https://search-api.example/suggest_ads.php").post(body).build()).execute()) {
            JsonArray ads = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("ads");
            assertEquals(1, ads.size());
            assertEquals("https://links.example/flights", ads.get(0).getAsJsonObject().get("url").getAsString());
        }
    }

    @Test
    public void adBlockRulesAndPagesComeFromTheData() throws Exception {
        JsonObject script = portal.get("services/wk_adblock_android.php", "en", "d3").execute().body();
        String filter = script.getAsJsonArray("rules").get(0).getAsJsonObject().getAsJsonObject("trigger").get("url-filter").getAsString();
        assertTrue(Pattern.compile(filter).matcher("https://ads.doubleclick.net/pixel").find());
        assertTrue(get("https://portal.example/services/preroll_android.php?locale=en&query=hotels").contains("HotelHub"));
        assertTrue(get("https://portal.example/services/index.php?lang=en&webapp=weather").contains("getWebApp('weather')"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET portal.example /services/index.php?")));
    }
}
