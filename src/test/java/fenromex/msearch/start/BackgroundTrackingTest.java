package fenromex.msearch.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import fenromex.msearch.FreshProcess;
import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Job 5: the app going to the background and coming back (process lifecycle, SearchApp$1).
@RunWith(RobolectricTestRunner.class)
public class BackgroundTrackingTest {
    private Application app;
    private SharedPreferences prefs;
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        LicenceAndRouterTest.freshSingletons();
        FreshProcess.newProcessStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // what androidx.startup's provider does on Android before any activity (ProcessLifecycleInitializer)
        ProcessLifecycleOwner.Companion.init$lifecycle_process_release(app);
    }

    @After
    public void dropSingletons() throws Exception {
        // nothing left in front: the process lifecycle (one per JVM) ends stopped, 700 ms after
        // the last activity's pause
        for (ActivityController<?> c : shown) if (((LifecycleOwner) c.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) c.pause().stop();
        idleFor(1000);
        LicenceAndRouterTest.freshSingletons();
        FreshProcess.newProcessStatics();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <A extends android.app.Activity> ActivityController<A> show(ActivityController<A> c) {
        shown.add(c);
        return c.setup();
    }

    /** Launcher → licence Start; the licence screen goes away as Android finishes it. */
    private Intent acceptLicence() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ActivityReceiveBrowserLink> gate = show(Robolectric.buildActivity(ActivityReceiveBrowserLink.class, launch));
        gate.get().findViewById(R.id.btnStart).performClick();
        idleFor(0);
        Intent next = shadowOf(gate.get()).getNextStartedActivity();
        gate.pause().stop().destroy();
        return next;
    }

    /** Waits for the background thread SearchApp$1 starts to store the fresh params. */
    private void awaitParamsStoredAfter(long time) throws InterruptedException {
        for (int i = 0; i < 200 && prefs.getLong("last_update_app_params_time", 0) <= time; i++) Thread.sleep(50);
        assertTrue(prefs.getLong("last_update_app_params_time", 0) > time);
    }

    /** Waits for the params Start fetches (not for their time: the main screen's first start clears it, as after an update). */
    private void awaitStartsParams() throws InterruptedException {
        for (int i = 0; i < 200 && AppParamsManager.getInstance(app).appInfo == null; i++) Thread.sleep(50);
        assertNotNull(AppParamsManager.getInstance(app).appInfo);
    }

    // Job 5: home pressed → the pause time is stored; back in front → the stale server params
    // are fetched again
    @Test
    public void pauseStoresTheTimeAndAReturnRefreshesStaleParams() throws Exception {
        StubServer.start();
        ActivityController<NewMainActivity> main = show(Robolectric.buildActivity(NewMainActivity.class, acceptLicence()));
        awaitStartsParams();

        main.pause().stop();
        idleFor(1000);
        long away = prefs.getLong("time_go_background", 0);
        assertTrue(away > 0);
        assertTrue(((SearchApp) app).inBackground);

        // the params have grown stale while away (a day old)
        long stale = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        prefs.edit().putLong("last_update_app_params_time", stale).commit();
        main.restart().resume();
        awaitParamsStoredAfter(stale);
        assertTrue(!((SearchApp) app).inBackground);
    }

    // Jobs 5 and 29: the session the licence is accepted in (its coming to the front was the
    // licence screen's) gets the server params with Start: a double tap on the main screen then
    // loads a background from the server's gallery
    @Test
    public void startFetchesTheParamsForTheMainScreensDoubleTap() throws Exception {
        StubServer.start();
        ActivityController<NewMainActivity> main = show(Robolectric.buildActivity(NewMainActivity.class, acceptLicence()));
        awaitStartsParams();
        long before = wallpaperRequests();
        View bookmarks = main.get().pagerAdapter.firstBookmarkFragment.bookmarksList;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) bookmarks.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 100, 100, 0));
        for (int i = 0; i < 200 && wallpaperRequests() == before; i++) Thread.sleep(50);
        assertEquals(before + 1, wallpaperRequests());
    }

    private static long wallpaperRequests() throws Exception {
        return StubServer.requests().stream().filter(r -> r.contains("/premium/wallpapers/wallpaper_")).count();
    }

    // Job 5: back in front, the browser shows the smart links (they hide again by themselves
    // after a few seconds) only after more than 30 minutes away
    @Test
    public void browserShowsSmartLinksAfterALongAbsenceOnly() {
        acceptLicence();
        Intent intent = new Intent(app, ActivitySearchEngine.class).putExtra("search_engine_url", "https://feedsite.example/news/page.html");
        ActivityController<ActivitySearchEngine> browser = show(Robolectric.buildActivity(ActivitySearchEngine.class, intent));
        idleFor(0);

        browser.pause().stop();
        idleFor(1000);
        browser.restart().resume();
        assertEquals(View.GONE, browser.get().smartLinksList.getVisibility());

        browser.pause().stop();
        idleFor(1000);
        // 31 minutes away (the JVM's clock, which the app reads, can't be moved forward)
        prefs.edit().putLong("time_go_background", prefs.getLong("time_go_background", 0) - 31 * 60 * 1000L).commit();
        browser.restart().resume();
        assertEquals(View.VISIBLE, browser.get().smartLinksList.getVisibility());
    }
}
