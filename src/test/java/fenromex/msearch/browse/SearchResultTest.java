/*
 * Robolectric tests that open the results screen as the main screen would, with an intent carrying
 * a search URL built by StringUtils for the first engine, then drive its WebView client, engine
 * header and lists by hand to check what loads, which icon shows, and what is kept in history and
 * cards. Each test first calls search(), which starts the screen and records its controller in
 * started; closeScreens then tears every recorded screen down. Tests that need a clean store reset
 * the app singleton's instance field before searching.
 */
package fenromex.msearch.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import app.history.HistoryItem;
import app.history.SearchRepository;
import app.favicon.FaviconLoader;
import fenromex.msearch.R;
import fenromex.msearch.bookmarks.BookmarksHubTest;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.stubserver.StubServer;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.StringUtils;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Jobs 34-38: the search results screen.
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    private final android.content.Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every results screen this test opened, in start order; a test that closes one
     * itself must remove it from here.
     */
    private final List<ActivityController<ActivitySearchResult>> started = new java.util.ArrayList<>();

    /** Results screens left open would live on into later tests (the app's listeners hold them). */
    @After
    public void closeScreens() {
        for (ActivityController<ActivitySearchResult> screen : started) screen.pause().stop().destroy();
        // Runs callbacks posted during teardown now, so they cannot fire inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The results screen as NewMainActivity starts it for a typed query. */
    private ActivitySearchResult search(java.util.ArrayList engines, String query) {
        // The query always opens on the list's first engine; tests compare against index 0 and,
        // after a switch, index 1.
        SearchEngine engine = (SearchEngine) engines.get(0);
        Intent intent = new Intent(ctx, ActivitySearchResult.class);
        intent.putExtra("search_string", StringUtils.buildSearchUrl(ctx, engine, query, false));
        intent.putExtra("search_term", query);
        intent.putExtra("search_string_template", engine.getSearchUrl());
        // The page value is the number of visible engines times ten, e.g. five visible engines
        // give 50.
        intent.putExtra("search_current_page", SearchEngineManager.countVisible(engines) * 10);
        intent.putExtra("show_voice_search", false);
        // setup() takes the activity through create, start and resume, as a real launch does.
        ActivityController<ActivitySearchResult> screen = Robolectric.buildActivity(ActivitySearchResult.class, intent).setup();
        started.add(screen);
        // Lets work the screen posted while starting, such as its first page load, run before the
        // test reads the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    @Test
    public void resultsPageLoadsTheEngineUrlWithTheQuery() throws Exception {
        java.util.ArrayList engines = SearchEngineManager.getInstance(ctx).getEngines();
        ActivitySearchResult activity = search(engines, "cats");
        WebView web = activity.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(StringUtils.buildSearchUrl(ctx, (SearchEngine) engines.get(0), "cats", false), url);
        // swipe the engine header: the same query on the next engine
        android.content.SharedPreferences stats = activity.statsCounter.prefs;
        int searches = stats.getInt("all_searches", 0);
        androidx.viewpager.widget.ViewPager header = activity.findViewById(R.id.viewpagerHeader);
        // One page to the right is the next engine in the list, engines.get(1), which must get the
        // same query.
        header.setCurrentItem(header.getCurrentItem() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StringUtils.buildSearchUrl(ctx, (SearchEngine) engines.get(1), "cats", false), shadowOf(web).getLastLoadedUrl());
        assertEquals(searches + 1, stats.getInt("all_searches", 0));
    }

    // Jobs 34 and 76: the results screen shows the site's icon from the favicon service; once the
    // page is there the search is kept as a card, which the tabs screen lists
    @Test
    public void searchShowsTheSitesIconAndIsListedAsACardOnTheTabsScreen() throws Exception {
        StubServer.start();
        FaviconLoader.instance = null; // its icon cache lives in this test's app
        VisualHistory.instance = null; // a fresh app start with no cards
        ActivitySearchResult activity = search(SearchEngineManager.getInstance(ctx).getEngines(), "otters");
        WebView web = activity.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The shadow WebView only records loadUrl, so the client's page-start callback is invoked
        // by hand with the URL that was loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        java.util.Map<String, Bitmap> icons = FaviconLoader.getInstance(ctx).memoryCache.lruMap;
        // The icon is cached under the favicon-service URL built from the results page's host.
        String icon = StringUtils.getFaviconUrl(android.net.Uri.parse(url).getAuthority());
        // Polls because the icon comes from the stub server off the main thread; both the cache
        // entry and the header image must be in place.
        BrowserTest.waitFor(() -> icons.containsKey(icon) && activity.favIcon.getDrawable() instanceof BitmapDrawable);
        assertNotNull(icons.get(icon));
        // assertSame shows the header displays the very bitmap held in the cache, not a second
        // decode.
        assertSame(icons.get(icon), ((BitmapDrawable) activity.favIcon.getDrawable()).getBitmap());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Two seconds of idle lets delayed work after the page finished run, which is when the
        // card is kept.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        VisualHistoryActivity tabs = Robolectric.buildActivity(VisualHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, tabs.fragmentContainer.getVisibility());
        VisualHistoryItem card = VisualHistory.getInstance(ctx).getVisibleItems().get(0);
        // For a search card the url field holds the query text, not the page address.
        assertEquals("otters", card.url);
        assertTrue(card.isSearch);
    }

    // Job 34: the engine icon of the results header opens the engine list; a picked engine runs the query
    @Test
    public void engineIconListOfTheResultsHeaderRunsTheQueryOnThePickedEngine() {
        java.util.ArrayList engines = SearchEngineManager.getInstance(ctx).getEngines();
        ActivitySearchResult activity = search(engines, "cats");
        // Reuses the main-screen tests' helper to reach the header page that shows the current
        // engine.
        fenromex.msearch.main.MainScreenTest.headerPage(activity).engineIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = activity.engineList;
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
        assertEquals(engines.get(1), list.getItemAtPosition(0)); // the engine shown is not listed
        // Picking position 0 therefore picks the second engine, which becomes current and reloads
        // the query.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(engines.get(1), activity.currentEngine());
        assertEquals(StringUtils.buildSearchUrl(ctx, (SearchEngine) engines.get(1), "cats", false),
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void tappedResultLinkOpensInTheBrowser() {
        ActivitySearchResult activity = search(SearchEngineManager.getInstance(ctx).getEngines(), "cats");
        WebView web = activity.findViewById(R.id.webView);
        // the user's finger on the results, then the WebView asks about the link it leads to
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A finger-down comes first so the link request below follows a touch on the results, as a
        // real tap would.
        shadowOf(web).getOnTouchListener().onTouch(web, down);
        String link = "https://feedsite.example/news/cats.html";
        // True means the WebView does not load the link itself; the screen starts the browser
        // activity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(fenromex.msearch.ui.activity.ActivitySearchEngine.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("search_engine_url"));
        // from_result and search_query tell the browser the link came from this query's results.
        assertTrue(next.getBooleanExtra("from_result", false));
        assertEquals("cats", next.getStringExtra("search_query"));
    }

    @Test
    public void tutorialShowsOnTheFirstResultsPageOnlyAndOkClosesIt() {
        ActivitySearchResult activity = search(SearchEngineManager.getInstance(ctx).getEngines(), "cats");
        WebView web = activity.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The tutorial overlay is shown only once the first results page has finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        android.view.View overlay = activity.findViewById(R.id.layoutAnimResultTutorial);
        assertEquals(android.view.View.VISIBLE, overlay.getVisibility());
        activity.findViewById(R.id.btnClear).performClick();
        // Idles long enough for the overlay's closing to finish before checking it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(android.view.View.GONE, overlay.getVisibility());

        // A second search in the same app: the dismissal above is remembered, so this page must
        // show no tutorial.
        ActivitySearchResult again = search(SearchEngineManager.getInstance(ctx).getEngines(), "dogs");
        WebView web2 = again.findViewById(R.id.webView);
        shadowOf(web2).getWebViewClient().onPageFinished(web2, shadowOf(web2).getLastLoadedUrl());
        assertEquals(android.view.View.GONE, again.findViewById(R.id.layoutAnimResultTutorial).getVisibility());
    }

    // Jobs 34 and 58: the search leaves a History row with its query and engine; the bookmarks
    // hub's full-history tab lists it and a tap runs the search again
    @Test
    public void searchIsAHistoryRowThatTheFullHistoryTabRunsAgain() throws Exception {
        SearchRepository.instance = null; // this test's database
        java.util.ArrayList engines = SearchEngineManager.getInstance(ctx).getEngines();
        search(engines, "rainbow trout");
        // Removing the controller from started keeps closeScreens from destroying this screen a
        // second time.
        started.remove(0).pause().stop().destroy();

        // Tab 3 is the hub's full-history tab.
        ActivityBookmarks hub = BookmarksHubTest.openTab(ctx, 3, false).get();
        List items = hub.historyFragment.items;
        // Two items: the date header at index 0 and the search row at index 1.
        BookmarksHubTest.waitFor(() -> items.size() == 2);
        HistoryItem row = (HistoryItem) items.get(1);
        assertEquals("rainbow trout", row.search);
        // The row stores the engine's short name, not the engine object.
        assertEquals(((SearchEngine) engines.get(0)).getShortName(), row.engine);
        androidx.recyclerview.widget.RecyclerView list = hub.historyFragment.recyclerView;
        list.scrollToPosition(1); // below its date header
        BookmarksHubTest.idle();
        // Scrolling first makes sure the row's view holder is laid out, so it can be found and
        // clicked.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent again = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivitySearchResult.class.getName(), again.getComponent().getClassName());
        // The repeated search starts a new results screen with the stored query as its search
        // term.
        assertEquals("rainbow trout", again.getStringExtra("search_term"));
    }
}
