package fenromex.msearch.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.BrowserActivity;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppParamsManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 8-12: the licence gate and the intent router (ActivityReceiveBrowserLink), started with the
// intents Android would send; past the licence through the app's own Start button.
@RunWith(RobolectricTestRunner.class)
public class LicenceAndRouterTest {
    @BeforeClass
    public static void server() throws Exception {
        fenromex.stubserver.StubServer.start();
    }

    // Robolectric gives each test a fresh app, but the app's singletons live on in static fields
    // (SearchApp.onCreate of the next test would read the last test's licence consent through
    // AppSettings): drop them, as a new process would.
    @org.junit.Before
    @org.junit.After
    public void freshProcess() {
        freshSingletons();
    }

    public static void freshSingletons() {
        // the server-params fetch that Start (or a return to the front) runs on its own thread ends
        // first: finishing later, it would make the singletons again on this test's context, and
        // the next test's app would start with this test's accepted licence
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().equals("fenromex.msearch.util.helpers.AppParamsUpdateTask")) {
                    try {
                        t.getKey().join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    break;
                }
            }
        }
        String[] names = {"AppSettings", "SearchHistory", "SearchEngineManager", "AppParamsManager", "StatsCounter",
                "StyleManager", "VisualHistory", "SearchServerClient", "TrendCache", "BookmarkManager"};
        for (String n : names) {
            try {
                Class.forName("fenromex.msearch.util.helpers." + n).getField("instance").set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        io.appmetrica.analytics.AppMetrica.reset();
    }

    private static Intent intent(String action, String data) {
        return intent(action, data, null);
    }

    private static Intent intent(String action, String data, String type) {
        Intent intent = new Intent(action);
        if (data != null) intent.setData(Uri.parse(data));
        if (type != null) intent.setType(type);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        intent.setPackage(pkg);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest routes " + intent, ri);
        intent.setClassName(pkg, ri.activityInfo.name);
        return intent;
    }

    private static ActivityReceiveBrowserLink open(Intent intent) {
        ActivityReceiveBrowserLink a = Robolectric.buildActivity(ActivityReceiveBrowserLink.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Starts the router with the intent, taps Start while the licence shows, returns what it started. */
    private static Intent route(Intent intent) {
        ActivityReceiveBrowserLink a = open(intent);
        android.view.View start = a.findViewById(R.id.btnStart);
        if (start != null) {
            start.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    private static Activity start(Intent next) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(next);
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Class<?> classOf(Intent next) {
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // Job 8: first start shows the licence; the EULA link opens the terms page; Start stores the
    // consent and opens the main screen; the next launch skips the licence.
    @Test
    public void licenceShowsItsLinksAndStartOpensTheMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityReceiveBrowserLink a = open(launch);
        assertFalse(a.isFinishing());
        TextView desc = a.findViewById(R.id.tvLicenseDesc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(desc);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/policies/termsofuse/", page.getStringExtra("page_url"));

        a.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(NewMainActivity.class, classOf(main));
        assertFalse(ActivityReceiveBrowserLink.shouldShowLicense(RuntimeEnvironment.getApplication()));
        Activity screen = start(main);
        assertFalse(screen.isFinishing());

        ActivityReceiveBrowserLink again = open(launch);
        assertNull(again.findViewById(R.id.btnStart));
        assertEquals(NewMainActivity.class, classOf(shadowOf(again).getNextStartedActivity()));
    }

    // Job 8, the rules of the gate: a consent given in an old version's prefs is carried over;
    // an update from a version below 60 skips the licence for SIMs of the listed countries only.
    @Test
    public void licenceRulesMigrateOldConsentAndExemptListedSimCountries() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences nbi = app.getSharedPreferences("not_backup_info", 0);
        android.content.SharedPreferences old = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // an update from an old version: the consent is only in the old prefs (SearchApp's start
        // has already moved this fresh install's "no consent" over, so that is undone first)
        nbi.edit().clear().commit();
        old.edit().putBoolean("user_confirm_license", true).putLong("user_install_timestamp", 77L).commit();
        assertFalse(ActivityReceiveBrowserLink.shouldShowLicense(app));
        assertTrue(nbi.getBoolean("user_confirm_license", false));
        assertEquals(77L, nbi.getLong("user_install_timestamp", 0));
        assertFalse(old.contains("user_confirm_license"));

        nbi.edit().putBoolean("user_confirm_license", false).putInt("install_version_code", 50).commit();
        org.robolectric.shadows.ShadowTelephonyManager sim = shadowOf(app.getSystemService(android.telephony.TelephonyManager.class));
        sim.setSimCountryIso("us");
        assertFalse(ActivityReceiveBrowserLink.shouldShowLicense(app));
        sim.setSimCountryIso("de");
        assertTrue(ActivityReceiveBrowserLink.shouldShowLicense(app));
        sim.setSimCountryIso("US");
        nbi.edit().putInt("install_version_code", 60).commit();
        assertTrue(ActivityReceiveBrowserLink.shouldShowLicense(app));
    }

    // Jobs 8, 24 and 53: Start stores the install time with the consent (as the old prefs'
    // migration does); the server params and the widgets page are asked for with it
    @Test
    public void startStoresTheInstallTimeThatTheParamsAndWidgetsRequestsCarry() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = route(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long installed = app.getSharedPreferences("not_backup_info", 0).getLong("user_install_timestamp", 0);
        assertTrue(installed > 0);
        assertEquals(installed, AppParamsManager.getInstance(app).installTime); // the ads delay's
        String param = "install_time=" + installed;
        // the params arrive from the fetch that Start begins in the background
        for (int i = 0; i < 200 && AppParamsManager.getInstance(app).appInfo == null; i++) Thread.sleep(50);
        assertTrue(fenromex.stubserver.StubServer.requests().stream().anyMatch(r -> r.contains("/app_params_android.php?") && r.contains(param)));

        NewMainActivity screen = (NewMainActivity) start(main);
        screen.findViewById(R.id.ivWidgets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(screen.pagerAdapter.lastPageFragment.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("&" + param + "&"));
    }

    private static void assertOpens(Class<?> screen, Intent next) {
        assertNotNull("nothing started", next);
        assertEquals(screen, classOf(next));
    }

    // Job 9: a web link from another app opens in the browser tab; the app's OpenUrl wrapper is
    // unwrapped; the widget's verySmartSearch link just closes.
    @Test
    public void webLinksOpenInTheBrowserTab() {
        Intent next = route(intent(Intent.ACTION_VIEW, "https://example.org/page"));
        assertOpens(ActivitySearchEngine.class, next);
        assertEquals("https://example.org/page", next.getStringExtra("search_engine_url"));
        assertTrue(next.getBooleanExtra("search_engine_from_other_app", false));
        ActivitySearchEngine tab = (ActivitySearchEngine) start(next);
        assertEquals("https://example.org/page", shadowOf(tab.currentTab.webView).getLastLoadedUrl());

        next = route(intent(Intent.ACTION_VIEW, "smartsearch://OpenUrl?url=https%3A%2F%2Fnews.example%2Fa"));
        assertEquals("https://news.example/a", next.getStringExtra("search_engine_url"));

        assertNull(route(intent(Intent.ACTION_VIEW, "https://verySmartSearch.smart")));
    }

    // Job 10: smartsearch:// deep links open the main screen on their page, or the results.
    @Test
    public void deepLinksOpenTheirPages() {
        Intent next = route(intent(Intent.ACTION_VIEW, "smartsearch://SearchInSE?query=cats"));
        assertOpens(ActivitySearchResult.class, next);
        assertEquals("cats", next.getStringExtra("search_term"));
        assertTrue(next.getStringExtra("search_string"), next.getStringExtra("search_string").contains("cats"));

        String[][] pages = {{"smartsearch://OpenZen", "110"}, {"smartsearch://Settings", "10"},
                {"smartsearch://VoiceSearch", "112"}, {"smartsearch://Widgets", "111"},
                {"smartsearch://OpenMainScreen", "-1"}, {"smartsearch://", "-1"}};
        for (String[] p : pages) {
            next = route(intent(Intent.ACTION_VIEW, p[0]));
            assertOpens(NewMainActivity.class, next);
            assertEquals(p[0], Integer.parseInt(p[1]), next.getIntExtra("extra_open_page", -1));
        }

        next = route(intent(Intent.ACTION_VIEW, "smartsearch://Widgets?webapp=weather&tag=today"));
        assertEquals(111, next.getIntExtra("extra_open_page", -1));
        assertEquals("weather", next.getStringExtra("widgetName"));
        assertEquals("today", next.getStringExtra("widgetTag"));
    }

    // Job 11: web search, text selection and shared text are searched and kept in the query
    // history; a shared URL opens in the browser tab.
    @Test
    public void systemSearchesShowResultsAndEnterTheHistory() {
        Intent send = intent(Intent.ACTION_SEND, null, "text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "hello");
        Intent next = route(send);
        assertOpens(ActivitySearchResult.class, next);
        assertEquals("hello", next.getStringExtra("search_term"));
        android.webkit.WebView results = start(next).findViewById(R.id.webView);
        assertEquals(next.getStringExtra("search_string"), shadowOf(results).getLastLoadedUrl());
        assertTrue(shadowOf(results).getLastLoadedUrl().contains("hello"));

        Intent web = intent(Intent.ACTION_WEB_SEARCH, null);
        web.putExtra("query", "weather");
        assertEquals("weather", route(web).getStringExtra("search_term"));

        Intent select = intent(Intent.ACTION_PROCESS_TEXT, null, "text/plain");
        select.putExtra(Intent.EXTRA_PROCESS_TEXT, "selected words");
        assertEquals("selected words", route(select).getStringExtra("search_term"));

        java.util.List<?> history = (java.util.List<?>) fenromex.msearch.util.helpers.SearchHistory
                .getInstance(RuntimeEnvironment.getApplication()).items;
        assertEquals(java.util.Arrays.asList("selected words", "weather", "hello"), history.subList(0, 3));

        Intent link = intent(Intent.ACTION_SEND, null, "text/plain");
        link.putExtra(Intent.EXTRA_TEXT, "https://x.org");
        next = route(link);
        assertOpens(ActivitySearchEngine.class, next);
        assertEquals("https://x.org", next.getStringExtra("search_engine_url"));
    }

    // Job 12: main-form launches go on to the main screen with their page; a notification tap is
    // reported.
    @Test
    public void mainFormLaunchesForwardTheirPage() {
        Intent form = intent("action_open_main_form", null);
        form.putExtra("extra_open_page", 10);
        form.putExtra("local_push_event_name", "trends_push");
        Intent next = route(form);
        assertOpens(NewMainActivity.class, next);
        assertEquals(10, next.getIntExtra("extra_open_page", -1));
        assertTrue(io.appmetrica.analytics.AppMetrica.getReports().stream().anyMatch(r -> r.name.equals("NotificationOpen")));

        Intent shortcut = intent(Intent.ACTION_CREATE_SHORTCUT, null);
        shortcut.putExtra("extra_open_page", 106);
        next = route(shortcut);
        assertOpens(NewMainActivity.class, next);
        assertEquals("action_open_main_form", next.getAction());
        assertEquals(106, next.getIntExtra("extra_open_page", -1));
    }
}
