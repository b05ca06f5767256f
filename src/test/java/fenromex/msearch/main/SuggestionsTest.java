package fenromex.msearch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.history.SearchRepository;
import app.network.SuggestCache;
import fenromex.msearch.R;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.stubserver.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 15: suggestions while typing on the main screen: the engine's suggest server and the ad suggestions.
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    // the app's singletons outlive a test: the ad cache and the History table must be this test's app's
    @Before
    @After
    public void freshCacheAndHistory() {
        SuggestCache.instance = null;
        SearchRepository.instance = null;
    }

    /** Idles the main looper until the condition holds (the answers come on worker threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static List<String> titles(NewMainActivity main) {
        List<String> titles = new ArrayList<>();
        for (Object item : main.suggestAdapter.items) titles.add(((SuggestItem) item).title);
        return titles;
    }

    /** The visible row showing text (the list laid out as on a phone screen). */
    static View row(NewMainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.lvSuggest);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tvSuggest)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text + " in " + titles(main));
    }

    /** Types text once the cache of ad suggestions has had its start-up clean. */
    static void type(NewMainActivity main, String text) throws InterruptedException {
        await("the ad cache's clean", () -> main.searchCache.prefs.contains("cache_time"));
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
    }

    // Job 15: type "wea" → the engine's suggestions are listed (and the ads asked for); tap one → its results
    @Test
    public void typedTextListsTheEnginesSuggestionsAndATapSearchesIt() throws Exception {
        NewMainActivity main = MainScreenTest.startMain();
        type(main, "wea");
        await("engine suggestions", () -> main.findViewById(R.id.lvSuggest).getVisibility() == View.VISIBLE
                && titles(main).contains("weather today"));
        assertTrue(StubServer.requests().toString(),
                StubServer.requests().stream().anyMatch(r -> r.contains("suggest.google.example") && r.contains("q=wea")));
        await("the ads' answer", () -> main.searchCache.prefs.contains("wea"));

        row(main, "weather today").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySearchResult.class.getName(), results.getComponent().getClassName());
        assertEquals("weather today", results.getStringExtra("search_term"));
    }

    // Job 15: with Bing and then Yahoo! picked in the engine list, typing lists the suggestions that
    // their own suggest addresses answer
    @Test
    public void bingAndYahooListTheSuggestionsOfTheirSuggestAddresses() throws Exception {
        NewMainActivity main = MainScreenTest.startMain();
        String[][] engines = {{"Bing", "api.bing.example /osjson.aspx?q=wea"}, {"Yahoo!", "search.yahoo.example /sugg/ff?p=wea"}};
        for (String[] engine : engines) {
            MainScreenTest.headerPage(main).engineIcon.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ListView list = main.engineList;
            for (int i = 0; i < list.getChildCount() - 1; i++)
                if (engine[0].equals(((fenromex.msearch.data.item.SearchEngine) list.getItemAtPosition(i)).getShortName()))
                    list.performItemClick(list.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) main.findViewById(R.id.etSearch)).setText("");
            type(main, "wea");
            await(engine[0] + "'s suggestions", () -> titles(main).contains("weather today"));
            assertTrue(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.contains(engine[1])));
        }
    }

    // Job 15: an emptied field closes the list; the ads for a text are kept (prefs suggest_cache_ad) and shown at
    // once when it is typed again; a tapped ad opens its page and is kept among the opened ads
    @Test
    public void cachedAdSuggestionShowsAtOnceAndATapOpensItsPage() throws Exception {
        NewMainActivity main = MainScreenTest.startMain();
        type(main, "wea");
        // both answers listed: an ad answer that comes before the engine's shows itself from its worker thread
        await("the ad and the engine's suggestions", () -> titles(main).containsAll(List.of("WeatherNow Pro", "weather today")));
        EditText field = main.findViewById(R.id.etSearch);
        field.setText("");
        assertEquals(View.GONE, main.findViewById(R.id.lvSuggest).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayoutWithMainPager).getVisibility());
        field.setText("wea");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvSuggest).getVisibility());
        assertEquals("[WeatherNow Pro]", titles(main).toString());
        assertEquals(4, ((SuggestItem) main.suggestAdapter.items.get(0)).type);
        await("engine suggestions after the ad", () -> titles(main).contains("weather today"));
        assertEquals("WeatherNow Pro", titles(main).get(0));

        row(main, "WeatherNow Pro").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://links.example/weather", page.getStringExtra("search_engine_url"));
        assertTrue(main.searchCache.prefs.getString(ActivityWithSuggest.SAVED_AD_SUGGESTS, "").contains("links.example/weather"));
    }

    // Job 15: the newest visited page found by a query starting with the text comes first (its query is not
    // repeated among the engine's); a speed-dial bookmark whose name starts with the text is offered and opens
    @Test
    public void visitedPageAndMatchingBookmarkAreOfferedWithTheEnginesSuggestions() throws Exception {
        NewMainActivity main = MainScreenTest.startMain();
        // the History row the results screen writes for a page found by "weather today"
        HistoryItem visited = new HistoryItem("https://weather.example/today", "Weather today - Forecast", "",
                System.currentTimeMillis(), "Google", "weather today", "");
        Thread write = new Thread(new DatabaseTask(SearchRepository.getInstance(main), visited, 0));
        write.start();
        write.join();
        type(main, "wea");
        await("engine suggestions", () -> titles(main).contains("weather tomorrow"));
        SuggestItem first = (SuggestItem) main.suggestAdapter.items.get(0);
        assertEquals(2, first.type);
        assertEquals("https://weather.example/today", first.url);
        assertTrue(titles(main).toString(), !titles(main).contains("weather today"));

        ((EditText) main.findViewById(R.id.etSearch)).setText("Google N");
        await("the bookmark row", () -> titles(main).contains("Google News"));
        await("the ads' answer", () -> main.searchCache.prefs.contains("google n"));
        row(main, "Google News").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertTrue(page.toUri(0), page.toUri(0).contains("news.google.example"));
    }
}
