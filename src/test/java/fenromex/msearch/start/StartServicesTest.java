package fenromex.msearch.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.util.BackupAgent;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppParamsUpdateTask;
import fenromex.msearch.util.helpers.AppSettings;
import io.appmetrica.analytics.AppMetrica;
import java.io.File;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 1, 2, 3, 4, 5, 7: what SearchApp and its receivers do at start and in the background.
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void fresh() {
        LicenceAndRouterTest.freshSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @org.junit.After
    public void dropSingletons() {
        LicenceAndRouterTest.freshSingletons();
    }

    private SharedPreferences nbi() {
        return (SharedPreferences) AppSettings.getInstance(app).backupInfo;
    }

    /** Launches the app and taps Start on the licence screen. */
    private void launchAndAccept() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityReceiveBrowserLink a = Robolectric.buildActivity(ActivityReceiveBrowserLink.class, launch).setup().get();
        a.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: nothing is activated while the licence is pending; Start activates AppMetrica and
    // its push, and the AppMetrica id hash ends up in the prefs.
    @Test
    public void servicesStartOnceTheLicenceIsAccepted() {
        assertNull(AppMetrica.getActivationConfig());
        launchAndAccept();
        assertNotNull(AppMetrica.getActivationConfig());
        assertNotNull(io.appmetrica.analytics.push.AppMetricaPush.getActivatedContext());
        assertFalse(prefs.getString("appmetrica_device_id", "").isEmpty());
    }

    // Job 2: the legacy INSTALL_REFERRER broadcast stores partner and s/b codes and the URL to open.
    @Test
    public void installReferrerBroadcastStoresTheCodes() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "s12_b34_url_abc"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", prefs.getString("pref_referrer_search_str", ""));
        assertEquals("34", prefs.getString("pref_referrer_bookmark_str", ""));
        assertTrue(prefs.getBoolean("pref_refferer_replace_initial_clid", false));
        assertEquals("abc", prefs.getString("pref_referrer_open_url", ""));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "partner07"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07", prefs.getString("pref_referrer_search_str", ""));
        assertEquals("07", prefs.getString("pref_referrer_bookmark_str", ""));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "sXY_bZZ"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07", prefs.getString("pref_referrer_search_str", ""));
    }

    // Job 2, Play referrer: the referrer the Play Store hands out (its service is outside the app:
    // the client here answers in its place) is parsed once; an OK answer stops later reads.
    @Test
    public void playReferrerIsParsedOnce() {
        launchAndAccept(); // stores the install version the URL part depends on
        final String[] referrer = {"s12_b34_url_abc"};
        final boolean[] ended = {false};
        com.android.installreferrer.api.InstallReferrerClient play = new com.android.installreferrer.api.InstallReferrerClient() {
            @Override public boolean isReady() { return true; }
            @Override public void startConnection(com.android.installreferrer.api.InstallReferrerStateListener l) { }
            @Override public void endConnection() { ended[0] = true; }
            @Override public com.android.installreferrer.api.ReferrerDetails getInstallReferrer() {
                android.os.Bundle b = new android.os.Bundle();
                b.putString("install_referrer", referrer[0]);
                return new com.android.installreferrer.api.ReferrerDetails(b);
            }
        };
        AppSettings listener = new AppSettings(app, play);
        listener.onInstallReferrerSetupFinished(com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.OK);
        assertEquals("12", prefs.getString("pref_referrer_search_str", ""));
        assertEquals("34", prefs.getString("pref_referrer_bookmark_str", ""));
        assertTrue(prefs.getBoolean("pref_refferer_replace_initial_clid", false));
        assertEquals("abc", prefs.getString("pref_referrer_open_url", ""));
        assertFalse(prefs.getBoolean("pref_referrer_write", true));
        assertTrue(ended[0]);

        referrer[0] = "partner07";
        listener.onInstallReferrerSetupFinished(com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.OK);
        assertEquals("12", prefs.getString("pref_referrer_search_str", ""));
    }

    // Job 4: night mode left on since 22:00 two days ago (its 07:00 has passed at any hour the
    // test runs) is switched off at start and reported.
    @Test
    public void nightModeFromLastNightIsSwitchedOff() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        c.set(Calendar.HOUR_OF_DAY, 22);
        prefs.edit().putBoolean("night_mode_on", true).putLong("last_time_start_night_mode", c.getTimeInMillis()).commit();
        launchAndAccept();
        assertFalse(prefs.getBoolean("night_mode_on", true));
        assertTrue(AppMetrica.getReports().stream().anyMatch(r -> r.name.equals("NightmodeAutoOff")));
    }

    // Job 4, the other side: night mode started 10 minutes ago stays on.
    @Test
    public void recentNightModeStaysOn() {
        prefs.edit().putBoolean("night_mode_on", true)
                .putLong("last_time_start_night_mode", System.currentTimeMillis() - 10 * 60 * 1000).commit();
        launchAndAccept();
        assertTrue(prefs.getBoolean("night_mode_on", false));
    }

    // Job 5: stale app params are fetched from the server (as SearchApp does on return to the
    // front), parsed, kept in files/app_params.json and not fetched again while fresh.
    @Test
    public void staleAppParamsAreFetchedParsedAndKept() throws Exception {
        fenromex.stubserver.StubServer.start();
        AppParamsManager params = AppParamsManager.getInstance(app);
        new AppParamsUpdateTask(params, AppParamsManager.UPDATE_INTERVAL, app).run();
        assertNotNull(params.appInfo);
        assertEquals("US", params.appInfo.country_code);
        assertNotNull(params.appInfo.defaultSearchEngine);
        assertTrue(prefs.getLong("last_update_app_params_time", 0) > 0);
        assertTrue(new File(app.getFilesDir(), "app_params.json").exists());

        long fetches = countParamsRequests();
        new AppParamsUpdateTask(params, AppParamsManager.UPDATE_INTERVAL, app).run();
        assertEquals(fetches, countParamsRequests());

        AppParamsManager.instance = null; // as a new process reads it
        assertEquals("US", AppParamsManager.getInstance(app).appInfo.country_code);
    }

    private static long countParamsRequests() throws Exception {
        return fenromex.stubserver.StubServer.requests().stream().filter(r -> r.contains("/services/app_params_android")).count();
    }

    // Job 7: a finished restore resets the start counters at the next start; over-quota is
    // reported once.
    @Test
    public void restoreResetsTheCountersAtTheNextStart() {
        BackupAgent agent = Robolectric.setupBackupAgent(BackupAgent.class);
        agent.onRestoreFinished();
        agent.onQuotaExceeded(2000, 1000);
        assertTrue(nbi().getBoolean("backup_restore", false));
        prefs.edit().putLong("count_start_app_general", 9).putInt("pref_app_open_count", 5)
                .putLong("next_time_show_dialog_def_browser", 123).putBoolean("pref_nav_allow", true).commit();

        launchAndAccept();
        assertEquals(0, prefs.getLong("count_start_app_general", -1));
        assertEquals(0, prefs.getInt("pref_app_open_count", -1));
        assertEquals(0, prefs.getLong("next_time_show_dialog_def_browser", -1));
        assertFalse(prefs.contains("pref_nav_allow"));
        assertFalse(nbi().getBoolean("backup_restore", true));
        assertFalse(nbi().getBoolean("backup_limit", true));
        assertTrue(AppMetrica.getReports().stream().anyMatch(r -> r.name.equals("Backup/Restore")));
    }

    /** A new process: the singletons are gone and SearchApp starts again. */
    private void relaunch() {
        LicenceAndRouterTest.freshSingletons();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 3: with "clear data on exit" on, the next start wipes the query history; with it off
    // the history stays.
    @Test
    public void startClearsTheHistoryOnlyWhenAskedTo() {
        prefs.edit().putString("pref_history", "cats\ndogs").commit();
        relaunch();
        assertEquals("cats", fenromex.msearch.util.helpers.SearchHistory.getInstance(app).getLatestQuery());

        prefs.edit().putBoolean("pref_clear_while_exit", true).commit();
        relaunch();
        assertFalse(prefs.contains("pref_history"));
        assertEquals("", fenromex.msearch.util.helpers.SearchHistory.getInstance(app).getLatestQuery());
    }
}
