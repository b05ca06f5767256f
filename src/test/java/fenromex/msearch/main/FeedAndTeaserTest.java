package fenromex.msearch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import fenromex.msearch.FreshProcess;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.SearchBookmarksFragment;
import fenromex.msearch.ui.fragments.ZenFragment;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppParamsUpdateTask;
import fenromex.stubserver.StubServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

// Jobs 23 and 25: the news-feed page and the server's teaser card on the main screen.
@RunWith(RobolectricTestRunner.class)
public class FeedAndTeaserTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void fresh() throws Exception {
        fenromex.msearch.start.LicenceAndRouterTest.freshSingletons();
        FreshProcess.newProcessStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("with_tutorial_main", false).commit(); // past the first start's tutorial
    }

    @After
    public void newProcessStatics() throws Exception {
        FreshProcess.newProcessStatics();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The server's app params, fetched as the app does when they are stale. */
    private void serverParams() throws Exception {
        StubServer.start();
        new AppParamsUpdateTask(AppParamsManager.getInstance(app), AppParamsManager.UPDATE_INTERVAL, app).run();
    }

    /** Swipes the main pager to the feed page and waits for the feed to load. */
    private static String feedUrl(NewMainActivity main) {
        assertTrue(main.isZenPrimary());
        main.mainPager.setCurrentItem(1);
        idleFor(500);
        ZenFragment feed = main.pagerAdapter.secondPageFragment;
        return shadowOf(feed.webView).getLastLoadedUrl();
    }

    // Job 23: the chosen feed (Google News) loads on the feed page
    @Test
    public void chosenFeedLoadsOnTheFeedPage() {
        prefs.edit().putString("news_feed_name", "gnews").commit();
        NewMainActivity main = MainScreenTest.startMain();
        String url = feedUrl(main);
        assertTrue(url, url.startsWith("https://feedsite.example/gnews?"));
    }

    // Job 23: long-press on the feed button opens the feed settings; another feed chosen there
    // is what the feed page shows then (the feed page must be the pager adapter's feedFragment,
    // which the feed-change event reloads)
    @Test
    public void feedChosenInTheFeedSettingsReplacesTheLoadedFeed() {
        prefs.edit().putString("news_feed_name", "gnews").commit();
        NewMainActivity main = MainScreenTest.startMain();
        feedUrl(main);
        main.zenButton.performLongClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettingsNewsFeed.class.getName(), settings.getComponent().getClassName());
        ActivitySettingsNewsFeed feeds = Robolectric.buildActivity(ActivitySettingsNewsFeed.class, settings).setup().get();
        feeds.findViewById(R.id.rbYahoo).performClick();
        idleFor(0);
        assertEquals("yahoo", prefs.getString("news_feed_name", ""));
        main.mainPager.setCurrentItem(main.getHomePageIndex());
        idleFor(500);
        String url = feedUrl(main);
        assertTrue(url, url.startsWith("https://feedsite.example/yahoo?"));
    }

    // Job 23: back on the feed page returns to the home page (through the adapter's
    // feedFragment); the app stays open
    @Test
    public void backOnTheFeedPageGoesHome() {
        NewMainActivity main = MainScreenTest.startMain();
        feedUrl(main);
        main.onBackPressed();
        idleFor(0);
        assertEquals(main.getHomePageIndex(), main.mainPager.getCurrentItem());
        assertTrue(!main.isFinishing());
    }

    // Job 23: the "zen" feed takes the server's zen.feed_url
    @Test
    public void zenFeedTakesTheServersFeedUrl() throws Exception {
        serverParams();
        prefs.edit().putString("news_feed_name", "zen").commit();
        NewMainActivity main = MainScreenTest.startMain();
        String url = feedUrl(main);
        assertTrue(url, url.startsWith("https://feedsite.example/homefeed?"));
    }

    // Job 23: with the feed switched off there is no feed page; home is page 1
    @Test
    public void feedSwitchedOffLeavesNoFeedPage() {
        prefs.edit().putBoolean("pref_show_zen", false).commit();
        NewMainActivity main = MainScreenTest.startMain();
        assertEquals(1, main.getHomePageIndex());
        main.mainPager.setCurrentItem(1);
        idleFor(500);
        assertEquals(null, main.pagerAdapter.secondPageFragment);
        assertEquals(View.GONE, main.zenButton.getVisibility());
    }

    /** Idles until the card shows (it waits for its image, which Glide loads on its own threads). */
    private static void waitShown(View card) throws InterruptedException {
        for (int i = 0; i < 200 && card.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idleFor(100);
        }
    }

    /** With the server's params the teaser shows (past the tutorial, which holds it back). */
    private ActivityController<NewMainActivity> teaserShown() throws Exception {
        serverParams();
        ActivityController<NewMainActivity> main = MainScreenTest.startMainScreen();
        View card = main.get().pagerAdapter.firstBookmarkFragment.tizerLayout;
        waitShown(card);
        assertEquals(View.VISIBLE, main.get().pagerAdapter.firstBookmarkFragment.tizerLayout.getVisibility());
        return main;
    }

    // Job 25: on a fresh install the server's teaser shows on a main screen that is already up
    @Test
    public void teaserOfParamsThatArriveAfterTheMainScreenShowsThere() throws Exception {
        // Start's fetch finds them fresh, so they come only after the screen is up (as over a slow network)
        StubServer.start();
        prefs.edit().putLong("last_update_app_params_time", System.currentTimeMillis()).commit();
        View card = MainScreenTest.startMainScreen().get().pagerAdapter.firstBookmarkFragment.tizerLayout;
        assertEquals(View.GONE, card.getVisibility());
        FreshProcess.runWorkHere(app); // the fetch schedules the server's local push
        serverParams();
        waitShown(card);
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    // Job 25: on a fresh install the tutorial and then the location prompt hold the teaser back; it
    // shows in that session once they are answered
    @Test
    public void teaserShowsOnceTheFirstSessionsPromptsAreAnswered() throws Exception {
        prefs.edit().remove("with_tutorial_main").commit();
        serverParams();
        NewMainActivity main = MainScreenTest.startMain();
        View card = main.pagerAdapter.firstBookmarkFragment.tizerLayout;
        androidx.fragment.app.DialogFragment tutorial = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("tutorial_dialog_fragment");
        tutorial.getDialog().findViewById(R.id.btnClear).performClick();
        idleFor(500);
        assertEquals(View.GONE, card.getVisibility());
        androidx.fragment.app.DialogFragment location = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("LocationDialogFragment");
        ((android.app.AlertDialog) location.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitShown(card);
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    // Job 25: the server's teaser shows on the first bookmark page; its button opens btn_action
    @Test
    public void teaserCardShowsAndItsButtonOpensTheAction() throws Exception {
        NewMainActivity main = teaserShown().get();
        SearchBookmarksFragment page = main.pagerAdapter.firstBookmarkFragment;
        assertEquals("Try the widgets page: news, weather and more in one swipe", page.tizerTitle.getText().toString());
        assertEquals("Open", page.tizerButton.getText().toString());
        page.tizerButton.performClick();
        idleFor(500);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://portal.example/services/start.php?url=https://feedsite.example/homefeed",
                opened.getStringExtra("search_engine_url"));
        assertEquals(View.GONE, page.tizerLayout.getVisibility());
    }

    // Job 25: close hides the teaser without opening anything, and it stays hidden when the
    // screen comes back
    @Test
    public void closedTeaserStaysClosed() throws Exception {
        ActivityController<NewMainActivity> main = teaserShown();
        SearchBookmarksFragment page = main.get().pagerAdapter.firstBookmarkFragment;
        page.tizerCloseButton.performClick();
        idleFor(500);
        assertEquals(View.GONE, page.tizerLayout.getVisibility());
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        main.pause().stop().restart().resume();
        idleFor(3000);
        assertEquals(View.GONE, main.get().pagerAdapter.firstBookmarkFragment.tizerLayout.getVisibility());
    }
}
