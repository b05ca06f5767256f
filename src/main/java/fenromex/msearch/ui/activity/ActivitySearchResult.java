/*
 * Runs the search-results screen: text typed, suggested or passed in the launch intent is either
 * opened as an address in ActivitySearchEngine or turned into the current engine's search URL and
 * loaded into the embedded WebView. The engine comes from a header pager whose position is reduced
 * modulo the engine list size, and most methods here read the current engine that way. Listener
 * objects built in onCreate (the web and chrome clients, touch, focus, animation and callback
 * adapters) receive this activity and read or write its public fields, so flags such as
 * webGoBackPending, saveHistoryPending, suggestVisible and the page and touch state are shared
 * between them and the methods below. Around the results it manages the suggestion list, the smart
 * button and its Chat AI companion, a tutorial overlay, a reward coin, file-chooser replies and a
 * history entry saved on pause. onCreate must find the views and build the helpers before
 * super.onCreate and the calls that follow it.
 */
package fenromex.msearch.ui.activity;

import webutils.WebViewUtils;
import theme.WebViewTheme;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.DownloadHelper;
import data.PullRefreshListener;
import app.extensions.ResponseCallback;
import app.favicon.FaviconLoader;
import app.handlers.DownloadStartListener;
import app.handlers.MultiClickListener;
import app.handlers.NodeHrefHandler;
import app.handlers.PageChangeListener;
import app.handlers.ResultLongClickListener;
import app.handlers.SearchAnimationListener;
import app.handlers.SearchFocusListener;
import app.handlers.SearchResultRunnable;
import app.handlers.SearchResultWebClient;
import app.handlers.SearchTouchListener;
import app.handlers.SwipeTouchListener;
import app.handlers.AnimationStepListener;
import app.handlers.BackgroundTaskRunnable;
import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.history.SearchRepository;
import app.location.RecentItems;
import app.network.FullscreenCallback;
import app.network.FullscreenChromeClient;
import app.network.ImageRequest;
import app.suggest.SearchEnginePagerAdapter;
import app.touch.CallbackAdapter;
import app.search.SuggestHost;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import sync.SyncListener;
import sync.SyncManager;

import androidx.core.content.ContextCompat;

import events.GeolocationEvent;
import events.ImageSettingsEvent;
import events.PullToRefreshEvent;
import events.RenderModeEvent;
import events.RotationEvent;
import events.SmartButtonEvent;
import events.TextZoomEvent;
import events.ThemeChangedEvent;

import gesture.ViewPagerTouchListener;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.fragments.BrowserLongClickListener;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.WebDialogFragment;
import fenromex.msearch.ui.view.ObservableWebView;
import fenromex.msearch.ui.view.ViewPagerWithBlock;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.SearchServerClient;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.TrendCache;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;
import fenromex.msearch.util.helpers.WebViewHelper;
import fenromex.msearch.util.receivers.DownloadCompleteReceiver;

import retrofit2.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows search results in a WebView
 */

public class ActivitySearchResult extends ActivityWithSearch implements
        View.OnClickListener, SuggestHost, SyncListener, RecentItems, FullscreenCallback {


    // Defaults
    public static final int DEFAULT_INT = 0;



    /**
     * Application context, assigned at the very start of onCreate before any helper that reads it
     * is built; it is null before that.
     */
    public Context appContext;


    /**
     * Switches the WebView user agent between the stock string and the stock string plus the
     * configured suffix. A URL containing the checked host fragment gets the suffix once, and
     * isYandexSearch stops later loads from appending it again; when the suffix is empty, such
     * URLs change nothing. Any other URL, including null, restores the stock agent if the suffix
     * was on.
     */
    public static void applyYandexUserAgent(ActivitySearchResult activity, String url) {
        if (url != null && url.contains("yandex.")) {
            // Yandex pages get the configured user agent suffix
            if (!activity.isYandexSearch && !StringUtils.isEmpty(activity.uaSuffix)) {
                activity.isYandexSearch = true;
                activity.webView.getSettings().setUserAgentString(activity.userAgent + " " + activity.uaSuffix);
            }
            // A matching URL returns here whether or not the suffix was just applied, so it never
            // reaches the reset below.
            return;
        }
        // Leaving the matching host: the plain agent saved in onCreate goes back and the flag
        // clears, so the next matching URL adds the suffix again.
        if (activity.isYandexSearch) {
            activity.webView.getSettings().setUserAgentString(activity.userAgent);
            activity.isYandexSearch = false;
        }
    }

    /**
     * Recolours the WebView and error panel through WebViewTheme, then picks white or black text
     * and the dark or light menu background for the Chat AI banner from the current night-mode
     * setting. It runs at the end of onCreate and on every ThemeChangedEvent.
     */
    public final void applyTheme() {
        WebViewTheme.apply(webView, errorLayout, true);
        boolean isNightMode = AppSettings.getInstance(appContext).isNightModeActive(appContext);
        chatAiText.setTextColor(ContextCompat.getColor(this, isNightMode ? android.R.color.white : android.R.color.black));
        chatAiLayout.setBackgroundResource(isNightMode ?
                R.drawable.selector_background_menu_dark : R.drawable.selector_background_menu);
    }

    /**
     * The gray circle drawable is tinted with SRC_ATOP, which replaces the colour of its drawn
     * pixels but keeps its round shape, and then set as the smart button background.
     */
    public final void tintSmartButton(int color) {
        Drawable background = ContextCompat.getDrawable(appContext, R.drawable.selector_gray_circle);
        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        smartButton.setBackground(background);
    }

    // WebView

    public WebViewHelper webViewHelper;
    public ImageRequest imageRequest;

    // Views

    public ImageView homeButton;
    public SwipeRefreshLayout swipeRefresh;

    // Search

    public VisualHistory navigationStack;
    /**
     * Repository handed to DatabaseTask when saveVisualHistory writes a search-history row.
     */
    public SearchRepository historyDao;

    // Suggest state

    public boolean suggestLoading = false;
    /**
     * Boxed flag that search sets back to false whenever it loads an engine query.
     */
    public Boolean pendingSubmit = false;

    public String savedUrl = null;

    public boolean resumed = true;

    /**
     * Must be true for showSuggestList to swap the results frame for suggestions; submitting,
     * tapping the overlay or tapping the trend panel sets it false, so late suggestion replies
     * then fall back to the results frame.
     */
    public boolean suggestVisible = false;
    public boolean navigating = false;

    // State

    public String searchQuery;
    /**
     * Search URL template of the engine at the launch intent's page index, read once in onCreate.
     */
    public String searchUrl;
    public int scrollState = 0;

    // Providers

    public ReadingListManager readingListManager;
    /**
     * Assigned late in onCreate, after many listeners are attached; every keyboard show and hide
     * here goes through it.
     */
    public InputMethodManager inputMethodManager;

    // Services

    public Handler uiHandler;
    public DownloadHelper downloadHelper;

    /**
     * onCreate replaces this with the reading list manager's own items field, so both names refer
     * to the same list object.
     */
    public List suggestItems = new ArrayList();
    public StatsCounter statsCounter;
    /**
     * Set only on the first onCreate while with_tutorial_result is still true; the preference is
     * written false at the same time, so later launches leave this false.
     */
    public boolean tutorialPending = false;


    /**
     * Results frame: hidden only while showSuggestList shows suggestions, and made visible again
     * by showMainSearch, hideSuggest, the smart button tap and every non-blank search.
     */
    public ViewGroup searchFrame;

    /**
     * Connection error panel; a favicon tap or the retry button hides it before reloading.
     */
    public ViewGroup errorLayout;
    public ObservableWebView webView;
    /**
     * Tapping the favicon rebuilds the current engine's URL from the field text and loads it (see
     * onClick).
     */
    public ImageView favIcon;
    /**
     * Dim overlay behind the search field; while it is visible a due coin is held back, and
     * submitting or collapsing the field sets it GONE.
     */
    public View backgroundView;
    public ImageView stopButton;
    public ImageButton clearButton;
    public ProgressBar progressBar;
    public LinearProgressIndicator progressIndicator;

    /**
     * Registered in onCreate for the download-complete action and the app's own download-end
     * action, and unregistered in onDestroy.
     */
    public DownloadCompleteReceiver downloadReceiver;
    /**
     * Chrome client that owns the file-chooser callbacks answered in onActivityResult, the
     * fullscreen custom view closed by back and onRestart, and the picture-in-picture icon.
     */
    public FullscreenChromeClient chromeClient;

    /**
     * Stock user agent captured in onCreate before any suffix is added; applyYandexUserAgent
     * restores exactly this string.
     */
    public String userAgent = "";
    /**
     * Taken from AppInfo.ua_suffix in onCreate; without AppInfo it stays empty, and the suffix is
     * then never applied.
     */
    public String uaSuffix = "";
    /**
     * True while the WebView's agent carries the suffix; it is also written into the saved
     * instance state.
     */
    public boolean isYandexSearch = false;

    // Settings state
    public boolean pullToRefreshEnabled = false;
    /**
     * Either "text" or "voice"; it goes to the search analytics report, and "voice" makes search
     * pass a voice flag to buildSearchUrl.
     */
    public String inputMode = "text";
    /**
     * Lets saveVisualHistory store one entry: any call that gets past its early returns clears it,
     * so repeated pauses on the same results store the entry once.
     */
    public boolean saveHistoryPending = true;
    /**
     * Script text taken from AppInfo.ynd_clear_js in onCreate; stays empty without AppInfo.
     */
    public String clearJs = "";

    public FaviconLoader faviconLoader;
    /**
     * Whether the smart button is showing. Starts true, so the setSuggestVisible(false) call in
     * onCreate returns at once; setSuggestVisible only acts while it is false and hideBottomMenu
     * only while it is true.
     */
    public boolean bottomMenuVisible = true;
    /**
     * Read from the show_voice_search extra; when set, the smart button becomes a microphone that
     * starts voice search and is tinted with the trend's voice colour.
     */
    public boolean voiceSearchShown = false;
    public ImageView smartButton;
    /**
     * From pref_show_smart_button and later SmartButtonEvent; while false the button stays GONE
     * and both setSuggestVisible and hideBottomMenu return without acting.
     */
    public boolean smartEnabled = true;
    /**
     * Set when the smart button opens the keyboard; the next non-blank search reports
     * SmartButtonSearchQuery and clears it.
     */
    public boolean smartButtonPressed = false;
    /**
     * Kept by onPictureInPictureModeChanged; while true, onPause leaves the WebView running.
     */
    public boolean inPictureInPicture;

    /**
     * Set just before webView.goBack in onBackPressed and cleared before each loadUrl and reload
     * here, so an onPause in between skips saving history for the page being left.
     */
    public boolean webGoBackPending = false;

    /**
     * Its privateMode flag stops saveVisualHistory from storing anything.
     */
    public WebProfileManager profileManager;

    // Page state kept by SearchResultWebClient

    /** True between a page's finish and the next start. */
    public boolean pageFinished = false;
    /** Finishes since the last start. */
    public int loadCount = 0;
    /** The WebView's URL at the last finish. */
    public String currentUrl;
    /** Keeps the favicon hidden when a page finishes. */
    public boolean faviconHidden = false;
    /** A load error is shown: the WebView stays hidden until the flag clears. */
    public boolean errorShown = false;
    /** Clears the WebView's back list once, at the next finish. */
    public boolean clearHistoryPending = false;

    // Touch state kept by GestureHandler (mode 0)

    /**
     * Set by a touch on the results (not on the suggestions): from then on, links that leave the
     * results are handed to the browser instead of loading here.
     */
    public boolean navigationPending = false;
    /** Set by every touch down; the first link handed off after it opens, later ones are dropped. */
    public boolean externalLinkPending = false;
    /** While set, double taps count as handled. */
    public boolean doubleTapPending = false;

    // Engine pager state kept by PageChangeListener

    /** The first page selection is not reported as a swipe. */
    public boolean pageSelectedOnce = false;
    /** Set once an engine page has been selected. */
    public boolean engineSelected = false;

    // Gamification coin

    /** Set once the coin image has loaded (onCancel); the coin is never shown before. */
    public boolean coinEnabled = false;
    /** A coin is shown or due; a tap on it (onAction) clears it. */
    public boolean coinPending = false;


    /**
     * Marks webViewHelper as not ready and stamps lastTime, then for an image inside a link asks
     * the WebView for the link's target; the WebView answers later by sending the NodeHrefHandler
     * message. Every other hit type opens the given url in ActivitySearchEngine.
     */
    public final void handleWebNodeAction(int action, String url) {
        webViewHelper.ready = false;
        webViewHelper.lastTime = System.currentTimeMillis();
        if (action == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            Message message = new NodeHrefHandler(this, 0).obtainMessage();
            webView.requestFocusNodeHref(message);
        } else {
            openInSearchEngine(url);
        }
    }

    /**
     * Show the coin when enabled, otherwise hide it
     */
    @Override
    public final void onToggle(boolean newValue) {
        // Showing needs coinEnabled, which onCancel sets once the coin image has loaded;
        // coinPending is recorded before the overlay check, so a coin held back by the overlay
        // stays due.
        if (newValue) {
            if (coinEnabled) {
                coinPending = true;
                showCoinIfVisible(backgroundView);
            }
        } else {
            hideCoin();
        }
    }

    /**
     * The coin waits while the search overlay covers the results.
     */
    public final void showCoinIfVisible(View overlay) {
        // The coin is shown only while the given overlay is INVISIBLE or GONE; otherwise nothing
        // happens here.
        if (overlay.getVisibility() != View.VISIBLE) {
            showCoin();
        }
    }

    /**
     * The coin was tapped: it goes away.
     */
    @Override
    public final void onAction() {
        // Clearing coinPending first means a later visibility change does not bring the tapped
        // coin back.
        coinPending = false;
        hideCoin();
    }

    /**
     * The coin image has loaded, so the coin may be shown from now on.
     */
    @Override
    public final void onCancel() {
        coinEnabled = true;
    }

    /**
     * Closes this screen when the given text equals the short name of the engine on the current
     * pager page; an empty text or an unloaded engine list leaves it open.
     */
    @Override
    public final void add2(String query) {
        if (!StringUtils.isEmpty(query) && searchEngines != null
                && query.equals(((SearchEngine) searchEngines.get(searchPager.getCurrentItem() % searchEngines.size()))
                .getShortName())) {
            finish();
        }
    }

    /**
     * The suggestion's url is searched as it stands (translateUrl false, so no query replacement),
     * with query kept as the text recorded in history after a delay.
     */
    @Override
    public final void openSuggest(String url, String query) {
        search(url, false, HistoryAddMode.WithDelay, false, query);
    }

    /**
     * A submitted suggestion goes through the trend's query replacements (translateUrl true);
     * fromSubmit is false, so search rewrites the field with the resulting text.
     */
    @Override
    public final void onSuggestSubmitted(String query) {
        search(query, false, HistoryAddMode.WithDelay, true, null);
    }

    /**
     * When IntentHelper returns true, the bookmark url is searched here without a history entry;
     * when it returns false, only the keyboard is dismissed and the results frame shown. The close
     * argument is not read.
     */
    @Override
    public final void openBookmark(Bookmark bookmark, boolean close) {
        if (IntentHelper.openNativeAppForBookmark(this, bookmark)) {
            search(bookmark.getUrl(), false, HistoryAddMode.No, false, null);
        } else {
            hideSuggest();
        }
    }

    /**
     * The promo can only be pushed once the bookmark adapter exists; before that the update is
     * dropped.
     */
    @Override
    public final void onPromoUpdated() {
        if (bookmarkAdapter != null) {
            refreshPromo();
        }
    }

    /**
     * Shows the smart button: it returns when the button is already shown or disabled, otherwise
     * marks it shown and makes it visible. Only a call with fromMenu plays the slide-up animation
     * and, when the Chat AI icon is the primary form, hides that icon without animation, since
     * showChatAiButton only shows the icon while the smart button is GONE.
     */
    @Override
    public final void setSuggestVisible(boolean fromMenu) {
        if (bottomMenuVisible || !smartEnabled) {
            return;
        }
        bottomMenuVisible = true;
        smartButton.setVisibility(View.VISIBLE);
        if (!fromMenu) {
            return;
        }
        smartButton.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.bottom_menu_down_up));
        if (chatAiIsPrimary) {
            hideChatAiButton(false);
        }
    }

    /**
     * Supplies one search entry titled with the current engine's short name and holding the raw
     * field text; before engines load the list is empty.
     */
    @Override
    public final ArrayList getItems() {
        ArrayList items = new ArrayList();
        if (searchEngines != null) {
            VisualHistoryItem item = new VisualHistoryItem();
            item.title = getString(R.string.VHVSearchResultTitle,
                    ((SearchEngine) searchEngines.get(searchPager.getCurrentItem() % searchEngines.size())).getShortName());
            item.url = searchInput.getText().toString();
            item.isSearch = true;
            items.add(item);
        }
        return items;
    }


    /**
     * Pushes the current bookmarks and the trend's promo (none without a cached trend) into the
     * adapter, then clears the manager's changed flag so the change counts as consumed.
     */
    public final void refreshPromo() {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance(appContext);
        bookmarkAdapter.setBookmarks(bookmarkManager.getBookmarks(appContext));
        bookmarkAdapter.setPromo(trendCache.getTrend(appContext) == null ? null
                : trendCache.getTrend(appContext).getPromo());
        bookmarkManager.changed = false;
    }

    /**
     * Dismiss the keyboard and show the search frame
     */
    @Override
    public final void hideSuggest() {
        // Keyboard and focus go first; the suggestion list's own visibility is left untouched.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchInput.clearFocus();
        searchFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Pull-to-refresh is enabled only when the setting is on and the URL does not contain the
     * translation host; null counts as an empty URL. For example, setting on with a translate page
     * gives disabled, setting on with any other page gives enabled, setting off always gives
     * disabled.
     */
    public final void updatePullToRefresh(String url) {
        if (url == null) {
            url = "";
        }
        if (pullToRefreshEnabled) {
            if (url.contains("translate.yandex.ru")) {
                swipeRefresh.setEnabled(false);
            } else {
                swipeRefresh.setEnabled(true);
            }
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * With voice search shown, the smart button is tinted with the trend's voice_color prefixed by
     * "#", so a six-digit hex value becomes #RRGGBB. A missing trend or colour, or a value
     * Color.parseColor rejects, falls back to the theme accent, as does the non-voice case.
     */
    public final void updateVoiceColor() {
        if (voiceSearchShown) {
            Trend trend = trendCache.getTrend(getApplicationContext());
            if (trend == null || StringUtils.isEmpty(trend.getVoice_color())) {
                tintSmartButton(theme.getAccentColor());
                return;
            }
            // Color.parseColor throws IllegalArgumentException on an unknown format; the catch
            // lets control fall through to the accent tint below.
            try {
                tintSmartButton(Color.parseColor("#" + trend.getVoice_color()));
                return;
            } catch (Exception ignored) {
            }
        }
        tintSmartButton(theme.getAccentColor());
    }

    /**
     * Only when show_debug_button is set does the debug view become visible and get its click and
     * long-click listeners; since this runs from onCreate and every onRestart, turning the
     * preference on takes effect on returning to the screen.
     */
    public final void showDebugButton() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (prefs.getBoolean("show_debug_button", false)) {
            View debugButton = findViewById(R.id.ivShowUrl);
            debugButton.setVisibility(View.VISIBLE);
            debugButton.setOnClickListener(new MultiClickListener(this, 0));
            debugButton.setOnLongClickListener(new ResultLongClickListener(this, 0));
        }
    }

    /**
     * pref_browser_show_image set to true blocks network images and turns off automatic image
     * loading; false allows both. Runs in onCreate and on every ImageSettingsEvent.
     */
    public final void applyImageSettings() {
        if (webView != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            webView.getSettings().setBlockNetworkImage(
                    prefs.getBoolean("pref_browser_show_image", false));
            webView.getSettings().setLoadsImagesAutomatically(
                    !prefs.getBoolean("pref_browser_show_image", false));
        }
    }

    /**
     * Coming back to the screen closes any fullscreen custom view left open, gives focus back to
     * the WebView and checks the debug button preference again.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        chromeClient.onHideCustomView();
        if (!webView.hasFocus()) {
            webView.requestFocus();
        }
        showDebugButton();
    }

    /**
     * Read current engine name from pager
     */
    public final String currentEngineName() {
        // The pager holds many copies of the engine list (onActivityResult jumps to
        // size*10+index), so the position is reduced modulo the size; with 5 engines, position 52
        // gives engine 2. An empty list would throw ArithmeticException.
        return ((SearchEngine) searchEngines.get(searchPager.getCurrentItem() % searchEngines.size())).getShortName();
    }

    /**
     * Show the suggestions, or return to the main search frame
     */
    @Override
    public final void showSuggestList(List items) {
        // Suggestions replace the results only with at least one item, non-empty field text and
        // suggestVisible set; any missing condition puts the results frame back.
        if (items.size() > 0 && searchInput.getText().length() > 0 && suggestVisible) {
            searchFrame.setVisibility(View.GONE);
            suggestList.setVisibility(View.VISIBLE);
            suggestAdapter.setItems(items);
        } else {
            showMainSearch();
        }
    }

    /**
     * Return to the main search frame
     */
    public final void showMainSearch() {
        // Undoes the swap made by showSuggestList; back uses it to close an open suggestion list.
        suggestList.setVisibility(View.GONE);
        searchFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the smart button (bottom menu) with optional animation
     */
    public final void hideBottomMenu(boolean animate) {
        // The animated path plays the slide-down and gives the end of the animation to
        // SearchAnimationListener kind 0, changing no visibility here. The immediate path marks
        // Chat AI ready, removes the button and tries the Chat AI button for smartLinkEngine at
        // scroll 0.
        if (!bottomMenuVisible || !smartEnabled) {
            return;
        }
        bottomMenuVisible = false;
        if (animate) {
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_up_down);
            smartButton.startAnimation(anim);
            anim.setAnimationListener(new SearchAnimationListener(this, 0));
        } else {
            // showChatAiButton returns early until this is set.
            chatAiReady = true;
            smartButton.setVisibility(View.GONE);
            showChatAiButton(smartLinkEngine, 0.0F, false);
        }
    }

    /**
     * Dismiss keyboard and hide the background overlay, keeping the search bar visible
     */
    public final void collapseSearchField() {
        // An emptied field gets the last searched query back before it collapses.
        if (searchInput.getText().length() == 0) {
            searchInput.setText(searchQuery);
        }
        if (searchInput.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.clearFocus();
        }
        // Only the overlay is hidden; the results frame and suggestion list keep their state.
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Closes the trend panel under the field (BackgroundTaskRunnable kind 4), after a fade-out
     * when animate is set.
     */
    public final void scheduleSuggestHide(boolean animate) {
        // The same runnable runs either after the fade-out's duration, so the panel stays in place
        // while it fades, or on the next message-queue turn without animation.
        Runnable hide = new BackgroundTaskRunnable(this, 4);
        if (animate) {
            Animation fadeOut = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
            trendLayout.startAnimation(fadeOut);
            trendLayout.postDelayed(hide, fadeOut.getDuration());
        } else {
            trendLayout.post(hide);
        }
    }

    /**
     * Typed or suggested text goes through the cached trend's query replacements, so a rule can
     * turn it into the address it stands for. Without a trend the text stays as it is.
     */
    public final String resolveQuery(String query) {
        Trend trend = trendCache.getTrend(appContext);
        return trend == null ? query
                : ActivityWithSuggest.applyQueryReplace(trend, query, trend.getQuaryReplace(), false);
    }

    /**
     * Submit the current search input text
     */
    public final void submitSearch() {
        // Closes the trend panel and overlay and clears suggestVisible before searching, so
        // suggestions that arrive later cannot cover the results; fromSubmit true keeps the field
        // text and, for an address, stores it as searchQuery.
        scheduleSuggestHide(false);
        backgroundView.setVisibility(View.GONE);
        suggestVisible = false;
        search(searchInput.getText().toString(), true, HistoryAddMode.Add, true, null);
    }

    /**
     * Single click handler for every view wired to this activity in onCreate, branched on the view
     * id.
     */
    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        // Home reports the tap, opens main page 3 and then still submits the current field text.
        if (viewId == R.id.imgBtnHome) {
            ActivityAnalitics.reportTopPanelClick("search", "home");
            IntentHelper.openMainActivityPage(this, 3);
            submitSearch();
        } else if (viewId == R.id.btnSearch) {
            submitSearch();
        } else if (viewId == R.id.btnClearSearch) {
            searchInput.setText("");
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput, 0);
        } else if (viewId == R.id.ivBackground) {
            // A tap on the overlay only clears suggestVisible; the overlay itself stays until
            // another path hides it.
            suggestVisible = false;
        } else if (viewId == R.id.trendLayout) {
            suggestVisible = false;
            collapseSearchField();
        } else if (viewId == R.id.imgViewFavIcon) {
            // Rebuilds the current engine's search URL from the field text and loads it; if
            // building throws, the current page is reloaded instead. webGoBackPending is cleared
            // on both paths so the next pause saves history again.
            errorLayout.setVisibility(View.GONE);
            try {
                String redirectUrl = StringUtils.buildSearchUrl(getApplicationContext(),
                        (SearchEngine) searchEngines.get(searchPager.getCurrentItem() % searchEngines.size()),
                        searchInput.getText().toString(), false);
                webGoBackPending = false;
                webView.loadUrl(redirectUrl);
            } catch (Exception ex) {
                webGoBackPending = false;
                webView.reload();
            }
        } else if (viewId == R.id.imgBtnStopLoad) {
            webView.stopLoading();
        } else if (viewId == R.id.ivRetry) {
            errorLayout.setVisibility(View.GONE);
            webView.reload();
        } else if (viewId == R.id.ivWidgets) {
            IntentHelper.openMainActivityPage(this, 2);
        } else if (viewId == R.id.ibSearch) {
            // In voice mode the smart button starts voice search and switches inputMode to voice;
            // otherwise it focuses an emptied field, opens the keyboard and shows the results
            // frame with suggestions hidden, and marks smartButtonPressed for the next search.
            if (voiceSearchShown) {
                ActivityAnalitics.reportVoiceSearch("results");
                inputMode = "voice";
                startVoiceSearch();
            } else {
                smartButtonPressed = true;
                searchInput.requestFocus();
                inputMethodManager.showSoftInput(searchInput, 0);
                searchInput.setText("");
                suggestList.setVisibility(View.GONE);
                searchFrame.setVisibility(View.VISIBLE);
                AppMetrica.reportEvent("SmartButtonClick");
            }
        } else if (viewId == R.id.btnClear) {
            // The tutorial's own button closes it at once and records tutorialDismissed.
            closeTutorial("OK", false);
            tutorialDismissed = true;
        } else if (viewId == R.id.layoutChatAI || viewId == R.id.ibChatAi) {
            AppMetrica.reportEvent("ChatAIButtonTap");
            // Without a Chat AI engine found in onCreate the tap does nothing at all.
            if (chatAiEngine != null) {
                String aiUrl = StringUtils.buildSearchUrl(getApplicationContext(),
                        chatAiEngine, searchInput.getText().toString(), false);
                AppInfo appInfo = appParams.appInfo;
                // Only the "popup" target opens the dialog; anything else opens the engine screen
                if (appInfo == null || appInfo.getChatAiButton() == null
                        || !"popup".equals(appParams.appInfo.getChatAiButton().actionTarget)) {
                    openInSearchEngine(aiUrl);
                } else {
                    // The popup is placed below the WebView: its measured height plus 16 dp in
                    // pixels, so a 1800 px WebView at density 3 gives 1848; the URL gets
                    // from=popup appended.
                    int offsetY = webView.getMeasuredHeight()
                            + AppUtils.dpToPx(16.0F, getApplicationContext());
                    WebDialogFragment.show(this, aiUrl + "&from=popup", null, offsetY, 1);
                }
                // The button or banner is hidden with animation after either target opens.
                hideChatAiButton(true);
            }
        }
    }

    /**
     * Stores the WebView's original URL under save_search_string and the suffix flag under
     * is_yandex_search.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("save_search_string", webView.getOriginalUrl());
        outState.putBoolean("is_yandex_search", isYandexSearch);
    }

    /**
     * Answers three requests: 432 and 543 are file-chooser replies for the WebView, 56 is an entry
     * picked from history.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 432 the callback gets an array: on RESULT_OK the returned data string as one URI, or
        // photoUri when no data came back; any other result sends null. The callback is cleared
        // after answering, as each chooser callback takes one value.
        if (requestCode == 432) {
            if (chromeClient != null && chromeClient.filePathCallback != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getDataString() != null) {
                        results = new Uri[] { Uri.parse(data.getDataString()) };
                    } else if (photoUri != null) {
                        results = new Uri[] { photoUri };
                    }
                }
                chromeClient.filePathCallback.onReceiveValue(results);
                chromeClient.filePathCallback = null;
            }
        } else if (requestCode == 543) {
            // 543 serves the single-URI upload callback the same way, using data.getData() and
            // photoUri, and is likewise cleared after one reply.
            if (chromeClient != null && chromeClient.uploadMessage != null) {
                Uri fileUri = null;
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        fileUri = data.getData();
                    } else if (photoUri != null) {
                        fileUri = photoUri;
                    }
                }
                chromeClient.uploadMessage.onReceiveValue(fileUri);
                chromeClient.uploadMessage = null;
            }
        } else if (requestCode == 56 && resultCode == RESULT_OK
                && data != null && data.getExtras() != null) {
            // A picked entry without a url is ignored.
            VisualHistoryItem historyItem = (VisualHistoryItem) data.getExtras().getParcelable("searchInfo");
            if (historyItem == null || StringUtils.isEmpty(historyItem.url)) {
                return;
            }
            String query = historyItem.url;
            // Same engine: the query is searched only if it differs from the field, so picking the
            // shown search reloads nothing. Other engine: its index is found by short name (0 when
            // absent or unnamed), the field gets the query, and the pager jumps to size*10+index;
            // with 4 engines and index 2 that is position 42, which selects index 2 modulo 4. No
            // search starts in this method on that path.
            int targetIndex = 0;
            String engineName = historyItem.engine;
            if (((SearchEngine) searchEngines.get(searchPager.getCurrentItem() % searchEngines.size()))
                    .getShortName().equals(engineName)) {
                if (!query.equals(searchInput.getText().toString())) {
                    searchInput.setText(query);
                    submitSearch();
                }
            } else {
                if (!StringUtils.isEmpty(historyItem.engine)) {
                    int i = 0;
                    for (Object engineItem : searchEngines) {
                        SearchEngine engine = (SearchEngine) engineItem;
                        if (historyItem.engine.equals(engine.getShortName())) {
                            targetIndex = i;
                            break;
                        }
                        i++;
                    }
                }
                searchInput.setText(query);
                searchPager.setCurrentItem(searchEngines.size() * 10 + targetIndex);
            }
        }
    }

    /**
     * Back closes the first open layer in this order: fullscreen video, suggestion list, WebView
     * history, tutorial; only when none applies does the activity drop its visual-history callback
     * and leave.
     */
    @Override
    public final void onBackPressed() {
        if (chromeClient != null && chromeClient.isCustomViewShown) {
            chromeClient.onHideCustomView();
        } else if (suggestList.getVisibility() == View.VISIBLE) {
            showMainSearch();
        } else if (webView.canGoBack()) {
            // Set before goBack so an onPause before the next load skips saveVisualHistory.
            webGoBackPending = true;
            webView.goBack();
        } else if (tutorialView.getVisibility() == View.VISIBLE) {
            closeTutorial("Back", false);
        } else {
            navigationStack.callbacks.remove(this);
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen in a fixed order: singletons and preferences, download receivers, views
     * and listeners, the engine list and launch extras, the pager, the WebView clients, then
     * super.onCreate, after which the voice tint, tutorial flag, smart button state, theme and
     * scroll callback are applied to views already found.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        preCreate();
        appContext = getApplicationContext();
        setContentView(R.layout.activity_search_result);
        statsCounter = StatsCounter.getInstance(appContext);
        uiHandler = new Handler(Looper.getMainLooper());
        trendCache = TrendCache.getInstance(getApplicationContext());
        navigationStack = VisualHistory.getInstance(getApplicationContext());
        // Registered here and removed again in onBackPressed and onDestroy.
        navigationStack.callbacks.add(this);
        historyDao = SearchRepository.getInstance(getApplicationContext());
        profileManager = WebProfileManager.getInstance(appContext);
        // A non-null bundle means the activity is being recreated; only then is the auto-rotate
        // orientation set.
        if (savedInstanceState != null) {
            AppUtils.setAutoRotateOrientation(this);
        }


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        smartEnabled = prefs.getBoolean("pref_show_smart_button", true);
        boolean videoRotationEnabled = prefs.getBoolean("pref_auto_rotate_video_full", true);
        AppInfo appInfo = appParams.appInfo;
        // Without AppInfo both values stay empty, so no agent suffix and no clear script.
        if (appInfo != null) {
            uaSuffix = appInfo.ua_suffix;
            clearJs = appInfo.ynd_clear_js;
        }
        SyncManager syncManager = SyncManager.getInstance(appContext);
        ((ArrayList) syncManager.listeners).add(this);
        imageRequest = ImageRequest.getInstance(getApplicationContext());
        downloadReceiver = new DownloadCompleteReceiver(getSupportFragmentManager());
        IntentFilter downloadFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // On API 26 and above the overload with a flags argument is used, and a failure is printed
        // rather than stopping onCreate; older versions use the two-argument form. The same
        // receiver object serves both actions.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                registerReceiver(downloadReceiver, downloadFilter, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registerReceiver(downloadReceiver, downloadFilter);
        }
        IntentFilter downloadFilter2 = new IntentFilter("org.fenromex.DOWNLOAD_END");
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                registerReceiver(downloadReceiver, downloadFilter2, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registerReceiver(downloadReceiver, downloadFilter2);
        }
        getWindow().setSoftInputMode(2);

        smartButton = (ImageView) findViewById(R.id.ibSearch);
        chatAiButton = (ImageView) findViewById(R.id.ibChatAi);
        chatAiLayout = (ViewGroup) findViewById(R.id.layoutChatAI);
        chatAiText = (TextView) findViewById(R.id.tvChatAi);
        // SearchResultRunnable kind 0 runs on the smart button half a second later, once the
        // layout has had time to settle.
        smartButton.postDelayed(new SearchResultRunnable(this, 0), 500L);
        smartButton.setOnClickListener(this);
        chatAiButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.etSearch);
        clearButton = (ImageButton) findViewById(R.id.btnClearSearch);
        searchButton = (Button) findViewById(R.id.btnSearch);
        progressBar = (ProgressBar) findViewById(R.id.progressBarIcon);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.light_gray_alpha_pb), PorterDuff.Mode.MULTIPLY);
        favIcon = (ImageView) findViewById(R.id.imgViewFavIcon);
        upDivider = findViewById(R.id.upDivider);
        findViewById(R.id.panelDivider);
        engineList = (ListView) findViewById(R.id.lvEngines);
        mainSearchLayout = (ViewGroup) findViewById(R.id.linLayoutMainSearch);
        titleLayout = (ViewGroup) findViewById(R.id.relLayoutTitle);
        searchFrame = (ViewGroup) findViewById(R.id.frameLayoutSearch);
        errorLayout = (ViewGroup) findViewById(R.id.layoutWithErrorConnection);
        ImageView retryButton = (ImageView) searchFrame.findViewById(R.id.ivRetry);
        retryButton.setOnClickListener(this);
        progressIndicator = (LinearProgressIndicator) findViewById(R.id.pbSiteLoad);
        suggestList = (RecyclerView) findViewById(R.id.lvSuggest);
        // The suggestion list is set up right after it is found, before anything can deliver
        // suggestions to it.
        setupSuggestList();
        backgroundView = findViewById(R.id.ivBackground);
        stopButton = (ImageView) findViewById(R.id.imgBtnStopLoad);
        stopButton.setOnClickListener(this);
        webView = (ObservableWebView) findViewById(R.id.webView);
        WebProfileManager wpMgr = WebProfileManager.getInstance(appContext);
        wpMgr.applyIncognitoProfile(webView);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Read before applyYandexUserAgent can touch the settings, so it is the unsuffixed agent.
        userAgent = webView.getSettings().getUserAgentString();
        findViewById(R.id.imgBtnHome).setOnClickListener(this);
        webView.setOnTouchListener(new SwipeTouchListener(this, this));
        WebViewUtils.setupWebView(webView);
        webView.requestFocus(View.FOCUS_DOWN);
        searchFrame.setOnTouchListener(new ViewPagerTouchListener(this));
        // The reading list manager is stored and its items list shared in one statement; onPause
        // saves that manager's items.
        suggestItems = (readingListManager = ReadingListManager.getInstance(getApplicationContext())).items;
        trendLayout = findViewById(R.id.trendLayout);
        trendLayout.setOnClickListener(this);
        setupViews();
        coinView = (ImageView) findViewById(R.id.ivSmartCoinButton);
        coinView.setClickable(true);
        // The coin stays hidden until the image load reports back through onCancel, which sets
        // coinEnabled.
        ActivityWithSuggest.loadCoinImage(this, this, coinView);
        webViewHelper = new WebViewHelper(this, webView);
        webViewHelper.configureWebSettings(webView.getSettings(), true);
        applyImageSettings();
        backgroundView.setOnTouchListener(new SearchTouchListener(this, 1));
        backgroundView.setOnClickListener(this);
        tutorialView = findViewById(R.id.layoutAnimResultTutorial);
        likeView = findViewById(R.id.ivLike);
        handsView = findViewById(R.id.ivHands);
        tutorialButton = findViewById(R.id.btnClear);
        tutorialButton.setOnClickListener(this);
        ImageView widgetsButton = (ImageView) findViewById(R.id.ivWidgets);
        widgetsButton.setOnClickListener(this);
        if (NewMainActivity.sFirstRunChecked) {
            widgetsButton.setPadding(0, 0,
                    AppUtils.dpToPixels(getApplicationContext(), 8), 0);
            widgetsButton.setImageResource(R.drawable.ic_header_shortcut_active);
        }
        faviconLoader = FaviconLoader.getInstance(this);
        favIcon.setOnClickListener(this);
        // loadEngines must fill searchEngines before the launch page index is reduced modulo its
        // size; an empty list would throw ArithmeticException here.
        loadEngines();
        Intent launchIntent = getIntent();
        searchQuery = launchIntent.getStringExtra("search_term");
        int initialEngine = getIntent().getIntExtra("search_current_page", 0);
        searchUrl = ((SearchEngine) searchEngines.get(initialEngine % searchEngines.size())).getSearchUrl();
        // force is needed because searchQuery was just set to the same term, and loadSuggestions
        // skips a query equal to searchQuery otherwise.
        loadSuggestions(searchQuery, true);
        chatAiMinSpaces = appParams.appInfo == null || appParams.appInfo.getChatAiButton() == null
                ? 0 : appParams.appInfo.getChatAiButton().queryMinSpaces;
        chatAiOffset = appParams.appInfo == null || appParams.appInfo.getChatAiButton() == null
                ? 0 : appParams.appInfo.getChatAiButton().offset;
        chatAiIsPrimary = appParams.appInfo != null && appParams.appInfo.getChatAiButton() != null
                && 1 == appParams.appInfo.getChatAiButton().type;
        chatAiRf = appParams.appInfo == null || appParams.appInfo.getChatAiButton() == null
                ? 0 : appParams.appInfo.getChatAiButton().rf;
        SearchEngine aiEngine = null;
        // The Chat AI engine is looked up case-insensitively by short name in the manager's full
        // list; showChatAiButton later compares names case-sensitively.
        for (Object engineItem : SearchEngineManager.getInstance(appContext).getEngines()) {
            SearchEngine candidate = (SearchEngine) engineItem;
            if ("Chat AI".equalsIgnoreCase(candidate.getShortName())) {
                aiEngine = candidate;
                break;
            }
        }
        chatAiEngine = aiEngine;
        chatAiLayout.setOnClickListener(this);
        // Voice mode is decided once from the launch extra: padding, microphone icon and inputMode
        // voice, or the plain search icon.
        voiceSearchShown = launchIntent.getBooleanExtra("show_voice_search", false);
        if (voiceSearchShown) {
            int padding = appContext.getResources().getDimensionPixelOffset(R.dimen.common_8dp);
            smartButton.setPadding(padding, padding, padding, padding);
            smartButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            smartButton.setImageResource(R.drawable.ic_microphone_white_36dp);
            inputMode = "voice";
        } else {
            smartButton.setImageResource(R.drawable.center_search_btn);
        }
        searchInput.setText(searchQuery);
        searchInput.post(new SearchResultRunnable(this, 1));
        searchPager = (ViewPagerWithBlock) findViewById(R.id.viewpagerHeader);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The page listener is added before the adapter and the first setCurrentItem, so an
        // initial selection, when dispatched, reaches it; pageSelectedOnce keeps that one from
        // counting as a swipe.
        pageCallback = new PageChangeListener(this, savedInstanceState);
        searchPager.addOnPageChangeListener(pageCallback);
        pagerAdapter = new SearchEnginePagerAdapter(getSupportFragmentManager(), searchEngines);
        searchPager.setAdapter(pagerAdapter);
        searchPager.setCurrentItem(initialEngine);
        webView.setLongClickable(false);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        homeButton = (ImageView) findViewById(R.id.imgBtnHome);
        homeButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new PullRefreshListener(swipeRefresh, this, webView, 13));
        pullToRefreshEnabled = prefs.getBoolean("pref_pull_to_refresh", false);
        if (pullToRefreshEnabled) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this, 3));
        searchInput.setOnTouchListener(new SearchTouchListener(this, 1));
        downloadHelper = new DownloadHelper(this, getSupportFragmentManager());
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setWebViewClient(new SearchResultWebClient(this));
        chromeClient = new FullscreenChromeClient(this, (ViewGroup) findViewById(R.id.mainLayout),
                (ViewGroup) findViewById(R.id.linBrowser), progressIndicator, webView, videoRotationEnabled);
        webView.setWebChromeClient(chromeClient);
        // The base class create runs only after all fields it may reach have been assigned above.
        super.onCreate(savedInstanceState);
        updateVoiceColor();
        BrowserLongClickListener longClickWrapper = new BrowserLongClickListener(webViewHelper, 1);
        webViewHelper.webView.setOnLongClickListener(longClickWrapper);
        // commit writes synchronously, so a crash before the tutorial finishes still does not show
        // it again.
        if (prefs.getBoolean("with_tutorial_result", true)) {
            prefs.edit().putBoolean("with_tutorial_result", false).commit();
            tutorialPending = true;
        }
        // Enabled: setSuggestVisible(false) returns at once because bottomMenuVisible starts true.
        // Disabled: the button is hidden and marked not visible.
        if (smartEnabled) {
            setSuggestVisible(false);
        } else {
            bottomMenuVisible = false;
            smartButton.setVisibility(View.GONE);
        }
        applyTheme();
        // CallbackAdapter kind 8 receives the WebView's scroll changes.
        webView.scrollListener = new CallbackAdapter(this, 8);
        showDebugButton();
    }

    // --- Lifecycle ---

    @Override
    public final void onPause() {
        // The reading list is saved on every pause, even without a WebView.
        super.onPause();
        readingListManager.saveItems();
        if (webView != null) {
            // In picture-in-picture the WebView keeps playing, so it is not paused.
            if (!inPictureInPicture) {
                webView.onPause();
            }
            // History is skipped while a back navigation is pending, so the page being left is not
            // stored.
            if (!webGoBackPending) {
                saveVisualHistory();
            }
        }
    }

    /**
     * Leaving picture-in-picture puts the normal icon back on the chrome client's button.
     */
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        inPictureInPicture = isInPictureInPictureMode;
        if (!isInPictureInPictureMode && chromeClient != null && chromeClient.pipIcon != null) {
            chromeClient.pipIcon.setImageResource(R.drawable.ic_picture_in_picture_right_white);
        }
    }

    /**
     * After a return from background with the field unfocused and the smart button hidden, the
     * button slides back in; setSuggestVisible does nothing if bottomMenuVisible is already true.
     */
    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        webView.onResume();
        if (((SearchApp) getApplication()).isReturnFromBackground() && !searchInput.hasFocus()
                && smartButton.getVisibility() != View.VISIBLE) {
            setSuggestVisible(true);
        }
    }

    /**
     * Save the search to the visual history and the search history
     */
    public final void saveVisualHistory() {
        // Nothing is stored while the visual history is disabled or private mode is on.
        if (webView == null || !navigationStack.enabled || profileManager.privateMode) {
            return;
        }

        String engineName = "";
        String title = "";
        try {
            List engines = searchEngines;
            engineName = ((SearchEngine) engines.get(searchPager.getCurrentItem() % engines.size())).getShortName();
        } catch (Exception ignored) {
        }
        try {
            title = getString(R.string.VHVSearchResultTitle, engineName);
        } catch (Exception ignored) {
        }
        // The engine name and title are read inside try blocks, so an unready pager or empty list
        // leaves the name empty and returns here without clearing saveHistoryPending.
        if (StringUtils.isEmpty(engineName)) {
            return;
        }
        // One visual-history item with a thumbnail is saved per pending flag, keyed by the current
        // time and holding the raw field text.
        if (saveHistoryPending) {
            VisualHistoryItem item = new VisualHistoryItem();
            item.id = System.currentTimeMillis();
            String query = searchInput.getText().toString();
            item.url = query;
            item.title = title;
            item.engine = engineName;
            item.isSearch = true;
            BrowserPageFragment.saveHistoryWithThumbnail(appContext, webView, item, favIcon, false);
            // Only queries that isAllowedUrl rejects also go to the search history, and only with
            // non-empty search text and title.
            if (!HelperDispatcher.getInstance(appContext).isAllowedUrl(query)) {
                SearchRepository repo = historyDao;
                HistoryItem historyItem = new HistoryItem(
                        query, title, "", System.currentTimeMillis(), engineName, query, "");
                // The record is written on a background thread
                if (!StringUtils.isEmpty(historyItem.search) && !StringUtils.isEmpty(historyItem.title)) {
                    new Thread(new DatabaseTask(repo, historyItem, 0)).start();
                }
            }
        }
        // Cleared whether or not an entry was written, so later pauses store nothing until
        // something sets the flag again.
        saveHistoryPending = false;
    }

    @Override
    public final void onStop() {
        // ToastHelper is told about the stop before the base class handles it.
        ToastHelper.onStopped(getApplicationContext());
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Teardown mirrors onCreate: callback lists, pager listeners, receiver, WebView, sync
        // listener and pending runnable are all released before the base class.
        navigationStack.callbacks.remove(this);
        searchPager.clearOnPageChangeListeners();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as after a failed registration in onCreate; the catch keeps teardown
            // going.
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (webView != null) {
            // The WebView is handed to ToastHelper.destroyWebView and then detached from the
            // search frame.
            ToastHelper.destroyWebView(getApplicationContext(), webView);
            ((ViewGroup) findViewById(R.id.frameLayoutSearch)).removeView(webView);
        }
        SyncManager syncManager = SyncManager.getInstance(getApplicationContext());
        ((ArrayList) syncManager.listeners).remove(this);
        // Cancels a runnable still queued on the UI handler so it cannot run against the destroyed
        // screen.
        if (uiHandler != null && pendingRunnable != null) {
            uiHandler.removeCallbacks(pendingRunnable);
        }
        super.onDestroy();
    }

    /**
     * Runnable that onDestroy removes from uiHandler; null means nothing is queued.
     */
    public Runnable pendingRunnable;

    /**
     * Same branching as in onCreate: enabling calls setSuggestVisible(false), which shows the
     * button only if it is currently marked hidden; disabling hides it and marks it not visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmartButtonEvent event) {
        smartEnabled = event.enabled;
        if (smartEnabled) {
            setSuggestVisible(false);
        } else {
            bottomMenuVisible = false;
            smartButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageSettingsEvent event) {
        applyImageSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RotationEvent event) {
        if (chromeClient != null) {
            chromeClient.allowRotation = event.allowRotation;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        applyTheme();
    }

    /**
     * Adds the event's delta to the current text zoom percentage; 100 with a delta of 10 gives
     * 110. No bounds are applied here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextZoomEvent event) {
        if (webView != null && webViewHelper != null) {
            webView.getSettings().setTextZoom(
                    event.delta + webView.getSettings().getTextZoom());
        }
    }

    /**
     * An enabled event maps to render mode 1, a disabled one to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RenderModeEvent event) {
        WebViewUtils.setRenderMode(webView, event.enabled ? 1 : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeolocationEvent event) {
        if (webView != null) {
            webView.getSettings().setGeolocationEnabled(event.enabled);
        }
    }

    /**
     * The preference is read again rather than taken from the event, then applied to the current
     * URL so the translation-host rule still holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PullToRefreshEvent event) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        pullToRefreshEnabled = prefs.getBoolean("pref_pull_to_refresh", false);
        if (webView != null) {
            updatePullToRefresh(webView.getUrl());
        }
    }


    /**
     * Submit a query to the current search engine and log analytics
     */
    public final void search(String query, boolean fromSubmit, HistoryAddMode historyMode,
                        boolean translateUrl, String displayText) {
        // A blank query (empty or whitespace only) restores the last searchQuery into the field
        // and dismisses the keyboard without loading anything; showMainSearch still runs at the
        // end.
        if (query.length() == 0 || StringUtils.isBlank(query)) {
            searchInput.setText(searchQuery);
            searchInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } else {
            // A different query resets the Chat AI show counter, so chatAiRf caps shows per query.
            if (!query.equals(searchQuery)) {
                chatAiShownCount = 0;
            }
            SearchEngine engine = (SearchEngine) searchEngines.get(searchPager.getCurrentItem() % searchEngines.size());
            String engineName = engine.getShortName();
            ActivityAnalitics.reportSearchRequest(appContext, engineName, query, inputMode);
            loadSuggestions(query, false);
            if (smartButtonPressed) {
                AppMetrica.reportEvent("SmartButtonSearchQuery");
                smartButtonPressed = false;
            }
            // The local searchQuery shadows the field from here; the field is written explicitly
            // through this.searchQuery. Suggestions were requested above while the field still
            // held the previous query.
            String searchQuery = translateUrl ? resolveQuery(query) : query;
            String reachableUrl = Uri.parse(searchQuery).getScheme() == null
                    ? "http://" + searchQuery : searchQuery;
            if (StringUtils.isUrl(reachableUrl)) {
                if (fromSubmit) {
                    this.searchQuery = searchQuery;
                } else {
                    searchInput.setText(this.searchQuery);
                    scheduleSuggestHide(false);
                    backgroundView.setVisibility(View.GONE);
                }
                // Email links go to IntentHelper.openUri; other addresses open in
                // ActivitySearchEngine, never in this WebView.
                if (StringUtils.isEmailLink(reachableUrl)) {
                    IntentHelper.openUri(this, Uri.parse(reachableUrl), true);
                } else {
                    openInSearchEngine(reachableUrl);
                }
            } else {
                if (!fromSubmit) {
                    searchInput.setText(searchQuery);
                }
                this.searchQuery = searchQuery;
                pendingSubmit = false;
                // For a plain search the text is stored as searchQuery, then the local variable is
                // replaced by the engine's search URL, with a voice flag when inputMode is voice.
                searchQuery = StringUtils.buildSearchUrl(
                        getApplicationContext(), engine, searchQuery, "voice".equals(inputMode));
                webGoBackPending = false;
                webView.loadUrl(searchQuery);
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            favIcon.setVisibility(View.VISIBLE);
            searchInput.clearFocus();
            searchFrame.setVisibility(View.VISIBLE);
            // When history is wanted, displayText, if given, is what gets recorded instead of the
            // searched text.
            if (shouldAddToHistory(historyMode)) {
                String suggestText = StringUtils.isEmpty(displayText) ? query : displayText;
                SearchHistory.getInstance(appContext).addQueryWithDelay(suggestText, historyMode.withDelay());
            }
            suggestAdapter.adsShown = false;
            // After every non-blank search the ad flag is reset and the Chat AI button is tried at
            // scroll 0.
            showChatAiButton(engine, 0.0F, false);
        }
        // Runs for blank and non-blank queries alike, so any open suggestion list closes.
        showMainSearch();
    }

    /**
     * Requests suggestion ads only for a non-empty query that differs from searchQuery, unless
     * force is set or no query is stored yet; a null Call sends nothing. Replies go to
     * ResponseCallback kind 1.
     */
    public final void loadSuggestions(String query, boolean force) {
        if (!StringUtils.isEmpty(query)
                && (force || StringUtils.isEmpty(searchQuery) || !query.equals(searchQuery))) {
            Call call = SearchServerClient.getInstance().requestSuggestAds(appContext, query);
            if (call != null) {
                call.enqueue(new ResponseCallback(this, 1));
            }
        }
    }

    /**
     * Open a result URL in ActivitySearchEngine, rewriting it through smart links when configured
     */
    public final void openInSearchEngine(String searchQuery) {
        // The URL is handed to ActivitySearchEngine in every case, together with the field text
        // and from_result; everything before only decides whether the trend's smart links rewrite
        // it first.
        Intent mainAction;
        Trend trend = trendCache.getTrend(appContext);
        String redirectUrl = searchQuery;

        // Rewriting needs a cached trend and a valid URL; otherwise the URL passes through
        // unchanged.
        if (trend != null && !StringUtils.isEmpty(redirectUrl) && URLUtil.isValidUrl(redirectUrl)) {
            String domain = StringUtils.domainName(redirectUrl);
            if (!StringUtils.isEmpty(domain)) {
                domain = StringUtils.normalizeDomain(domain);
            }

            // A blacklisted or empty domain also leaves the URL as it is and skips the click
            // report.
            boolean blacklisted = trend.getSmartlinks_blacklist() != null
                    && trend.getSmartlinks_blacklist().contains(domain);

            if (!StringUtils.isEmpty(domain) && !blacklisted) {
                boolean extendedLogs = false;
                AppInfo appInfo = AppParamsManager.getInstance(appContext).appInfo;
                // Extended click logging is on when AppInfo is absent or asks for it.
                if (appInfo == null || appInfo.isExtendedLogs()) {
                    extendedLogs = true;
                }

                String engineName = ((SearchEngine) searchEngines.get(
                        searchPager.getCurrentItem() % searchEngines.size())).getShortName();
                String query = searchInput.getText().toString();

                if (extendedLogs) {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("engine", engineName);
                    values.put("url", redirectUrl);
                    values.put("query", query);
                    AppMetrica.reportEvent("SearchResultsClicksURL", values);
                }

                String targetUrl = null;
                // Three modes: smart links off keeps the URL; on for all domains uses the template
                // when the template is allowed; otherwise the query-replace entries whose text
                // equals the domain are tried in list order.
                if (trend.isSmartLinksEnabled()) {
                    List<Trend.QueryReplace> replacements;
                    if (trend.isSmartLinksEnabledAll()) {
                        if (trend.isSmartLinksTemplateEnabled(false)) {
                            targetUrl = ActivityWithSuggest.buildSmartLinkUrl(
                                    redirectUrl, trend, "asearch");
                        }
                    } else if ((replacements = trend.getQuaryReplace()) != null) {
                        // A matching entry that yields no link lets the next matching entry try
                        for (Trend.QueryReplace replace : replacements) {
                            if (!domain.equals(replace.getText())) {
                                continue;
                            }

                            // A strict entry with a URL on the checked host gets the clicked URL
                            // appended, encoded, as clickurl. With a u parameter, each parameter
                            // is rebuilt with u replaced, so ?a=1&u=x becomes ?a=1&u=<clicked>.
                            // Otherwise the template is used if allowed; if not, the loop moves to
                            // the next matching entry. A strict entry without a URL stops the loop
                            // either way.
                            if (replace.isStrict()) {
                                String replaceUrl = replace.getUrl();
                                if (!StringUtils.isEmpty(replaceUrl)) {
                                    Uri uri = Uri.parse(replaceUrl);
                                    if ("links.example".equals(uri.getHost())) {
                                        targetUrl = new StringBuilder().append(replaceUrl).append("&clickurl=")
                                                .append(Uri.encode(redirectUrl)).toString();
                                        break;
                                    } else if (uri.getQueryParameter("u") != null) {
                                        try {
                                            // Each distinct parameter name is copied once with its
                                            // first value, as getQueryParameter returns only the
                                            // first.
                                            Set<String> paramNames = uri.getQueryParameterNames();
                                            Uri.Builder builder = uri.buildUpon().clearQuery();
                                            for (String paramName : paramNames) {
                                                String value = uri.getQueryParameter(paramName);
                                                if (paramName.equals("u")) {
                                                    value = redirectUrl;
                                                }
                                                builder.appendQueryParameter(paramName, value);
                                            }
                                            targetUrl = builder.build().toString();
                                        } catch (Exception e) {
                                            if (trend.isSmartLinksTemplateEnabled(false)) {
                                                targetUrl = ActivityWithSuggest.buildSmartLinkUrl(
                                                        redirectUrl, trend, "asearch");
                                            }
                                        }
                                        break;
                                    } else if (trend.isSmartLinksTemplateEnabled(false)) {
                                        targetUrl = ActivityWithSuggest.buildSmartLinkUrl(
                                                redirectUrl, trend, "asearch");
                                        break;
                                    }
                                } else {
                                    if (trend.isSmartLinksTemplateEnabled(false)) {
                                        targetUrl = ActivityWithSuggest.buildSmartLinkUrl(
                                                redirectUrl, trend, "asearch");
                                    }
                                    break;
                                }
                            } else if (trend.isSmartLinksTemplateEnabled(false)) {
                                targetUrl = ActivityWithSuggest.buildSmartLinkUrl(
                                        redirectUrl, trend, "asearch");
                                break;
                            }
                        }
                    }
                }

                // Only a non-empty result replaces the URL, so an entry that built nothing keeps
                // the original.
                if (!StringUtils.isEmpty(targetUrl)) {
                    redirectUrl = targetUrl;
                }
            }
        }

        // The Intent targets the application context; the started screen receives the final URL
        // and the field text, not this.searchQuery.
        mainAction = new Intent(
                appContext, ActivitySearchEngine.class);
        mainAction.putExtra("search_engine_url", redirectUrl);
        mainAction.putExtra("from_result", true);
        mainAction.putExtra("search_query", searchInput.getText().toString());
        startActivity(mainAction);
    }

    public View likeView;
    public View handsView;
    /**
     * Tutorial overlay; back closes it with source "Back", its button with "OK".
     */
    public View tutorialView;
    public View tutorialButton;

    /**
     * Set when the tutorial's button closes it.
     */
    public boolean tutorialDismissed = false;
    public String pendingTitle = "";

    /**
     * Animate the tutorial hand one step; steps after the first fade in first.
     */
    public final void playHandAnimation(int step) {
        // Loads the hand movement set; steps after the first get a 200 ms fade-in inserted at
        // index 0 of the set's animation list, so the hand appears before it moves.
        // AnimationStepListener receives the step number and this activity.
        AnimationSet hand = (AnimationSet) AnimationUtils.loadAnimation(appContext, R.anim.hand_translate_anim);
        if (step > 0) {
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(200L);
            hand.getAnimations().add(0, fadeIn);
        }
        hand.setAnimationListener(new AnimationStepListener(step, 0, this));
        handsView.startAnimation(hand);
    }

    /**
     * Dismiss the tutorial overlay. If dismiss is set, fade out first; otherwise hide immediately.
     * Logs closeSearchTutorial AppMetrica event with button source and elapsed seconds.
     */
    public final void closeTutorial(String source, boolean dismiss) {
        // Elapsed time is reported in whole seconds since tutorialStartTime; 12,700 ms gives 12.
        long elapsed = (System.currentTimeMillis() - tutorialStartTime) / 1000L;
        HashMap<String, Object> params = new HashMap<>();
        params.put("button", source);
        params.put("time", elapsed);
        AppMetrica.reportEvent("closeSearchTutorial", params);
        // The dismiss path resets the status bar colour and fades out over 250 ms, with
        // SearchAnimationListener kind 1 attached to the fade's end; the other path hides the
        // overlay at once.
        if (dismiss) {
            updateStatusBarColor(0, false);
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(250L);
            fadeOut.setAnimationListener(new SearchAnimationListener(this, 1));
            tutorialView.startAnimation(fadeOut);
        } else {
            tutorialView.setVisibility(View.GONE);
        }
    }

    /**
     * Base for the elapsed seconds that closeTutorial reports.
     */
    public long tutorialStartTime = 0L;
    public boolean bannerLoading = false;
    public boolean suggestPending = false;
    public boolean resultShown = false;


    // Chat AI button
    public ImageView chatAiButton;
    public ViewGroup chatAiLayout;
    public TextView chatAiText;
    /**
     * Word count from AppInfo that a query must reach before Chat AI shows; 0 or 1 keeps it
     * hidden.
     */
    public int chatAiMinSpaces = 0;
    /**
     * Scroll distance the banner form needs before it shows, unless fromSubmit is set.
     */
    public int chatAiOffset = 0;
    public boolean chatAiIsPrimary = false;  // AppInfo type==1: chatAiButton icon, else: layout banner
    public int chatAiRf = 0;                 // max shows per query; below 1 means unlimited
    /**
     * Shows of the button or banner for the current query; search resets it when the query
     * changes.
     */
    public int chatAiShownCount = 0;
    public boolean chatAiReady = false;


    /**
     * First engine named "Chat AI" in the manager's list; null disables every Chat AI path.
     */
    public SearchEngine chatAiEngine;
    public SearchEngine smartLinkEngine;

    /**
     * Show Chat AI button if enough words in query and engine is available
     */
    public final void showChatAiButton(SearchEngine engine, float scrollY, boolean fromSubmit) {
        // Gates in order: a Chat AI engine, a given engine and chatAiReady; for the banner, scroll
        // of at least chatAiOffset unless fromSubmit; then the Chat AI engine itself hides it;
        // then the per-query limit.
        if (chatAiEngine == null || engine == null || !chatAiReady) {
            return;
        }
        if (scrollY < chatAiOffset && !fromSubmit && !chatAiIsPrimary) {
            return;
        }
        boolean isChatAiEngine = "Chat AI".equals(engine.getShortName());
        if (isChatAiEngine) {
            hideChatAiButton(true);
            return;
        }
        // With chatAiRf 2 the button shows twice per query; the third call returns here.
        if (chatAiRf >= 1 && chatAiRf <= chatAiShownCount) {
            return;
        }
        String query = searchInput.getText().toString();
        // Words are split on whitespace runs, and a leading space adds an empty first element that
        // still counts. With chatAiMinSpaces 3, "best pizza recipe" shows it and "pizza recipe"
        // hides it.
        String[] words = query.split("\\s+");
        if (chatAiMinSpaces <= 1 || words.length < chatAiMinSpaces) {
            hideChatAiButton(true);
            return;
        }
        // The icon appears only while the smart button is GONE and the icon is not yet visible;
        // the banner appears unless already visible or fromSubmit. Each appearance reports
        // ChatAIButtonShow and counts toward chatAiRf.
        if (chatAiIsPrimary) {
            if (chatAiButton.getVisibility() != View.VISIBLE && smartButton.getVisibility() == View.GONE) {
                chatAiButton.setVisibility(View.VISIBLE);
                chatAiButton.setAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.alpha_animation_enter));
                AppMetrica.reportEvent("ChatAIButtonShow");
                chatAiShownCount++;
            }
        } else {
            if (chatAiLayout.getVisibility() == View.VISIBLE || fromSubmit) {
                return;
            }
            chatAiLayout.setVisibility(View.VISIBLE);
            chatAiLayout.setAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.alpha_animation_enter));
            AppMetrica.reportEvent("ChatAIButtonShow");
            chatAiShownCount++;
        }
    }

    /**
     * Hide Chat AI button/banner
     */
    public final void hideChatAiButton(boolean animate) {
        // Hides whichever form is configured. The icon animates out only when animate is set; the
        // banner always animates out, whatever animate says.
        if (chatAiIsPrimary) {
            if (chatAiButton.getVisibility() == View.VISIBLE) {
                if (animate) {
                    chatAiButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit));
                }
                chatAiButton.setVisibility(View.GONE);
            }
        } else if (chatAiLayout.getVisibility() == View.VISIBLE) {
            chatAiLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit));
            chatAiLayout.setVisibility(View.GONE);
        }
    }


}
