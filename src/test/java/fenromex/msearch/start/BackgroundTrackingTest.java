package fenromex.msearch.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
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

    // Job 5: home pressed → the pause time is stored; back in front → the stale server params
    // are fetched again
    @Test
    public void pauseStoresTheTimeAndAReturnRefreshesStaleParams() throws Exception {
        StubServer.start();
        ActivityController<NewMainActivity> main = show(Robolectric.buildActivity(NewMainActivity.class, acceptLicence()));

        main.pause().stop();
        idleFor(1000);
        long away = prefs.getLong("time_go_background", 0);
        assertTrue(away > 0);
        assertTrue(((SearchApp) app).inBackground);

        // the first coming to the front was the licence screen's, which fetched nothing
        main.restart().resume();
        awaitParamsStoredAfter(0);
        assertTrue(!((SearchApp) app).inBackground);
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
