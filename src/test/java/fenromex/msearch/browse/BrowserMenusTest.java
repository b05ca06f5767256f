/*
 * Robolectric tests of the browser's long-press menus for links and images, the bookmark button's
 * tap and long-press menu, and extensions offered in the browser menu. Each test builds
 * ActivitySearchEngine through open with a page already loaded, then fakes a WebView hit-test
 * result or clicks real views and idles the main looper. It then inspects the tab count, the last
 * URL each WebView loaded, toasts, the clipboard, preferences, files and started intents. Tests
 * that reach the network start StubServer first. Extensions are set up by writing
 * extension_list.json directly and clearing ExtensionManager.instance, so the next activity reads
 * that file.
 */
package fenromex.msearch.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivityExtensions;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.stubserver.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// Jobs 48-50: the browser's long-press menus, the bookmark button's menu, and extensions run in the browser.
@RunWith(RobolectricTestRunner.class)
public class BrowserMenusTest {
    /**
     * The page every test starts on; the pc-mode test also expects its desktop reload to land on
     * this address.
     */
    private static final String PAGE = "https://feedsite.example/news/page.html";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() {
        // the files of this test's app, as at a fresh start
        ExtensionManager.instance = null;
        // Clearing these instances makes each test read its managers' state anew instead of
        // keeping an earlier test's.
        fenromex.msearch.util.helpers.ReadingListManager.instance = null;
        fenromex.msearch.util.helpers.StyleManager.instance = null;
        home.DiskCache.getInstance().observers.clear(); // main screens of earlier tests
    }

    /** The browser as NewMainActivity.openUrl starts it, with the page loaded. */
    private ActivitySearchEngine open(String url) {
        Intent intent = new Intent(ctx, ActivitySearchEngine.class);
        intent.putExtra("search_engine_url", url);
        // setup() brings the activity to resumed before the page is marked loaded.
        return BrowserTest.loaded(Robolectric.buildActivity(ActivitySearchEngine.class, intent).setup().get(), url);
    }

    /** Idles the main looper until cond holds (work handed to a background thread comes back). */
    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Allows up to 300 rounds of 50 ms (about 15 s) for network-backed work; unlike the
        // saved-pages helper it never asserts, so callers assert after it returns.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void longPress(WebView web, int type, String extra) {
        // The shadow's hit-test result is what the long-click listener reads, so type and extra
        // stand for the element pressed; the listener is then invoked directly.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.app.AlertDialog dialog(ActivitySearchEngine activity, String tag) {
        // Finds the DialogFragment by its tag and casts its dialog; a missing fragment throws
        // NullPointerException, which fails the test.
        return (android.app.AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    // ---- job 48: long-press on a link or an image

    @Test
    public void imageMenuSearchByImageOpensLensWithTheImageAddress() {
        ActivitySearchEngine activity = open(PAGE);
        String image = "https://feedsite.example/img/cat.jpg?w=200&h=100";
        longPress(activity.currentTab.webView, WebView.HitTestResult.IMAGE_TYPE, image);
        android.app.AlertDialog menu = dialog(activity, "BrowserImageDialogFragment");
        // Checking the label at index 4 first ensures the click below hits "Search by image" and
        // not a shifted entry.
        assertEquals(ctx.getString(R.string.AMFindPicture), menu.getListView().getAdapter().getItem(4));
        shadowOf(menu).clickOnItem(4); // "Search by image"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.tabsAdapter.getCount());
        // The whole image address is percent-encoded as one query value: ':' becomes %3A, '/' %2F,
        // '?' %3F, '=' %3D and '&' %26, so the w and h parameters stay inside it.
        assertEquals("https://lens.google.com/v3/upload?url=https%3A%2F%2Ffeedsite.example%2Fimg%2Fcat.jpg%3Fw%3D200%26h%3D100",
                shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void imageMenuMakesTheImageTheAppBackground() throws Exception {
        // Started before the wallpaper address is fetched, since the test expects real image bytes
        // to be saved.
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        String image = "https://wallpapers.example/premium/wallpapers/wallpaper_3.jpg";
        longPress(activity.currentTab.webView, WebView.HitTestResult.IMAGE_TYPE, image);
        shadowOf(dialog(activity, "BrowserImageDialogFragment")).clickOnItem(7); // "Set as app background"
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        // The preference is polled because the download finishes off the main thread; the file is
        // then checked to be non-empty and decodable as a bitmap.
        waitFor(() -> prefs.getInt("main_back_code", 0) == 2);
        assertEquals(2, prefs.getInt("main_back_code", 0));
        File back = new File(ctx.getFilesDir(), "msearch_back.jpg");
        assertTrue(back.length() > 0);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(back.getPath()));
    }

    @Test
    public void linkMenuOffersDownloadOnlyForVideoAndAudioEndings() {
        ActivitySearchEngine activity = open(PAGE);
        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://feedsite.example/media/clip.MP4");
        // ".MP4" in upper case gives 6 entries while ".mp4" below gives 7, so the media-ending
        // check is case-sensitive.
        assertEquals(6, dialog(activity, "BrowserLinkDialogFragment").getListView().getAdapter().getCount());
        // Dismissed and idled so the next long-press finds a new fragment under the same tag.
        dialog(activity, "BrowserLinkDialogFragment").dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        String clip = "https://feedsite.example/media/clip.mp4";
        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, clip);
        android.app.AlertDialog menu = dialog(activity, "BrowserLinkDialogFragment");
        assertEquals(7, menu.getListView().getAdapter().getCount());
        assertEquals(ctx.getString(R.string.WBDownloadFile), menu.getListView().getAdapter().getItem(6));
        shadowOf(menu).clickOnItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        // The download confirmation is added to the current tab's child fragment manager, not the
        // activity's.
        assertNotNull(activity.currentTab.getChildFragmentManager().findFragmentByTag("DownloadConfirmFragment"));
    }

    @Test
    public void linkMenuCopiesTheLinkAndOpensItInTheBackground() {
        ActivitySearchEngine activity = open(PAGE);
        String link = "https://feedsite.example/news/other.html";
        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        shadowOf(dialog(activity, "BrowserLinkDialogFragment")).clickOnItem(2); // "Copy link"
        shadowOf(Looper.getMainLooper()).idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ctx.getString(R.string.PBURLHasBeenCopied), ShadowToast.getTextOfLatestToast());

        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        shadowOf(dialog(activity, "BrowserLinkDialogFragment")).clickOnItem(1); // "Open in background"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.tabsAdapter.getCount());
        // "Open in background" adds a tab but leaves the pager on item 0, so the current WebView
        // still shows PAGE.
        assertEquals(0, activity.browsersPager.getCurrentItem()); // the page stays in front
        assertEquals(PAGE, shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void linkMenuAddsTheLinkToTheReadingListAndCopiesItUnderItsPageTitle() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        String link = "https://feedsite.example/news/other.html";
        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        shadowOf(dialog(activity, "BrowserLinkDialogFragment")).clickOnItem(4); // "Add to reading list"
        // The link's title is fetched asynchronously, so the test waits until the new item at
        // index 0 carries the link.
        waitFor(() -> link.equals(((fenromex.msearch.data.item.ReadingItem) activity.readingItems.get(0)).getUrl()));
        fenromex.msearch.data.item.ReadingItem item = (fenromex.msearch.data.item.ReadingItem) activity.readingItems.get(0);
        assertEquals(link, item.getUrl()); // new items go to the front of the list
        assertEquals("other.html", item.getTitle()); // the linked page's <title>, fetched by the app
        assertEquals(ctx.getString(R.string.WBVAddedToReadingListFader), ShadowToast.getTextOfLatestToast());

        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        shadowOf(dialog(activity, "BrowserLinkDialogFragment")).clickOnItem(3); // "Copy link and title"
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        // The copied text is the title, a newline, then the link.
        assertEquals("other.html\n" + link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ctx.getString(R.string.PBURLAndTitleHaveBeenCopied), ShadowToast.getTextOfLatestToast());

        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        shadowOf(dialog(activity, "BrowserLinkDialogFragment")).clickOnItem(5); // "Share"
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentChooseShareApp") != null);
        fenromex.msearch.ui.fragments.ChooseShareAppDialogFragment chooser = (fenromex.msearch.ui.fragments.ChooseShareAppDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentChooseShareApp");
        shadowOf(Looper.getMainLooper()).idle();
        // A 4000 px tall layout lets every share row bind, so each app label can be read from the
        // laid-out children; rows without tvShareName are skipped.
        androidx.recyclerview.widget.RecyclerView rows = chooser.getDialog().findViewById(R.id.rvShareItems);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView name = rows.getChildAt(i).findViewById(R.id.tvShareName);
            if (name != null) shown.add(name.getText().toString());
        }
        // every app that takes the text is offered after the two fixed rows, the first one too
        for (Object app : chooser.resolveInfos)
            assertTrue(shown.toString(), shown.contains(((android.content.pm.ResolveInfo) app).loadLabel(ctx.getPackageManager()).toString()));
    }

    @Test
    public void imageLinkDialogOpensTheLinkOrTheImageByTheChosenMode() {
        ActivitySearchEngine activity = open(PAGE);
        String link = "https://feedsite.example/news/gallery.html";
        String image = "https://feedsite.example/img/cat.jpg";
        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
        // the WebView answers requestFocusNodeHref with the link and the image source
        android.os.Message answer = android.os.Message.obtain(new fenromex.msearch.util.helpers.ImageSrcHandler(activity, 0));
        answer.getData().putString("src", image);
        answer.getData().putString("url", link);
        answer.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog menu = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowserImageSrcDialogFragment")).getDialog();
        // The dialog opens in link mode, where the picture-search button is hidden and "open tab"
        // targets the link.
        assertEquals(View.GONE, menu.findViewById(R.id.btnPictureFind).getVisibility()); // link mode first
        menu.findViewById(R.id.btnLinkOpenTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, shadowOf(activity.currentTab.webView).getLastLoadedUrl());

        longPress(activity.currentTab.webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
        answer = android.os.Message.obtain(new fenromex.msearch.util.helpers.ImageSrcHandler(activity, 0));
        answer.getData().putString("src", image);
        answer.getData().putString("url", link);
        answer.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        menu = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowserImageSrcDialogFragment")).getDialog();
        // Switching to image mode shows picture search and hides link copying; "open tab" now
        // opens the image, making a third tab.
        menu.findViewById(R.id.btnImageLink).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnPictureFind).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnLinkCopy).getVisibility());
        menu.findViewById(R.id.btnLinkOpenTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.tabsAdapter.getCount());
        assertEquals(image, shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    // ---- job 49: the bookmark button

    /** Long-press on the bookmark button, then the popup menu's item at position. */
    private static void bookmarkMenu(ActivitySearchEngine activity, int position) {
        // A long press shows a PopupWindow; the application shadow returns the latest one, and its
        // list is found in the content tree.
        activity.findViewById(R.id.imgBtnOpenReading).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        assertNotNull(list);
        // A fresh row view for the position is passed so performItemClick calls the listener as a
        // tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bookmarkButtonMenuOpensTheBookmarkEditorAndAddsToReadingList() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        bookmarkMenu(activity, 0); // "Add to bookmarks": the editor, once the page's icon is looked up
        // The editor is started only after the page's icon lookup, so the test polls for the
        // started intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChangeBookmark.class.getName(), editor.getComponent().getClassName());
        // The editor receives the page as a Bookmark parcelable under "reading_item".
        fenromex.msearch.data.item.Bookmark bookmark = editor.getParcelableExtra("reading_item");
        assertEquals(PAGE, bookmark.getUrl());

        bookmarkMenu(activity, 1); // "Add to reading list"
        assertEquals(ctx.getString(R.string.WBVAddedToReadingListFader), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.readingItems.contains(activity.createReadingItem(PAGE)));
        // a page in the reading list is not offered to the bookmark editor again
        bookmarkMenu(activity, 0);
        // With the page already in the reading list, "Add to bookmarks" shows the failure toast
        // and starts no editor.
        waitFor(() -> ctx.getString(R.string.WBVAddedToBookmarksFaderFail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ctx.getString(R.string.WBVAddedToBookmarksFaderFail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bookmarkButtonMenuMakesThePageTheNewsFeedAndGoesToIt() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        bookmarkMenu(activity, 3); // "Use as main news feed"
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        // Written once the feed setup finishes; "news_feed_name" becomes "custom" and the stored
        // info contains PAGE.
        waitFor(() -> prefs.getString("own_news_feed_info", null) != null);
        assertEquals("custom", prefs.getString("news_feed_name", null));
        assertTrue(prefs.getString("own_news_feed_info", ""), prefs.getString("own_news_feed_info", "").contains(PAGE));
        Intent main = shadowOf(activity).getNextStartedActivity(); // back to the main screen and its feed
        assertEquals(fenromex.msearch.ui.activity.NewMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void bookmarkButtonOpensTheReadingListAndLoadsThePickedPage() {
        ActivitySearchEngine activity = open(PAGE);
        activity.findViewById(R.id.imgBtnOpenReading).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBookmarks.class.getName(), list.getComponent().getClassName());
        // A plain tap opens ActivityBookmarks for a result, passing 2 under
        // "choose_bookmark_fragment".
        assertEquals(2, list.getIntExtra("choose_bookmark_fragment", 0));

        String picked = "https://feedsite.example/news/saved.html";
        // A result carrying "search_engine_url" makes the current tab load the picked address.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("search_engine_url", picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    // ---- job 50: extensions in the browser

    private static final String DESKTOP_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 YaBrowser/25.2.0.2118 Yowser/2.5 Safari/537.36";

    /** files/extension_list.json as the extensions screen writes it: one active extension for every page. */
    private void installExtension(int id, String action, String actionUrl) throws Exception {
        // Built by string concatenation and overwriting any existing file. active_domains "*"
        // applies the extension to every page, and action_url may hold the (current_url) and
        // (user_lang) placeholders.
        String json = "[{\"id\":" + id + ",\"title\":{\"en\":\"Ext " + id + "\",\"ru\":\"Ext\"},\"img_url\":\"\",\"target\":[\"browser\"],"
                + "\"action\":\"" + action + "\",\"action_url\":\"" + actionUrl + "\",\"active_domains\":[\"*\"],\"default_status\":1}]";
        Files.write(new File(ctx.getFilesDir(), "extension_list.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The extension buttons of the browser menu. */
    private static RecyclerView menuExtensions(ActivitySearchEngine activity) throws Exception {
        // The share button opens the menu dialog, which may be added later, hence the wait before
        // reading its view.
        activity.findViewById(R.id.imgBtnShare).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        RecyclerView rv = menu.requireView().findViewById(R.id.rvExtension);
        // Measure specs of 0 are UNSPECIFIED, and the 1080×400 layout binds the first extension
        // row for button.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 400);
        return rv;
    }

    private static View button(RecyclerView rv) {
        // Position 0 is the single extension installed, so a missing holder throws and fails the
        // test.
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibExtension);
    }

    // Job 43: the menu's Add-ons entry opens the extensions screen, and shows only while no extension is installed
    @Test
    public void menuOffersAddOnsOnlyWithoutExtensions() throws Exception {
        ActivitySearchEngine activity = open(PAGE);
        // ibAddons lives in the same dialog, so it is reached through the extension list's root
        // view.
        View addons = menuExtensions(activity).getRootView().findViewById(R.id.ibAddons);
        assertEquals(View.VISIBLE, addons.getVisibility());
        addons.performClick();
        assertEquals(ActivityExtensions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        installExtension(2, "open_url_in_new_tab", "https://translate.google.example/translate?u=(current_url)");
        // Without this the cached manager would still report no extensions to the activity opened
        // next.
        ExtensionManager.instance = null; // the list as the next start reads it
        View shown = menuExtensions(open(PAGE)).getRootView().findViewById(R.id.ibAddons);
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void pcModeExtensionReloadsThePageAsDesktopAndBack() throws Exception {
        installExtension(3, "pc_mode", "");
        // After pc mode turns on, the "m." prefix is dropped, so the reload goes to PAGE on the
        // desktop host.
        String mobile = "https://m.feedsite.example/news/page.html";
        ActivitySearchEngine activity = open(mobile);
        WebView web = activity.currentTab.webView;
        String mobileUa = web.getSettings().getUserAgentString();
        button(menuExtensions(activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.ExtensionPcModeEnabled), ShadowToast.getTextOfLatestToast());
        assertEquals(DESKTOP_UA, web.getSettings().getUserAgentString());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl()); // the desktop host

        button(menuExtensions(activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.ExtensionPcModeDisabled), ShadowToast.getTextOfLatestToast());
        // Turning pc mode off restores the user agent read before it was enabled.
        assertEquals(mobileUa, web.getSettings().getUserAgentString());
    }

    @Test
    public void translateExtensionOpensTheCurrentPageInANewTab() throws Exception {
        installExtension(2, "open_url_in_new_tab", "https://translate.google.example/translate?u=(current_url)&hl=(user_lang)");
        ActivitySearchEngine activity = open(PAGE);
        button(menuExtensions(activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.tabsAdapter.getCount());
        // (current_url) is replaced by PAGE without encoding and (user_lang) by "en" here, and the
        // result opens in a second tab.
        assertEquals("https://translate.google.example/translate?u=" + PAGE + "&hl=en",
                shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void openUrlExtensionLoadsItsAddressForTheCurrentPageInTheSameTab() throws Exception {
        installExtension(5, "open_url", "https://reader.example/add?url=(current_url)");
        ActivitySearchEngine activity = open(PAGE);
        button(menuExtensions(activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "open_url" action reuses the current tab, so the tab count stays at 1.
        assertEquals(1, activity.tabsAdapter.getCount());
        assertEquals("https://reader.example/add?url=" + PAGE, shadowOf(activity.currentTab.webView).getLastLoadedUrl());
    }

    @Test
    public void longPressOnAnExtensionOffersToRemoveIt() throws Exception {
        installExtension(2, "open_url_in_new_tab", "https://translate.google.example/translate?u=(current_url)");
        ActivitySearchEngine activity = open(PAGE);
        button(menuExtensions(activity)).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog remove = dialog(activity, "DialogFragmentRemoveExtension");
        remove.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the removal is confirmed, the rewritten file must no longer contain the entry with
        // id 2.
        String list = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "extension_list.json").toPath()), StandardCharsets.UTF_8);
        assertFalse(list, list.contains("\"id\":2,"));
    }
}
