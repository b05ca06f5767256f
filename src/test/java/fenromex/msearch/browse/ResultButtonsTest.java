package fenromex.msearch.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppParamsUpdateTask;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.StringUtils;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 36 and 38: the Chat-AI banner and the debug button of the results screen.
@RunWith(RobolectricTestRunner.class)
public class ResultButtonsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private final List<ActivityController<ActivitySearchResult>> started = new ArrayList<>();

    // the app's singletons outlive a test: the server params fetched here must not reach others
    @Before
    public void freshParams() {
        AppParamsManager.instance = null;
    }

    // and so do live activities (AppCompat recreates every live one on a night-mode switch): close them as the user would
    @After
    public void closeScreens() {
        for (ActivityController<ActivitySearchResult> screen : started) screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        AppParamsManager.instance = null;
    }

    /** The server's app params, fetched as SearchApp does when they are stale. */
    private AppParamsManager serverParams() throws Exception {
        StubServer.start();
        AppParamsManager params = AppParamsManager.getInstance(ctx);
        new AppParamsUpdateTask(params, AppParamsManager.UPDATE_INTERVAL, ctx).run();
        return params;
    }

    /** The results screen as NewMainActivity starts it for a typed query (first engine). */
    private ActivitySearchResult search(String query) {
        ArrayList engines = SearchEngineManager.getInstance(ctx).getEngines();
        SearchEngine engine = (SearchEngine) engines.get(0);
        Intent intent = new Intent(ctx, ActivitySearchResult.class);
        intent.putExtra("search_string", StringUtils.buildSearchUrl(ctx, engine, query, false));
        intent.putExtra("search_term", query);
        intent.putExtra("search_string_template", engine.getSearchUrl());
        intent.putExtra("search_current_page", SearchEngineManager.countVisible(engines) * 10);
        intent.putExtra("show_voice_search", false);
        ActivityController<ActivitySearchResult> screen = Robolectric.buildActivity(ActivitySearchResult.class, intent).setup();
        started.add(screen);
        ActivitySearchResult activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger flings the results page up (reading on): the smart button goes, the banner may come. */
    private static void flingPageUp(ActivitySearchResult activity) {
        fling(activity, 1500, 600);
    }

    private static void fling(ActivitySearchResult activity, float fromY, float toY) {
        WebView web = activity.findViewById(R.id.webView);
        View.OnTouchListener touch = shadowOf(web).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        float step = (toY - fromY) / 3;
        touch.onTouch(web, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        touch.onTouch(web, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, fromY + step, 0));
        touch.onTouch(web, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, fromY + 2 * step, 0));
        touch.onTouch(web, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Job 36: config min 3 words, query "best cheap laptops" → Chat AI banner; tap → the Chat AI engine in the browser
    @Test
    public void longQueryShowsTheChatAiBannerWhichOpensTheChatAiEngine() throws Exception {
        serverParams().appInfo.getChatAiButton().queryMinSpaces = 3;
        ActivitySearchResult activity = search("best cheap laptops");
        View banner = activity.findViewById(R.id.layoutChatAI);
        assertEquals(View.GONE, banner.getVisibility());
        flingPageUp(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ibSearch).getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySearchEngine.class.getName(), browser.getComponent().getClassName());
        String url = browser.getStringExtra("search_engine_url");
        assertTrue(url, url.startsWith("https://chat-ai.app.example/?q=best") && url.endsWith("laptops"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    // Job 36: fewer words than the server's minimum → no banner
    @Test
    public void shortQueryShowsNoChatAiBanner() throws Exception {
        serverParams().appInfo.getChatAiButton().queryMinSpaces = 3;
        ActivitySearchResult activity = search("cheap laptops");
        flingPageUp(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ibSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutChatAI).getVisibility());
    }

    // Job 36: the banner shows at most rf (server: 1) times per query, and goes on the Chat AI engine's own page
    @Test
    public void bannerShowsOncePerQueryAndGoesOnTheChatAiPage() throws Exception {
        serverParams();
        ActivitySearchResult activity = search("best cheap laptops");
        View banner = activity.findViewById(R.id.layoutChatAI);
        flingPageUp(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        fling(activity, 600, 1500); // back up the page: smart button back, banner gone
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibSearch).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        flingPageUp(activity);
        assertEquals(View.GONE, banner.getVisibility());

        ActivitySearchResult other = search("best cheap phones");
        flingPageUp(other);
        assertEquals(View.VISIBLE, other.findViewById(R.id.layoutChatAI).getVisibility());
        androidx.viewpager.widget.ViewPager header = other.findViewById(R.id.viewpagerHeader);
        header.setCurrentItem(header.getCurrentItem() + 4); // Google, Yandex, Bing, Yahoo, Chat AI
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://chat-ai.app.example/"));
        assertEquals(View.GONE, other.findViewById(R.id.layoutChatAI).getVisibility());
    }

    // Job 36: action_target "popup" opens the Chat AI engine in the bottom web dialog (&from=popup)
    @Test
    public void popupTargetOpensTheChatInADialog() throws Exception {
        serverParams().appInfo.getChatAiButton().actionTarget = "popup";
        ActivitySearchResult activity = search("best cheap laptops");
        flingPageUp(activity);
        activity.findViewById(R.id.layoutChatAI).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentWeb");
        String url = dialog.getArguments().getString("start_url");
        assertTrue(url, url.startsWith("https://chat-ai.app.example/") && url.contains("laptops") && url.endsWith("&from=popup"));
        assertEquals(1, dialog.getArguments().getInt("type"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    // Job 36: button type 1 shows the round Chat AI icon in place of the banner, once the smart button is gone
    @Test
    public void iconStyleShowsTheRoundIconInsteadOfTheBanner() throws Exception {
        serverParams().appInfo.getChatAiButton().type = 1;
        ActivitySearchResult activity = search("best cheap laptops");
        flingPageUp(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibChatAi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutChatAI).getVisibility());
    }

    // Job 38: hidden unless prefs show_debug_button; tap toasts the page's address; long-press shows the
    // server's params, Copy puts them on the clipboard
    @Test
    public void debugButtonToastsThePageAndShowsTheServerParamsToCopy() throws Exception {
        serverParams();
        assertEquals(View.GONE, search("cats").findViewById(R.id.ivShowUrl).getVisibility());
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("show_debug_button", true).commit();
        ActivitySearchResult activity = search("cats");
        View debug = activity.findViewById(R.id.ivShowUrl);
        assertEquals(View.VISIBLE, debug.getVisibility());

        debug.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page, page.contains("q=cats"));
        assertEquals(page, ShadowToast.getTextOfLatestToast());

        debug.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        assertTrue(shown, shown.contains("\"chat_ai_button\"") && shown.contains("\"query_min_spaces\":2"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
