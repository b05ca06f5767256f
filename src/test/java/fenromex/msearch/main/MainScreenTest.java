/*
 * These tests drive the app's main screen under Robolectric the way a launcher reaches it. Each
 * test starts from the package's launch intent, lets the licence gate route to NewMainActivity,
 * then clicks views and checks the intents, fragments, preferences and singletons the screen
 * changes. Shared helpers build on each other: startMainScreen feeds startMain, search types and
 * submits a query, and headerPage, historyPage, newsTile and openMenu locate the pieces a test
 * acts on. The app's static singletons and default preferences live on between tests, so some
 * tests null or reset them before or after they run. Most steps end with idle so work the screen
 * posts to the main looper has run before anything is asserted.
 */
package fenromex.msearch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.provider.MediaStore;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.CompoundButton;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.fragments.SearchBookmarksFragment;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.HistoryFragment;
import fenromex.msearch.browse.BrowserTest;
import fenromex.stubserver.StubServer;
import fenromex.msearch.ui.fragments.EngineFragment;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ChangeSearchEngineActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.app.SearchManager;
import android.widget.TextView;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.SearchHistory;

// Section C of jobs.md: the main screen, reached as the launcher reaches it (licence Start).
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Runs before each test in this class, ahead of any screen being built by the helpers below.
     */
    @org.junit.Before
    public void forgetEarlierScreens() throws Exception {
        fenromex.msearch.FreshProcess.forgetLiveScreens();
    }

    /**
     * In Robolectric's paused looper mode this runs only tasks already due; anything posted with a
     * delay stays queued, which is why some tests use idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher intent → licence screen → tap Start → the main screen that the router opens. */
    public static NewMainActivity startMain() {
        // The controller has already been taken through setup, so the returned activity is
        // created, started and resumed.
        return startMainScreen().get();
    }

    /**
     * Builds the launcher's gate activity, taps Start if the licence screen is still shown, and
     * then builds the main screen from the very intent the gate started. The gate's extras are
     * kept this way.
     */
    static ActivityController<NewMainActivity> startMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is the one the manifest's launcher activity answers, the same intent a
        // home screen would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityReceiveBrowserLink gate = Robolectric.buildActivity(ActivityReceiveBrowserLink.class, launch).setup().get();
        // the app's singletons outlive a test: a licence accepted in an earlier test routes at once
        if (gate.findViewById(R.id.btnStart) != null) gate.findViewById(R.id.btnStart).performClick();
        // The gate may start the next screen from posted work, so the looper is drained before the
        // started intent is read.
        idle();
        // getNextStartedActivity removes the intent it returns from the shadow's queue. If the
        // gate started nothing it returns null, and the assert below then fails on the null.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start, resume and makes the activity visible, so the view tree and
        // fragments exist when tests click into it.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        idle();
        return main;
    }

    /**
     * Types the text, presses the search button and returns the intent the screen started, or null
     * when it started none. Because the returned intent is taken off the queue, each call only
     * sees what its own search started.
     */
    static Intent search(NewMainActivity main, String text) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
        main.findViewById(R.id.btnSearch).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    // Job 13
    @Test
    public void searchFromTheFieldOpensResultsWithTheEnginesUrl() {
        NewMainActivity main = startMain();
        Intent results = search(main, "weather");
        assertEquals(ActivitySearchResult.class.getName(), results.getComponent().getClassName());
        // With the default engine, the engine's query URL with the text appended after q= is sent
        // as search_string, while the raw text travels separately as search_term.
        assertEquals("https://www.google.example/search?q=weather", results.getStringExtra("search_string"));
        assertEquals("weather", results.getStringExtra("search_term"));
    }

    // Job 13: blank input searches nothing; URL-like input opens the browser, not results
    @Test
    public void blankInputSearchesNothingAndUrlOpensThePage() {
        NewMainActivity main = startMain();
        // Input of only spaces starts no activity at all, so search returns null rather than a
        // results intent.
        assertEquals(null, search(main, "   "));
        Intent page = search(main, "example.org");
        // The assert message is the class that was started, so a failure shows where the URL-like
        // text went instead.
        assertTrue(page.getComponent().getClassName(), !page.getComponent().getClassName().equals(ActivitySearchResult.class.getName()));
        // toUri(0) flattens the whole intent, data, extras and component included, so the host is
        // found whether it is carried as data or as an extra.
        assertTrue(page.toUri(0), page.toUri(0).contains("example.org"));
    }

    // Job 14
    @Test
    public void swipingTheEngineHeaderSearchesWithTheNextEngine() {
        NewMainActivity main = startMain();
        ViewPager header = main.findViewById(R.id.viewpagerHeader);
        // Moving the header pager one page right selects the next engine in the header's order;
        // the search after idle must use that engine.
        header.setCurrentItem(header.getCurrentItem() + 1);
        idle();
        Intent results = search(main, "weather");
        String url = results.getStringExtra("search_string");
        // Only the prefix and the presence of the query parameter are checked, so the order of the
        // other parameters does not matter.
        assertTrue(url, url.startsWith("https://yandex.example/search/touch/?") && url.contains("text=weather"));
    }

    /** The header page of the engine now shown. */
    public static EngineFragment headerPage(androidx.fragment.app.FragmentActivity screen) {
        // Several engine pages can be attached to the fragment manager at once. The first one that
        // is resumed is taken as the page now shown, and null is returned if none is.
        for (Object f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof EngineFragment && ((EngineFragment) f).isResumed()) return (EngineFragment) f;
        return null;
    }

    // Jobs 14, 90: the header's engine icon opens the engine list (without the engine shown); a picked
    // engine heads the header and does the next search; the list's footer opens the engine settings
    @Test
    public void engineIconListPicksTheEngineAndItsFooterOpensTheEngineSettings() {
        NewMainActivity main = startMain();
        headerPage(main).engineIcon.performClick();
        idle();
        // engineList is a field of the activity, read directly instead of looked up by id.
        ListView list = main.engineList;
        assertEquals(View.VISIBLE, list.getVisibility());
        int bing = -1;
        // The last child is skipped because it is the footer row holding tvEnginesSettings, not an
        // engine.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            // Each engine row is itself an ImageView and must carry an icon.
            assertTrue(((ImageView) list.getChildAt(i)).getDrawable() != null);
            if ("Bing".equals(((SearchEngine) list.getItemAtPosition(i)).getShortName())) bing = i;
        }
        // Position and id are both the found index, so the list's item-click listener sees the
        // engine row as a real tap would.
        list.performItemClick(list.getChildAt(bing), bing, bing);
        idle();
        // Both the activity's current engine and the resumed header page must report the picked
        // engine.
        assertEquals("Bing", main.currentEngine().getShortName());
        assertEquals("Bing", headerPage(main).searchEngine.getShortName());
        String url = search(main, "weather").getStringExtra("search_string");
        assertTrue(url, url.startsWith("https://www.bing.example/search?q=weather"));

        // The list reopens in the same ListView, so the list variable still refers to it and its
        // footer can be found again.
        headerPage(main).engineIcon.performClick();
        idle();
        list.findViewById(R.id.tvEnginesSettings).performClick();
        idle();
        assertEquals(ChangeSearchEngineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 14: a second tap on the engine icon closes its list; opened again it lists the other
    // engines, each with its own icon
    @Test
    public void secondTapOnTheEngineIconClosesItsList() {
        NewMainActivity main = startMain();
        headerPage(main).engineIcon.performClick();
        idle();
        headerPage(main).engineIcon.performClick();
        // Advances the paused clock by one second so work the second tap posted with a delay has
        // run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView list = main.engineList;
        assertEquals(View.GONE, list.getVisibility());
        headerPage(main).engineIcon.performClick();
        idle();
        // Sets gather the icons by the resource each drawable was created from, so duplicate icons
        // collapse into one entry.
        java.util.Set<Integer> icons = new java.util.HashSet<>();
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            icons.add(shadowOf(((ImageView) list.getChildAt(i)).getDrawable()).getCreatedFromResId());
            names.add(((SearchEngine) list.getItemAtPosition(i)).getShortName());
        }
        // The list leaves out the engine in use, so it holds one fewer than all engines; with four
        // engines it would offer three names.
        assertEquals(main.searchEngines.size() - 1, names.size());
        assertTrue(names.toString(), !names.contains(main.currentEngine().getShortName()));
        // Equal counts mean no two listed engines share an icon resource.
        assertEquals(names.size(), icons.size());
    }

    /** The engines' short names that the open engine list offers. */
    static java.util.List<String> listedEngines(NewMainActivity main) {
        // getCount comes from the adapter and includes rows not laid out yet. Subtracting one
        // drops the footer, which sits last.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < main.engineList.getCount() - 1; i++)
            names.add(((SearchEngine) main.engineList.getItemAtPosition(i)).getShortName());
        return names;
    }

    // Job 14: going home (the header logo) with the engine list open puts the engine in use back, so
    // the list opened again offers every engine but the one the header now shows, and each is picked
    @Test
    public void goingHomeWithTheEngineListOpenKeepsEveryEngineInIt() {
        NewMainActivity main = startMain();
        // Each pass goes home with the list open, reopens it, then picks an engine, so the second
        // pass starts from the engine the first pass picked.
        for (String pick : new String[]{"Bing", "Yandex"}) {
            headerPage(main).engineIcon.performClick();
            idle();
            // btnMain is looked up inside the resumed header page's own view, not in the
            // activity's tree.
            headerPage(main).getView().findViewById(R.id.btnMain).performClick();
            // Two seconds of clock time let the delayed work started by going home finish before
            // the list is checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(View.GONE, main.engineList.getVisibility());
            headerPage(main).engineIcon.performClick();
            idle();
            java.util.List<String> names = listedEngines(main);
            // After going home the reopened list must still hold every engine except the one now
            // shown in the header.
            assertEquals(names.toString(), main.searchEngines.size() - 1, names.size());
            assertTrue(names.toString(), !names.contains(main.currentEngine().getShortName()));
            // names was read in list order from position 0, so its index is also the row's
            // position in the ListView.
            int at = names.indexOf(pick);
            main.engineList.performItemClick(main.engineList.getChildAt(at), at, at);
            idle();
            assertEquals(pick, main.currentEngine().getShortName());
        }
    }

    // Job 17
    @Test
    public void pasteButtonFillsTheEmptyFieldFromTheClipboard() {
        NewMainActivity main = startMain();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip is the case the paste button copies into the empty field.
        cm.setPrimaryClip(ClipData.newPlainText("t", "abc"));
        // The field is clicked and the looper drained before the paste button is pressed, as a
        // user would do.
        main.findViewById(R.id.etSearch).performClick();
        idle();
        main.findViewById(R.id.btnPaste).performClick();
        assertEquals("abc", ((EditText) main.findViewById(R.id.etSearch)).getText().toString());

        // a clip that holds no text, such as a link to content, pastes nothing
        ((EditText) main.findViewById(R.id.etSearch)).setText("");
        // A raw content URI carries no text, so after this paste the field must stay empty.
        cm.setPrimaryClip(ClipData.newRawUri("u", android.net.Uri.parse("content://media/external/images/1")));
        main.findViewById(R.id.btnPaste).performClick();
        assertEquals("", ((EditText) main.findViewById(R.id.etSearch)).getText().toString());
    }

    /** The query-history page, opened with the header's history button. */
    static HistoryFragment historyPage(NewMainActivity main) {
        // Clicking the history button and idling lets the history fragment be added before the
        // search over the fragments below.
        main.findViewById(R.id.ivHistory).performClick();
        idle();
        // Returns the first HistoryFragment attached, or null if none is.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof HistoryFragment) return (HistoryFragment) f;
        return null;
    }

    // Job 22
    @Test
    public void historyPageListsQueriesNewestFirstSearchesATapAndClears() {
        NewMainActivity main = startMain();
        // Each search is recorded in the query history, so two searches give two rows.
        search(main, "a");
        search(main, "b");
        HistoryFragment page = historyPage(main);
        ListView list = page.listView;
        assertEquals(View.VISIBLE, list.getVisibility());
        // Newest first means the later query b sits at position 0 and a at position 1.
        assertEquals("b", list.getAdapter().getItem(0));
        assertEquals("a", list.getAdapter().getItem(1));
        // A null view is passed since only the position matters to the item listener; position 1
        // is the query a.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("a", shadowOf(main).getNextStartedActivity().getStringExtra("search_term"));
        // The last adapter item is the clearing footer; tapping it empties historyItems and hides
        // the list.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(null, footer, footer);
        idle();
        assertEquals(0, page.historyItems.size());
        assertEquals(View.GONE, list.getVisibility());
    }

    // Job 22: after a row's Delete the next tap on a row searches it
    @Test
    public void afterDeletingAHistoryRowTheNextTapSearches() {
        NewMainActivity main = startMain();
        search(main, "a");
        search(main, "b");
        HistoryFragment page = historyPage(main);
        ListView list = page.listView;
        // The row view is built straight from the adapter, so its Delete button is reached without
        // the list laying rows out.
        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly with that row, in place of a long press on
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        row.findViewById(R.id.btnDelete).performClick();
        idle();
        // With b deleted from position 0, a moves up to take its place.
        assertEquals("a", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        idle();
        Intent results = shadowOf(main).getNextStartedActivity();
        // A tap after the delete must still start a search, and not be swallowed by the delete
        // step.
        assertTrue(results != null);
        assertEquals("a", results.getStringExtra("search_term"));
    }

    // Jobs 11, 13, 22: queries from the main field and from another app's web search are written
    // as those screens go, so a new process lists them on the history page, newest first
    @Test
    public void searchedQueriesAreOnTheHistoryPageOfANewProcess() throws Exception {
        SearchHistory.instance = null; // the queries of this test's app only
        // The first screen searches and is then taken through pause, stop and destroy, so anything
        // it writes while closing has been written.
        ActivityController<NewMainActivity> first = startMainScreen();
        search(first.get(), "cheap flights berlin");
        first.pause().stop().destroy();
        // Another app's web search arrives as ACTION_WEB_SEARCH with the query under
        // SearchManager.QUERY, aimed at the gate activity.
        Intent webSearch = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "hyacinth care")
                .setClass(RuntimeEnvironment.getApplication(), ActivityReceiveBrowserLink.class);
        // The gate is run through its full lifecycle down to destroy, so this query is also
        // written as the screen goes.
        Robolectric.buildActivity(ActivityReceiveBrowserLink.class, webSearch).setup().pause().stop().destroy();
        idle();

        SearchHistory.instance = null; // a new process reads pref_history again
        fenromex.msearch.FreshProcess.newProcessStatics();
        NewMainActivity main = startMain();
        HistoryFragment page = historyPage(main);
        // The web search came after the main-field search, so it heads the list at position 0.
        assertEquals("hyacinth care", page.listView.getAdapter().getItem(0));
        assertEquals("cheap flights berlin", page.listView.getAdapter().getItem(1));
    }

    /** The speed-dial tile of the default bookmark "Google News". */
    static View newsTile(NewMainActivity main) {
        // Stays null if no bookmark grid is attached; the loop below would then fail on it.
        SearchBookmarksFragment grid = null;
        // If several grids are attached, the last one found is used.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof SearchBookmarksFragment) grid = (SearchBookmarksFragment) f;
        int pos = -1;
        // Scans the grid's bookmarks for the news URL; the last matching position wins, and -1
        // remains if none matches.
        for (int i = 0; i < grid.bookmarks.size(); i++)
            if ("https://news.google.example/".equals(((Bookmark) grid.bookmarks.get(i)).getUrl())) pos = i;
        // findViewHolderForAdapterPosition only returns a holder for a tile that is laid out, so
        // the tile must be on screen.
        return grid.bookmarksList.findViewHolderForAdapterPosition(pos).itemView;
    }

    // Job 20
    @Test
    public void tappingASpeedDialTileOpensItsUrl() {
        NewMainActivity main = startMain();
        newsTile(main).performClick();
        idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The opened intent is checked only for containing the tile's host, whatever screen opens
        // it.
        assertTrue(opened.toUri(0), opened.toUri(0).contains("news.google.example"));
    }

    static Menu openMenu(NewMainActivity main) {
        // Clicking the settings icon fills the activity's settingsMenu; its menu is returned so
        // tests can run items from it.
        main.findViewById(R.id.ivSettings).performClick();
        idle();
        return main.settingsMenu.getMenu();
    }

    // Job 26
    @Test
    public void settingsIconOpensTheMainMenu() {
        Menu menu = openMenu(startMain());
        // Every listed item must exist in the menu and be visible.
        for (int id : new int[] {R.id.menuIncognito, R.id.menuNightMode, R.id.menu_changeBack, R.id.menu_icons_style,
                R.id.menu_changeColor, R.id.menuQrCode, R.id.menu_addon, R.id.menu_share, R.id.menu_settings, R.id.menu_exit})
            assertTrue(menu.findItem(id) != null && menu.findItem(id).isVisible());
    }

    // Job 27: the first time the explanation comes first; OK turns private mode on
    @Test
    public void incognitoFromTheMenuExplainsFirstThenTurnsPrivateModeOn() {
        NewMainActivity main = startMain();
        // performIdentifierAction runs the item's action as if it had been chosen, without
        // touching the popup's views.
        openMenu(main).performIdentifierAction(R.id.menuIncognito, 0);
        idle();
        // The latest dialog is the explanation shown the first time; pressing its positive button
        // confirms private mode.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(WebProfileManager.getInstance(main).privateMode);
        assertEquals(main.getString(R.string.PrivateModeOn), ShadowToast.getTextOfLatestToast());
        WebProfileManager.getInstance(main).setPrivateMode(false); // the app's singletons outlive the test
    }

    // Job 28
    @Test
    public void nightModeSwitchStoresItAndDimsTheScreen() {
        NewMainActivity main = startMain();
        openMenu(main).performIdentifierAction(R.id.menuNightMode, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.switcherNightModeOn)).setChecked(true);
        idle();
        // The stored flag and a window brightness of 0.2, checked within 0.001, must both follow
        // from the switch.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("night_mode_on", false));
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    // Job 31
    @Test
    public void exitFromTheMenuClearsTabsWhenAskedEndsPrivateModeAndCloses() {
        NewMainActivity main = startMain();
        // commit writes synchronously, so the exit action below already reads the clear-after-exit
        // flag as true.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_clear_history_after_exit", true).commit();
        VisualHistory tabs = VisualHistory.getInstance(main);
        // A tab is added straight to the shared VisualHistory list, so its emptying on exit can be
        // seen.
        tabs.items.add(new VisualHistoryItem(1, "t", "https://news.google.example/", "", "", false, 0));
        WebProfileManager.getInstance(main).setPrivateMode(true);
        openMenu(main).performIdentifierAction(R.id.menu_exit, 0);
        idle();
        // Exit must empty the tab list, turn private mode off and finish the screen.
        assertEquals(0, tabs.items.size());
        assertTrue(!WebProfileManager.getInstance(main).privateMode);
        assertTrue(main.isFinishing());
    }

    // Job 32: every 7th open asks for a rating, and the count starts again
    @Test
    public void seventhOpenShowsTheRateDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // A count of 7 and the current version name are committed before the screen starts, so its
        // start-up reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_app_open_count", 7)
                .putString("pref_app_version", AppUtils.getVersionName(app)).commit();
        NewMainActivity main = startMain();
        // Reaching the seventh open shows the rating dialog fragment under this tag and resets the
        // stored count to 0.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("rateAppDialogFragment") != null);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_app_open_count", -1));
    }

    // Job 21
    @Test
    public void longPressOnATileOpensItsEditor() {
        NewMainActivity main = startMain();
        newsTile(main).performLongClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityChangeBookmark.class.getName(), editor.getComponent().getClassName());
        // The editor receives the tapped bookmark as a Parcelable extra named reading_item.
        assertEquals("https://news.google.example/", ((Bookmark) editor.getParcelableExtra("reading_item")).getUrl());
    }

    // Job 21: a tile renamed in its editor shows on the grid once the editor closes, in the order
    // Android closes it (paused, result to the main screen, then stopped and destroyed)
    @Test
    public void aTileRenamedInItsEditorShowsOnTheGridWhenTheEditorCloses() {
        BookmarkManager.instance = null; // the defaults of this test's app
        NewMainActivity main = startMain();
        newsTile(main).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The editor is built from the intent the main screen sent, so the result can be routed
        // back with that same intent.
        ActivityController<ActivityChangeBookmark> editor = Robolectric.buildActivity(ActivityChangeBookmark.class, intent).setup();
        ((EditText) editor.get().findViewById(R.id.etNameEdit)).setText("Kayak Club");
        editor.get().findViewById(R.id.btnSave).performClick();
        assertTrue(editor.get().isFinishing());
        // The editor is paused before the main screen receives its result and stopped and
        // destroyed only afterwards, so the grid has to refresh from the result or the resume
        // rather than from the editor's teardown.
        editor.pause();
        // Result code 1 equals Activity.RESULT_FIRST_USER; no data intent is sent back.
        shadowOf(main).receiveResult(intent, 1, null);
        editor.stop().destroy();
        idle();
        // The tile is found again by its unchanged URL, and its label must now show the new name.
        assertEquals("Kayak Club", ((TextView) newsTile(main).findViewById(R.id.tvBookmark)).getText().toString());
        BookmarkManager.instance = null; // later tests start from the defaults
    }

    // Jobs 20, 56: a bookmark added in the bookmark list is on the grid when the main screen comes back
    @Test
    public void aBookmarkAddedInTheBookmarkListIsOnTheGridOnReturn() throws Exception {
        // The local stub server answers the request the editor makes for the new bookmark's icon.
        StubServer.start();
        BookmarkManager.instance = null; // the defaults of this test's app
        ActivityController<NewMainActivity> main = startMainScreen();
        // The main screen is paused before the bookmark hub opens on tab 1, and stopped after, as
        // Android orders leaving one screen for another.
        main.pause();
        ActivityController<ActivityBookmarks> hub = fenromex.msearch.bookmarks.BookmarksHubTest.openTab(main.get(), 1, false);
        main.stop();
        hub.get().findViewById(R.id.ivAddBookmark).performClick();
        // The hub pauses before the editor it started comes up, then resumes once the editor is
        // finishing.
        hub.pause();
        ActivityController<ActivityChangeBookmark> editor = Robolectric.buildActivity(ActivityChangeBookmark.class,
                shadowOf(hub.get()).getNextStartedActivity()).setup();
        ((EditText) editor.get().findViewById(R.id.etNameEdit)).setText("Bergen Tides");
        ((EditText) editor.get().findViewById(R.id.etURLEdit)).setText("https://feedsite.example/bergen-tides");
        editor.get().findViewById(R.id.btnSave).performClick();
        fenromex.msearch.bookmarks.BookmarksHubTest.waitFor(editor.get()::isFinishing); // after its icon is fetched
        editor.pause();
        hub.resume();
        editor.stop().destroy();
        hub.pause();
        // The main screen comes back through restart, start and resume before the hub is stopped
        // and destroyed, the order of a real back navigation.
        main.restart().start().resume();
        hub.stop().destroy();
        idle();
        // The grid checked is the first bookmark fragment the main pager's adapter holds.
        SearchBookmarksFragment grid = main.get().pagerAdapter.firstBookmarkFragment;
        List<String> names = new ArrayList<>();
        for (Object b : grid.bookmarks) names.add(((Bookmark) b).getName());
        assertTrue(names.toString(), names.contains("Bergen Tides"));
        BookmarkManager.instance = null; // later tests start from the defaults
    }

    // Job 30
    @Test
    public void recommendFromTheMenuOpensTheShareChooser() {
        NewMainActivity main = startMain();
        openMenu(main).performIdentifierAction(R.id.menu_share, 0);
        idle();
        // The share choice opens a dialog fragment, found by its tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DialogFragmentChooseShareApp") != null);
    }

    // Job 33: back from the history page returns home; back on home leaves
    @Test
    public void backGoesFromHistoryToHomeAndThenLeaves() {
        NewMainActivity main = startMain();
        main.findViewById(R.id.ivHistory).performClick();
        idle();
        // The first back press from the history page returns the pager to its home page.
        main.onBackPressed();
        idle();
        assertEquals(main.getHomePageIndex(), main.mainPager.getCurrentItem());
        // A second back press, now on the home page, finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Job 24
    @Test
    public void widgetsButtonShowsTheWidgetsPageLoadingThePortal() {
        NewMainActivity main = startMain();
        main.findViewById(R.id.ivWidgets).performClick();
        idle();
        // The widgets page is the pager's last page, at index pageCount - 1.
        assertEquals(main.pagerAdapter.pageCount - 1, main.mainPager.getCurrentItem());
        // The shadow WebView records the last URL its page was asked to load.
        String url = shadowOf(main.pagerAdapter.lastPageFragment.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://portal.example/services/index.php?"));
    }

    // Job 29: the background menu's black and white choices
    @Test
    public void backgroundMenuTurnsTheMainScreenBlackAndWhite() {
        NewMainActivity main = startMain();
        ImageView back = main.findViewById(R.id.ivMainScreenBack);
        openMenu(main).performIdentifierAction(R.id.menu_back_black, 0);
        idle();
        // The background image is replaced by a ColorDrawable whose color must equal the resolved
        // theme color.
        assertEquals(main.getColor(R.color.StyleColorBlackPrimary), ((ColorDrawable) back.getDrawable()).getColor());
        openMenu(main).performIdentifierAction(R.id.menu_back_white, 0);
        idle();
        assertEquals(main.getColor(android.R.color.white), ((ColorDrawable) back.getDrawable()).getColor());
    }

    // Job 18: a speech recognizer (a stand-in activity here) answers "news" → results for "news"
    @Test
    public void voiceButtonSearchesWhatTheRecognizerHeard() {
        Context app = RuntimeEnvironment.getApplication();
        // A recognizer activity is registered with the shadow package manager for
        // ACTION_RECOGNIZE_SPEECH in the default category, before the screen starts, so a
        // recognizer can be found when asked for.
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(recognizer, filter);
        NewMainActivity main = startMain();
        // Pressing the voice button starts the recognition intent, taken from the queue below.
        main.findViewById(R.id.ivKeyBoard).performClick();
        Intent listen = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The recognizer's answer is a results list holding one entry, news.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("news")));
        // The answer is delivered with RESULT_OK against the intent the screen started, as a real
        // recognizer would return it.
        shadowOf(main).receiveResult(listen, Activity.RESULT_OK, heard);
        idle();
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySearchResult.class.getName(), results.getComponent().getClassName());
        assertEquals("news", results.getStringExtra("search_term"));
    }

    // Job 19: camera allowed → photo taken → the browser uploads it to the current engine's image
    // search (Google: Lens; the next engine, Yandex: Yandex's) and loads the results page it answers
    @Test
    public void cameraButtonTakesAPhotoAndOpensTheImageSearch() throws Exception {
        StubServer.start();
        // The camera permission is granted up front, so pressing the camera button starts the
        // capture intent directly.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        NewMainActivity main = startMain();
        ViewPager header = main.findViewById(R.id.viewpagerHeader);
        // Each pair holds the request line the stub server must have seen and the prefix of the
        // results URL the browser must end up loading.
        String[][] engines = {{"POST lens.google.com /v3/upload", "https://lens.google.com/search?p="},
                {"POST yandex.ru /images/search?rpt=imageview&prg=1&cbird=3", "https://yandex.ru/images/search?rpt=imageview&cbir_id="}};
        for (String[] engine : engines) {
            main.findViewById(R.id.ivCameraSearchPanel).performClick();
            Intent camera = shadowOf(main).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // the camera app writes its photo to the file behind the address it was given
            android.net.Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The photo is written into the cache's camera folder under the last path segment of
            // the URI the capture intent carried, where the screen will look for it.
            try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(main.getCacheDir(), "camera/" + photo.getLastPathSegment()))) {
                // A 64 by 48 JPEG at quality 90 is enough for the upload to go through.
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The capture result carries no data, because the photo is already in the file.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
            idle();
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivitySearchEngine.class.getName(), browser.getComponent().getClassName());
            // The browser is handed the same photo URI under search_image_url.
            assertEquals(photo.toString(), browser.getStringExtra("search_image_url"));
            org.robolectric.android.controller.ActivityController<ActivitySearchEngine> page =
                    Robolectric.buildActivity(ActivitySearchEngine.class, browser).setup();
            android.webkit.WebView web = page.get().currentTab.webView;
            // Waits until the WebView has loaded a URL with the expected prefix; String.valueOf
            // turns a null URL into the text null so the check does not fail on it.
            BrowserTest.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(engine[1]));
            // The failure message lists every request the stub server received.
            assertTrue(StubServer.requests().toString(), StubServer.requests().stream().anyMatch(r -> r.startsWith(engine[0])));
            String results = String.valueOf(shadowOf(web).getLastLoadedUrl());
            assertTrue(results, results.startsWith(engine[1]));
            page.pause().stop().destroy();
            // Moving the header to the next engine makes the next pass search with the second
            // engine's image search.
            header.setCurrentItem(header.getCurrentItem() + 1);
            idle();
        }
    }

    // Job 16: focusing the field opens the speed-dial panel with the top bookmarks
    @Test
    public void focusingTheFieldOpensTheSpeedDialPanel() {
        NewMainActivity main = startMain();
        // Focusing the field is enough to open the speed-dial panel once the looper has run.
        main.findViewById(R.id.etSearch).requestFocus();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.trendLayout).getVisibility());
        // The panel's list must hold at least one bookmark.
        assertTrue(((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.lvBookmarksSlide)).getAdapter().getItemCount() > 0);
    }
}
