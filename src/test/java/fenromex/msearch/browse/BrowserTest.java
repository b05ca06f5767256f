/*
 * Robolectric tests that drive the browser activity through its launch intent, its views, its
 * WebView client callbacks and its dialog fragments, then check shadow state, preferences, toasts
 * and started intents. Each test starts the activity with open, which also keeps the controller in
 * a shared field for later lifecycle calls. finishLoad stands in for the page arriving, and go
 * stands in for the user typing in the address bar. Work that the app hands to other threads is
 * awaited with waitFor, which sleeps and then drains the main looper. loaded is public and static,
 * and another test class calls it to get a loaded browser.
 */
package fenromex.msearch.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// Jobs 39-55: the in-app browser.
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The URL that every test opens first; assertions compare the reading list, the referrer start
     * page, the saved bookmark and the browsing history against it.
     */
    private static final String PAGE = "https://feedsite.example/news/page.html";
    /**
     * A new test instance is built for each test, so this context is fetched once per test; it is
     * used for intents, string resources and the default shared preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each call to open overwrites this, so it always refers to the activity opened most recently;
     * the reading-list test pauses through it.
     */
    private org.robolectric.android.controller.ActivityController<ActivitySearchEngine> controller;

    /** The browser as NewMainActivity.openUrl starts it. */
    private ActivitySearchEngine open(String url) {
        // An explicit intent to the browser activity; the first test checks that the
        // "search_engine_url" extra is the first URL the tab's WebView loads.
        Intent intent = new Intent(ctx, ActivitySearchEngine.class);
        intent.putExtra("search_engine_url", url);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and first tab exist once this returns.
        controller = Robolectric.buildActivity(ActivitySearchEngine.class, intent).setup();
        ActivitySearchEngine activity = controller.get();
        // Runs the work the activity posted while starting, so tests see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the WebView reports when the page is there. */
    private static void finishLoad(WebView web, String url) {
        // Calls the client's callbacks in the order a real load fires them, start before finish;
        // the favicon is null.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Runs anything the two callbacks posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Submits text as if the user typed it into the address bar and pressed Go.
     */
    private static void go(ActivitySearchEngine activity, String text) {
        EditText address = activity.findViewById(R.id.etURL);
        address.requestFocus();
        address.setText(text);
        // Sends the action to the field's editor-action listener, the same path the keyboard's Go
        // key takes.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressBarLoadsUrlsAndSendsTextToTheResultsScreen() {
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        finishLoad(web, PAGE);

        go(activity, "example.org");
        assertEquals("http://example.org", shadowOf(web).getLastLoadedUrl());

        // A plain word is expected to go to the results screen with the word as "search_term", not
        // to load in the WebView.
        go(activity, "kittens");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySearchResult.class.getName(), next.getComponent().getClassName());
        assertEquals("kittens", next.getStringExtra("search_term"));
    }

    /** The browser screen once its page has started and finished loading. */
    public static ActivitySearchEngine loaded(ActivitySearchEngine activity, String url) {
        // Idles before it reads currentTab, so work posted during setup has run first; after that
        // it fires the same start and finish callbacks as finishLoad.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.currentTab.webView;
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until cond holds (work handed to a background thread comes back). */
    public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about 5 seconds; on timeout it returns
        // quietly and the caller's next assertion reports the failure. If cond already holds, the
        // loop does not run at all.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            // The sleep gives background threads time to finish, and the idle that follows runs
            // whatever they posted back to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void starTogglesThePageInTheReadingList() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        finishLoad(activity.currentTab.webView, PAGE);

        // The first tap is expected to add the loaded page to the reading list and show the
        // "added" toast.
        activity.findViewById(R.id.imgBtnBookmark).performClick();
        // The toast comes asynchronously, so the test polls until some toast exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.WBVAddedToReadingListFader), ShadowToast.getTextOfLatestToast());
        // The stored list is read only after onPause, which is the point where the test expects
        // the reading list to be in preferences.
        controller.pause();
        String stored = activity.readingListManager.prefs.getString("reading_list", "");
        // The stored string is passed as the failure message, so a mismatch shows what was
        // actually saved.
        assertTrue(stored, stored.contains(PAGE));

        // Without this reset, the latest toast would still be the "added" one, and the next
        // waitFor would return at once.
        ShadowToast.reset();
        activity.findViewById(R.id.imgBtnBookmark).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.WBVRemovedFromReadingListFader), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkMenuOpenInNewTabAddsATab() {
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        finishLoad(web, PAGE);
        String link = "https://feedsite.example/news/other.html";
        // Makes the WebView report an anchor at the link, which the long-press handler reads to
        // build its menu.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        shadowOf(web).getOnLongClickListener().onLongClick(web); // the long-press
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BrowserLinkDialogFragment");
        // Item 0 of the link menu's list is the "open in new tab" entry.
        shadowOf((android.app.AlertDialog) menu.getDialog()).clickOnItem(0); // "Open in new tab"
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects two tabs, the pager moved to the new tab at index 1, and currentTab
        // pointing at the new WebView that loaded the link.
        assertEquals(2, activity.tabsAdapter.getCount());
        assertEquals(1, activity.browsersPager.getCurrentItem());
        assertEquals(link, shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void findInPageCountsMatchesAndCloseClearsTheSearch() {
        ActivitySearchEngine activity = open(PAGE);
        finishLoad(activity.currentTab.webView, PAGE);
        // This button opens the find-in-page bar.
        activity.findViewById(R.id.ibSiteSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View bar = activity.findViewById(R.id.searchTextLayout);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        EditText field = activity.findViewById(R.id.etTextSearch);
        // Setting text goes through the field's text watcher, which is expected to show the match
        // counter.
        field.setText("news");
        android.widget.TextView count = activity.findViewById(R.id.tvSearchCount);
        assertEquals(android.view.View.VISIBLE, count.getVisibility());
        // the WebView reports its matches to the listener the field set
        new app.handlers.FindResultListener(activity).onFindResultReceived(0, 3, true);
        assertEquals("1 of 3", count.getText().toString());

        // Closing is expected to hide the bar completely (GONE) and empty the search field.
        activity.findViewById(R.id.ivCloseTextSearch).performClick();
        assertEquals(android.view.View.GONE, bar.getVisibility());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void adBlockSwitchedOnInTheMenuBlocksRuleUrls() throws Exception {
        // Starts the local stub server that answers the app's network requests in this test.
        StubServer.start();
        // a fresh app process: the ad blocker asks the server for its rules when it is built
        app.network.ImageRequest.instance = null;
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        finishLoad(web, PAGE);
        // The instance was cleared above, so this builds a new blocker, which requests its rules.
        app.network.ImageRequest blocker = app.network.ImageRequest.getInstance(ctx);
        // adBlockScript stays null until the rules have arrived from the server.
        waitFor(() -> blocker.adBlockScript != null);

        ((android.widget.CompoundButton) menu(activity).requireView().findViewById(R.id.switcherAdsBlock)).setChecked(true);
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_limit_ads", false));

        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A non-null response replaces the request, so the rule URL is blocked; null lets the
        // page's own script load normally. That gives exactly one block in the tab's count.
        assertNotNull(client.shouldInterceptRequest(web, "https://ad.doubleclick.net/ads/banner.js"));
        assertNull(client.shouldInterceptRequest(web, "https://feedsite.example/news/app.js"));
        assertEquals(1, activity.currentTab.blockedCount);
    }

    @Test
    public void pdfDownloadIsConfirmedAndHandedToDownloadManager() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        finishLoad(web, PAGE);
        // the device's downloads provider, which the app checks is enabled
        android.content.pm.PackageInfo provider = new android.content.pm.PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new android.content.pm.ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        // Registers the downloads provider package, so the app's check finds it installed.
        shadowOf(ctx.getPackageManager()).installPackage(provider);
        String pdf = "https://feedsite.example/files/report.pdf";
        // The arguments are URL, user agent, content disposition, MIME type and content length;
        // the file name is taken from the disposition.
        shadowOf(web).getDownloadListener().onDownloadStart(pdf, "ua", "attachment; filename=report.pdf", "application/pdf", 1000L);
        androidx.fragment.app.FragmentManager fm = activity.currentTab.getChildFragmentManager();
        // The confirmation dialog belongs to the tab's child fragment manager and appears
        // asynchronously.
        waitFor(() -> fm.findFragmentByTag("DownloadConfirmFragment") != null);
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag("DownloadConfirmFragment");
        // Runs the pending work of showing the dialog before its OK button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        confirm.getDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.DownloadManager dm = (android.app.DownloadManager) activity.currentTab.contextMenuHelper.downloadManager;
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1));
        assertEquals(pdf, request.getUri().toString());
        // The destination is expected to end with the name from the content disposition,
        // "report.pdf".
        assertTrue(String.valueOf(request.getDestination()), String.valueOf(request.getDestination()).endsWith("report.pdf"));
    }

    @Test
    public void savedPageArchiveIsRecordedAsASavedPage() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        finishLoad(activity.currentTab.webView, PAGE);
        activity.saveWebArchivePage(); // menu "save page": the WebView writes the archive ...
        // ... into files/save_bookmark and reports its path to the app's callback
        java.io.File dir = new java.io.File(app.history.SearchRepository.getBookmarkDirectory(activity));
        java.io.File archive = new java.io.File(dir, "page_1.mht");
        java.nio.file.Files.write(archive.toPath(), "MIME-Version: 1.0".getBytes());
        // The callback gets the archive path, and the test expects it to show the "downloaded"
        // toast and record a bookmark row for the current page.
        new app.handlers.SaveFileCallback(activity, archive.getPath(), 1L).onReceiveValue(archive.getPath());
        assertEquals(ctx.getString(R.string.SaveBookmarkFileDownloaded), ShadowToast.getTextOfLatestToast());

        app.history.SearchRepository repository = activity.searchRepository;
        Object[] row = new Object[1];
        // The row is written asynchronously, so the lookup is retried up to 50 times, 50 ms apart;
        // each lookup runs on its own thread and is joined before the result is checked. A
        // one-element array lets the lambda store its result.
        for (int i = 0; i < 50 && row[0] == null; i++) {
            Thread reader = new Thread(() -> row[0] = repository.findBookmark(archive.getPath()));
            reader.start();
            reader.join();
            if (row[0] == null) Thread.sleep(50);
        }
        // The saved row's URL is expected to be the page that was open when it was saved.
        assertEquals(PAGE, ((fenromex.msearch.data.history.SaveBookmark) row[0]).url);
    }

    @Test
    public void menuFontSliderEnlargesThePageText() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        finishLoad(web, PAGE);
        // The zoom before the change; the slider is expected to raise it by the same 10 it moves.
        int zoom = web.getSettings().getTextZoom();
        fenromex.msearch.ui.fragments.ShareMenuFragment menu = menu(activity);
        // A move of 10 is expected to store 45 in "pref_browser_font_size_new", show "115%" and
        // raise textZoom by 10.
        menu.fontSeekBar.setProgress(menu.fontSeekBar.getProgress() + 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getInt("pref_browser_font_size_new", 0));
        assertEquals("115%", menu.fontSizeText.getText().toString());
        assertEquals(zoom + 10, web.getSettings().getTextZoom());
    }

    /** The browser menu, opened from the toolbar. */
    private static fenromex.msearch.ui.fragments.ShareMenuFragment menu(ActivitySearchEngine activity) throws Exception {
        // The toolbar button shows the menu fragment tagged "ShareDialogFragment", and the
        // fragment is polled for because it is added asynchronously.
        activity.findViewById(R.id.imgBtnShare).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        return (fenromex.msearch.ui.fragments.ShareMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
    }

    /** A tap on v: Android hands it to the nearest clickable view at that spot, v or a parent. */
    private static void tap(android.view.View v) {
        while (!v.isClickable()) v = (android.view.View) v.getParent();
        // Clicks the first clickable view found from v upward, so tapping a label inside a
        // clickable row reaches the row.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 43: the menu's new-tab word, incognito icon and night-mode icon answer a tap
    @Test
    public void menuNewTabIncognitoAndNightModeAnswerATapOnWhatTheyShow() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        finishLoad(activity.currentTab.webView, PAGE);
        fenromex.msearch.ui.fragments.ShareMenuFragment menu = menu(activity);
        // Tapping the icon is expected to open the incognito dialog by its tag; the night-mode
        // icon below works the same way.
        tap(menu.incognitoIcon);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentIncognito"));
        tap(menu.nightModeIcon);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentNightMode"));

        // The menu is opened again before the new-tab row is read.
        android.view.ViewGroup newTab = menu(activity).requireView().findViewById(R.id.layoutAddTab);
        // The row's first child is its label, and the label's text is checked before it is tapped.
        android.widget.TextView word = (android.widget.TextView) newTab.getChildAt(0);
        assertEquals(ctx.getString(R.string.MWBVNewTab), word.getText().toString());
        tap(word);
        assertEquals(2, activity.tabsAdapter.getCount());
    }

    // Job 43: on a 360x640 dp phone the menu is a solid panel that scrolls its ad-block switch and
    // last entries onto the screen
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void menuIsAPanelWhoseLastEntriesScrollOntoASmallScreen() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        finishLoad(activity.currentTab.webView, PAGE);
        android.view.View panel = menu(activity).requireView();
        assertNotNull(panel.getBackground());
        android.view.View root = panel.getRootView();
        // Screen height for the 360x640 dp qualifier; entries must fit within both this and the
        // root view.
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        for (int id : new int[]{R.id.switcherAdsBlock, R.id.ibShare, R.id.ibSiteSearch}) {
            android.view.View entry = panel.findViewById(id);
            // A rectangle covering the whole entry in its own coordinates; immediate is true, so
            // scrolling parents are asked to show it without animation.
            android.graphics.Rect shown = new android.graphics.Rect(0, 0, entry.getWidth(), entry.getHeight());
            entry.requestRectangleOnScreen(shown, true);
            shadowOf(Looper.getMainLooper()).idle();
            int[] at = new int[2];
            entry.getLocationInWindow(at);
            // The entry's top must be at or below 0, and its bottom within the smaller of the
            // window root height and the screen height.
            assertTrue(at[1] >= 0 && at[1] + entry.getHeight() <= Math.min(root.getHeight(), height));
        }
    }

    @Test
    public void fullScreenHidesThePanelsAndTheExitButtonRestoresThem() {
        ActivitySearchEngine activity = open(PAGE);
        finishLoad(activity.currentTab.webView, PAGE);
        activity.findViewById(R.id.imgBtnFullScreen).performClick();
        // Idles two seconds of main-looper time, so delayed panel changes have run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(activity.isFullScreen);
        assertEquals(android.view.View.INVISIBLE, activity.browserPanel.getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.fullScreenOffButton.getVisibility());

        activity.fullScreenOffButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(false, activity.isFullScreen);
        assertEquals(android.view.View.VISIBLE, activity.browserPanel.getVisibility());
        assertEquals(android.view.View.GONE, activity.fullScreenOffButton.getVisibility());
    }

    @Test
    public void firstBrowserOpenWithAReferrerUrlStartsAtTheAppServicesStartPage() {
        // what the install referrer leaves for the first browser open
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_referrer_open_url", "https://feedsite.example/promo").commit();
        // With a referrer URL stored, the first open is expected to load the start page with the
        // page URL appended, and to leave the preference as "".
        ActivitySearchEngine activity = open(PAGE);
        assertEquals("https://app-services.example/services/start.php?url=" + PAGE,
                shadowOf(activity.currentTab.webView).getLastLoadedUrl());
        assertEquals("", androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_referrer_open_url", null));

        // With the referrer preference now empty, a second open loads the page directly.
        ActivitySearchEngine second = open(PAGE);
        assertEquals(PAGE, shadowOf(second.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void backButtonGoesBackInTheTabThenLeavesTheBrowser() {
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        finishLoad(web, PAGE);
        go(activity, "example.org");
        // The finished URL carries a trailing slash, as a WebView reports it after loading the
        // host.
        finishLoad(web, "http://example.org/");
        // the WebView's history of the two pages
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("http://example.org/");
        activity.findViewById(R.id.imgBtnPreviousPage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With history present, the back button is expected to call goBack once and keep the
        // activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!activity.isFinishing());

        // With nothing to go back to, the same button is expected to finish the activity.
        shadowOf(web).setCanGoBack(false);
        activity.findViewById(R.id.imgBtnPreviousPage).performClick();
        assertTrue(activity.isFinishing());
    }
}
