/*
 * A browser tab screen: it builds one page WebView, three ad WebViews (pre-roll, bottom banner,
 * scroll banner) and an error layout, then loads the start URL taken from its arguments.
 * onPageLoaded does most of the work. On each finished load it updates statistics and page
 * counters, uses the remote AppInfo config to decide whether each ad script comes from a local
 * cache or a network call, refreshes the toolbar and schedules a history save. Ads are shown and
 * hidden by reordering sibling views, so the view brought to front last is drawn on top, and
 * isLastChild tells which one that is. Counters and ad flags survive recreation through
 * saved-state keys, and EventBus handlers on the main thread change settings of the live page
 * WebView.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.palette.graphics.Palette;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import androidx.webkit.UserAgentMetadata;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import stats.AdBlockStats;
import app.network.FullscreenChromeClient;
import app.network.SwipeTouchListener;
import app.network.ThumbnailCapture;
import banner.BannerHost;
import app.dispatch.TaskRunnable;
import events.ClearHistoryEvent;
import events.GeolocationEvent;
import events.ListRefreshEvent;
import events.PullToRefreshEvent;
import events.ReloadEvent;
import events.RotationEvent;
import events.ImageSettingsEvent;
import events.TextZoomEvent;
import events.ThemeChangedEvent;
import events.ZoomModeEvent;
import app.favicon.FaviconLoader;
import gesture.SearchEngineTouchListener;
import app.handlers.DeferredAction;
import app.handlers.FocusChangeListener;
import app.handlers.InterceptTouchListener;
import app.handlers.SearchEngineImageListener;
import app.handlers.SearchEngineUpdateTask;
import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.history.SearchRepository;
import app.network.ImageRequest;
import listeners.BannerSwipeCallback;
import settings.PreferencesHelper;
import webutils.WebViewUtils;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.SearchRestHelper;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.view.ObservableWebView;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.CacheState;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.ImageSearchClient;
import fenromex.msearch.util.helpers.ImageSearchResult;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;
import fenromex.msearch.util.helpers.WebViewHelper;

import retrofit2.Call;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowserPageFragment extends WebViewRequestFilter {
    public static final int DEFAULT_MODE = 0;
    public VisualHistoryItem currentHistoryItem;
    public ImageView pageScreenView;
    public ImageSearchResult imageSearchResult;
    public SearchRepository historyStore;
    public ActivitySearchEngine searchEngineActivity;
    public WebProfileManager blockSettings;
    public WebViewHelper webSettingsHelper;
    public StatsCounter statsHelper;
    public String searchEngineUrl;
    public String searchEngineQuery;
    public AppParamsManager adsConfig;
    public FaviconLoader iconLoader;
    public PreferencesHelper preferencesHelper;
    public SearchEngineTouchListener gestureHandler;
    public VisualHistory historyManager;
    public Timer refreshTimer;
    public UserAgentMetadata defaultUserAgentMetadata;
    public Runnable pendingRunnable;
    public UserAgentMetadata userAgentMetadata;
    public StyleManager colorHelper;
    public DelayedActionRunnable hideAdsRunnable;
    public AlertDialog errorDialog;
    public ClearHistoryTask reloadRunnable;
    public WebView adsWebView;
    public WebView bannerWebView;
    public WebView scrollBannerWebView;
    public View scrollableAdsFrame;
    public View scrollBannerLayout;
    public View closeScrollBannerButton;
    public SwipeRefreshLayout refreshLayout;
    public LinearProgressIndicator loadProgressBar;
    public FullscreenChromeClient browserController;
    public SwipeTouchListener bannerTouchHandler;
    public boolean hasFavicon = true;
    public boolean pullToRefreshEnabled = false;
    public boolean pageLoading = false;
    public boolean isActive = true;
    public String originUrl = "";
    public boolean pendingClearCache = false;
    public boolean pageFinished = false;
    public boolean searchStarted = false;
    public boolean pcModeEnabled = false;
    public int pagesShownCount = 0;
    public boolean preRollAdsShown = false;
    public boolean preRollLoadingScript = false;
    public String userAgent = "";
    public boolean showTutorial = false;
    public boolean keepViewsHidden = false;
    public boolean scrollBannerSkipped = false;
    public int pageLoadCount = 0;
    /**
     * URL fragments matched by plain substring search in updatePullToRefresh; a page whose URL
     * contains any of them gets pull-to-refresh turned off, so a downward drag there never starts
     * a reload.
     */
    public final String[] mapsHosts = {"here.com", "maps.yandex", "maps.mail", "maps.yahoo", "bing.com/maps", "google.ru/maps",
            "google.com/maps", "google.de/maps", "google.es/maps", "metro.yandex.ru", "rbc.ru", "mail.yandex.ru",
            "translate.yandex.ru"};
    /**
     * Main-thread handler that onPageLoaded uses only to cancel pendingRunnable; the runnable is
     * posted from outside this class.
     */
    public final Handler adsHandler = new Handler(Looper.getMainLooper());
    public String pendingClickUrl = "";
    /**
     * Main-thread handler that showPreRollAds uses to cancel hideAdsRunnable when it takes the
     * pre-roll view down early.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String lastLoadUrl = "";
    public String lastHistoryUrl = "";
    public boolean pendingReload = false;
    public boolean redirectToAds = false;
    /**
     * Runs the ClearHistoryTask that onPageLoaded arms 3.5 s after a new URL finishes; onPause
     * cancels it because onPause saves the page itself.
     */
    public final Handler reloadHandler = new Handler(Looper.getMainLooper());
    public boolean pageLoadStarted = false;
    public boolean awaitingHomeLoad = false;
    public boolean bannerRequested = false;
    public boolean pendingFlag = false;
    public String pendingTitle = "";
    public int lastScrollY = 0;
    public int scrollBannerOffset = 0;
    /**
     * Handler for every delayed banner show and hide; hideBottomBanner, hideScrollBanner and
     * onDestroy cancel the runnables posted to it.
     */
    public final Handler bannerHandler = new Handler(Looper.getMainLooper());
    public TaskRunnable hideBottomBannerRunnable = null;
    public DeferredAction hideScrollRunnable = null;
    public TaskRunnable hideScrollBannerRunnable = null;
    public int scrollDistance = 0;
    public boolean bannerEmptyCalled = false;
    public boolean preRollEmptyCalled = false;
    public boolean scrollBannerEmptyCalled = false;
    public boolean bottomBannerLoading = false;
    public boolean scrollBannerVisible = false;
    public boolean bottomBannerShown = true;
    public boolean bottomBannerTrigger = true;
    public Uri searchImageUri = null;
    public String previousDbUrl = "";
    public String initialSearchQuery = "";
    public boolean inPictureInPicture = false;
    public boolean closing = false;
    public boolean startPageRequested = false;
    public String fromForm = "undefined";
    public long pageStartTime = 0L;
    public int loadStage = 0;
    public boolean pageLoadFinished = false;
    public boolean fixScrollBanner = false;
    public int sitesShownSession = 0;
    public boolean firstPageLoad = true;
    public boolean userAgentMetadataSupported = false;
    public boolean webviewMode = false;
    /**
     * Set by the activity when it asks for this tab's page info, cleared when the tab is selected.
     */
    public boolean infoRequested = false;
    /**
     * True while the error layout stands in for a page that failed to load; failedUrl is that page.
     */
    public boolean hideBanners = false;
    public String failedUrl = "";
    /**
     * Pages opened in this tab that Back can step through; counted per distinct finished URL.
     */
    public int historyDepth = 0;
    /**
     * Failure and completion flags of the ad web views, cleared when a load starts: the pre-roll
     * loaded (historyRecorded; its failure flag is scrollBannerSkipped), the scroll banner failed
     * (finishOnBack) or loaded (scrollBannerLoading). shouldLoad turns false once the scroll banner
     * was closed, so this page does not bring it back.
     */
    public boolean historyRecorded = false;
    public boolean finishOnBack = false;
    public boolean scrollBannerLoading = false;
    public boolean shouldLoad = true;
    /**
     * The page runs under a sign-in user agent (Google accounts) or a phone user agent (Google
     * lens results); a later page leaves them for the normal one.
     */
    public boolean authUserAgent = false;
    public boolean lensUserAgent = false;
    /**
     * The same views as refreshLayout and scrollBannerLayout, under the names the gesture handler
     * and the banner runnables use; both are set in onCreateView.
     */
    public SwipeRefreshLayout pullView;
    public View scrollBannerContainer;
    /**
     * Image search client of this tab, created on its first image search (TaskRunnable kind 14).
     */
    public ImageSearchClient searchState;
    /**
     * The page URL seen by the last scroll callback; the bottom banner is handled only while the
     * URL stays the same.
     */
    public String pendingUrlRedirect = "";
    /**
     * Pending bottom-banner show posted when the page is scrolled to its end, and pending
     * scroll-banner show (TaskRunnable kind 15); the hide methods and onDestroy cancel them.
     */
    public DeferredAction bottomBannerRunnable = null;
    public TaskRunnable showScrollBannerRunnable = null;

    /**
     * Shows a long toast (duration flag 1) saying an extension could not be set up. It needs only
     * a Context, so callers without a fragment can use it.
     */
    public static void showSetupExtensionError(Context context) {
        ToastHelper.showToast(context, context.getString(R.string.DialogSetupExtensionMistake), 1);
    }

    /**
     * Colours the load progress bar with the current accent colour. Any exception from the
     * indicator is printed and ignored, so a theming failure never stops view creation or a theme
     * refresh.
     */
    public static void applyProgressColor(LinearProgressIndicator progressView, StyleManager colorHelper) {
        try {
            progressView.setIndicatorColor(colorHelper.getAccentColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean handleSmartSearchUrl(BrowserPageFragment br, AdPlacement ap, String url) {
        boolean result = false;
        if (url.startsWith("smartsearch://SearchInSE")) {
            try {
                Uri uri = Uri.parse(url);
                String query = "";
                if (uri.getQueryParameterNames().contains("query")) {
                    query = uri.getQueryParameter("query");
                }
                if (!TextUtils.isEmpty(query)) {
                    ActivitySearchEngine activity = br.searchEngineActivity;
                    activity.loadPageInfo(query, new SearchEngineUpdateTask(activity, 6));
                    activity.search(activity.searchButton, HistoryAddMode.Add, false, null);
                }
                switch (ap) {
                    case Bottom:
                        br.hideBottomBanner(BannerState.Alpha);
                        break;
                    case Preroll:
                        br.showPreRollAds(true);
                        break;
                    case Scroll:
                        br.hideScrollBanner(BannerState.Alpha);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        } else if (url.startsWith("smartsearch://Keyboard")) {
            Context context = br.context;
            View searchInput = br.searchEngineActivity.searchInput;
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, 0);
            br.searchEngineActivity.searchInput.setText("");
            result = true;
        }
        return result;
    }

    /**
     * Drops a leading "//" left by Uri.getEncodedSchemeSpecificPart. For example
     * "//example.org/a?b=1" becomes "example.org/a?b=1"; any other string is returned unchanged.
     */
    public static String stripProtocolRelative(String url) {
        if (url.startsWith("//")) {
            return url.substring(2);
        }
        return url;
    }

    public static void saveHistoryWithThumbnail(Context context, WebView view, VisualHistoryItem item, ImageView iconView, boolean useLightBackground) {
        // The drawing cache stays enabled on the page WebView once this has run; getDrawingCache
        // can still return null, for example before the view has a size.
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        if (cache != null) {
            new ThumbnailCapture(context, view, item, cache);
        }
        String url = view.getUrl();
        boolean isYandex = false;
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!StringUtils.isEmpty(host)) {
                if (host.startsWith("yandex.") || host.startsWith("www.yandex.")) {
                    isYandex = true;
                }
            }
        }
        if (isYandex) {
            item.color = useLightBackground ? Color.parseColor("#F5F5F5") : VisualHistoryFragment.AMBER_COLOR;
            addToHistory(context, item);
        } else {
            Bitmap iconBitmap = null;
            try {
                Drawable drawable = iconView.getDrawable();
                // The cast fails when the icon drawable is not a BitmapDrawable, such as a vector
                // resource; the exception is swallowed and the item is added without a palette.
                iconBitmap = ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception ignored) {
            }
            if (iconBitmap != null) {
                addToHistory(context, item);
                new Palette.Builder(iconBitmap).generate(new VisualHistoryLoadCallback(item, context, useLightBackground));
            } else {
                addToHistory(context, item);
            }
        }
    }

    /**
     * True when the view's parent lists, as its last child, a child with the same id. bringToFront
     * moves a view to that last slot, so this is how the banner code tells whether a view is
     * currently on top. A detached view gives false, and any exception while reading the children
     * also gives false. Matching is by id, so a sibling sharing the id also counts.
     */
    public static boolean isLastChild(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return false;
        }
        try {
            int lastIndex = parent.getChildCount() - 1;
            return parent.getChildAt(lastIndex).getId() == view.getId();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Renders a cached ad script as HTML. The base URL is built from pathKey on the app's services
     * host, so the markup's relative links and origin resolve as if the page had been served from
     * there. For example "scroll_android" becomes that host's "services/scroll_android.php".
     */
    public static void loadCachedScript(WebView view, String pathKey, String cachedScript) {
        String cachedUrl = new Formatter()
                .format("https://app-services.example/services/%1$s.php", pathKey)
                .toString();
        view.loadDataWithBaseURL(cachedUrl, cachedScript, "text/html", "UTF-8", null);
    }

    /**
     * Moves the item to the head of the shared VisualHistory list and marks the list dirty, then
     * posts ClearHistoryEvent(3) so views showing the list refresh. The item was removed first, so
     * re-adding the same page never duplicates it (removal uses the item's equals).
     */
    public static void addToHistory(Context context, VisualHistoryItem item) {
        VisualHistory historyMgr = VisualHistory.getInstance(context);
        ArrayList<VisualHistoryItem> items = historyMgr.items;
        items.remove(item);
        historyMgr.dirty = true;
        // item.state is set to 0 just before the size check, so status is 0 and the else branch
        // always runs. An 11th entry therefore pushes the oldest one out, and the list stays at
        // ten.
        item.state = 0;
        items.add(0, item);
        if (items.size() > 10) {
            int status = item.state;
            if (status != -1 && status != 0) {
                if (status == 2) {
                    item.state = 1;
                }
            } else {
                items.remove(items.size() - 1);
            }
        }
        EventBus.getDefault().post(new ClearHistoryEvent(3));
    }

    /**
     * Puts the page back over the ads. adsWebView is raised first and refreshLayout, which holds
     * the page, last, so the page ends on top. The ad view is also given the current URL. When
     * bannerWebView is attached, the parent is asked to lay out again; on older Android versions
     * bringToFront does not reorder the drawing without a new layout pass.
     */
    public final void bringBannersToFront() {
        adsWebView.bringToFront();
        showResultUrl(adsWebView);
        if ((ViewGroup) bannerWebView.getParent() != null) {
            refreshLayout.bringToFront();
            ViewParent parent = refreshLayout.getParent();
            if (parent != null) {
                parent.requestLayout();
            }
        }
    }

    /**
     * Writes the page WebView's current URL into the element with id "resurl" of the given ad
     * page, if that element exists. Nothing is sent when either view is missing or the URL is
     * empty.
     */
    public final void showResultUrl(WebView view) {
        WebView pageView = this.webView;
        if (pageView != null && view != null) {
            String url = pageView.getUrl();
            if (!StringUtils.isEmpty(url)) {
                // Escape the URL so it cannot break out of the JavaScript string literal
                WebViewUtils.evaluateJavascript(view,
                        "var el = document.getElementById('resurl'); if(el) el.textContent = '"
                        + url.replace("\\", "\\\\").replace("'", "\\'") + "';");
            }
        }
    }

    /**
     * Replaces the toolbar text only while it still shows the "Loading" placeholder, so a title
     * the user has since changed is kept. It uses the page title, or the search field text when
     * the title is null or empty.
     */
    public final void updateTitle(WebView view) {
        if (searchEngineActivity.urlTextView.getText().toString().equals(getString(R.string.Loading))) {
            if ((view.getTitle() != null) && !view.getTitle().equals("")) {
                searchEngineActivity.urlTextView.setText(view.getTitle());
            } else {
                searchEngineActivity.urlTextView.setText(searchEngineActivity.searchInput.getText());
            }
        }
    }

    /**
     * Restores the ad and history counters and flags saved in onSaveInstanceState, using the same
     * keys, and fetches the shared singletons. webviewMode is true only when the remote config
     * exists and its webviewMode is 1. A tab opening is reported to AppMetrica as
     * "BrowserWindowOpen" on every create, including recreation.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsHelper = StatsCounter.getInstance(context);
        preferencesHelper = PreferencesHelper.getInstance(context);
        // searchEngineActivity stays null under any other host activity; most methods below
        // dereference it without a check, so the fragment only works inside ActivitySearchEngine.
        if (getActivity() instanceof ActivitySearchEngine) {
            searchEngineActivity = (ActivitySearchEngine) this.getActivity();
        }
        if (savedInstanceState != null) {
            pagesShownCount = savedInstanceState.getInt("count_pages_was_shows");
            preRollAdsShown = savedInstanceState.getBoolean("pre_roll_ads_was_show");
            preRollLoadingScript = savedInstanceState.getBoolean("pre_roll_ads_was_loading_script");
            lastLoadUrl = savedInstanceState.getString("last_load_url", "");
            lastHistoryUrl = savedInstanceState.getString("last_history_url", "");
            redirectToAds = savedInstanceState.getBoolean("redirect_to_ads", false);
            bannerEmptyCalled = savedInstanceState.getBoolean("banner_empty_called", false);
            preRollEmptyCalled = savedInstanceState.getBoolean("pre_roll_empty_called", false);
            scrollBannerEmptyCalled = savedInstanceState.getBoolean("scroll_banner_empty_called", false);
            bottomBannerShown = savedInstanceState.getBoolean("banner_bottom_show");
            bottomBannerTrigger = savedInstanceState.getBoolean("banner_bottom_trigger");
            previousDbUrl = savedInstanceState.getString("previous_db_url", "");
            downloadPageTitle = savedInstanceState.getString("last_youtube_title", "");
        }
        blockSettings = WebProfileManager.getInstance(context);
        historyStore = SearchRepository.getInstance(context);
        adsConfig = AppParamsManager.getInstance(context);
        if (adsConfig.appInfo == null || adsConfig.appInfo.webviewMode != 1) {
            webviewMode = false;
        } else {
            webviewMode = true;
        }
        int defaultValue = ActivityAnalitics.DEFAULT_VALUE;
        AppMetrica.reportEvent("BrowserWindowOpen");
    }

    /**
     * User-agent metadata, when the WebView supports it, is set before the string so both describe
     * the same device. In PC mode onCreateView sets the desktop metadata itself, not through this
     * method.
     */
    public final void applyUserAgent(String userAgent) {
        if (userAgentMetadataSupported) {
            WebSettingsCompat.setUserAgentMetadata(webView.getSettings(), userAgentMetadata);
        }
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Builds the tab. It finds the views, configures the page WebView (incognito profile,
     * settings, user agent, clients, listeners) and picks the start URL from the arguments. That
     * URL may be an image search, a referrer redirect, an extension link or an affiliated search
     * link, or there may be none, in which case the search input opens. Last, it configures the
     * three ad WebViews with their own clients. The order matters: settings and the user agent are
     * applied before the first loadUrl, and the ad clients after it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser_page, null);
        Bundle args = getArguments();
        if (args != null) {
            pcModeEnabled = args.getBoolean("pc_mode_enabled", false);
            initialSearchQuery = args.getString("search_query", "");
            fromForm = args.getString("from_form", "undefined");
        }
        colorHelper = StyleManager.getInstance(getActivity().getApplicationContext());
        rootView.findViewById(R.id.layoutWithWebView);
        refreshTimer = new Timer();
        historyManager = VisualHistory.getInstance(context);
        // Every view and listener after this point expects this id to be a WebView; the
        // scrollListener assignment near the end also casts it to ObservableWebView.
        webView = (WebView) rootView.findViewById(R.id.webView);
        WebProfileManager.getInstance(context).applyIncognitoProfile(webView);
        WebViewUtils.configure(webView);
        adsWebView = (WebView) rootView.findViewById(R.id.webViewAds);
        bannerWebView = (WebView) rootView.findViewById(R.id.webViewBanner);
        scrollBannerWebView = (WebView) rootView.findViewById(R.id.webViewScrollBanner);
        scrollBannerLayout = rootView.findViewById(R.id.layoutScrollBanner);
        // refreshLayout and scrollBannerLayout each get a second field name for the same view
        // (pullView, scrollBannerContainer); both names must stay pointing at the same objects.
        scrollBannerContainer = scrollBannerLayout;
        scrollableAdsFrame = rootView.findViewById(R.id.frameScrollableAds);
        scrollBannerWebView.setOnTouchListener(new InterceptTouchListener(getContext(), new BannerHost(this)));
        closeScrollBannerButton = rootView.findViewById(R.id.ivCloseScrollBanner);
        closeScrollBannerButton.setOnClickListener(new SmartBannerClickListener(this, 0));
        pageScreenView = (ImageView) rootView.findViewById(R.id.ivPageScreen);
        loadProgressBar = (LinearProgressIndicator) rootView.findViewById(R.id.pbSiteLoad);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        pullView = refreshLayout;
        refreshLayout.setColorSchemeColors(colorHelper.getAccentColor());
        applyProgressColor(loadProgressBar, colorHelper);

        // The error layout and its retry image. SmartBannerClickListener kind 1 handles a tap on
        // retry; kind 0, used above, closes the scroll banner.
        this.container = (ViewGroup) rootView.findViewById(R.id.layoutWithErrorConnection);
        ImageView retryImage = (ImageView) this.container.findViewById(R.id.ivRetry);
        retryImage.setOnClickListener(new SmartBannerClickListener(this, 1));
        refreshLayout.setOnRefreshListener(new PageScrollListener(this));
        // Pull-to-refresh follows the preference now; updatePullToRefresh and the
        // PullToRefreshEvent handler change it later per URL.
        pullToRefreshEnabled = prefs.getBoolean("pref_pull_to_refresh", false);
        if (pullToRefreshEnabled) {
            if (!refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(true);
            }
        } else if (refreshLayout.isEnabled())
            refreshLayout.setEnabled(false);

        boolean autoRotateVideo = prefs.getBoolean("pref_auto_rotate_video_full", true);
        webSettingsHelper = new WebViewHelper(getActivity(), webView);
        WebSettings settings = webView.getSettings();

        // The WebView's default user agent, plus the remote ua_suffix_browser after a space when
        // one is set. For example "…Mobile Safari/537.36" with suffix "X/2" becomes "…Mobile
        // Safari/537.36 X/2".
        userAgent = settings.getUserAgentString();
        if (adsConfig.appInfo != null) {
            String uaSuffix = adsConfig.appInfo.ua_suffix_browser;
            if (!StringUtils.isEmpty(uaSuffix)) {
                userAgent += " " + uaSuffix;
            }
        }

        browserController = new FullscreenChromeClient(searchEngineActivity,
                (ViewGroup) searchEngineActivity.findViewById(R.id.mainLayout),
                (ViewGroup) searchEngineActivity.findViewById(R.id.linBrowser),
                loadProgressBar, webView, searchEngineActivity.urlTextView,
                searchEngineActivity.engineNameView, this, autoRotateVideo);
        if (args != null) {
            searchEngineUrl = args.getString("search_engine_url");
            // searchEngineQuery is read from the same "search_engine_url" argument as
            // searchEngineUrl. Later steps rewrite searchEngineUrl (image search, referrer
            // redirect, clid, extension), but this copy keeps the URL as it was passed in, which
            // showErrorAndReload and isSearchTextSynced use.
            searchEngineQuery = args.getString("search_engine_url");
            // An image search starts only on a fresh create, never after recreation. It runs in
            // the background, the toolbar shows the query, and searchEngineUrl is emptied so no
            // URL load follows below.
            if (savedInstanceState == null) {
                String searchImageUrl = args.getString("search_image_url");
                if (!TextUtils.isEmpty(searchImageUrl)) {
                    searchImageUri = Uri.parse(searchImageUrl);
                    imageSearchResult = new ImageSearchResult(searchEngineQuery);
                    loadSearchImage(searchImageUri);
                    ActivitySearchEngine activity = searchEngineActivity;
                    activity.loadPageInfo(searchEngineQuery, new SearchEngineUpdateTask(activity, 6));
                    searchEngineUrl = "";
                    searchStarted = true;
                }
            }
            // The first tab after install either shows the tutorial or, when a referrer URL was
            // stored, wraps the start URL in the services start page and reports "InstallFromWeb".
            // The tutorial flag is cleared only in the tutorial branch, while the referrer branch
            // clears the stored referrer URL, so each path happens once.
            boolean withTutorial = prefs.getBoolean("with_tutorial_browser", true);
            if (withTutorial) {
                String referrerUrl = prefs.getString("pref_referrer_open_url", "");
                if (TextUtils.isEmpty(referrerUrl)) {
                    showTutorial = true;
                    prefs.edit().putBoolean("with_tutorial_browser", false).commit();
                } else {
                    searchEngineUrl = "https://app-services.example/services/start.php?url=" + searchEngineUrl;
                    AppMetrica.reportEvent("InstallFromWeb", Collections.singletonMap("url", (Object) searchEngineUrl));
                    prefs.edit().putString("pref_referrer_open_url", "").commit();
                }
            }
            // A tab opened in the background (arg_is_active false) skips the toolbar and
            // search-input updates here and in onPageLoaded.
            isActive = args.getBoolean("arg_is_active", true);
        }

        // Copies the WebView's current user-agent metadata into userAgentMetadata and builds a
        // fixed desktop set for PC mode.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.USER_AGENT_METADATA)) {
            userAgentMetadataSupported = true;
            this.userAgentMetadata = WebSettingsCompat.getUserAgentMetadata(webView.getSettings());

            // A fixed desktop identity (Mac OS X, Macintosh, not mobile) kept in
            // defaultUserAgentMetadata for PC mode. The mobile metadata read above stays in
            // userAgentMetadata for applyUserAgent.
            UserAgentMetadata.BrandVersion brand = new UserAgentMetadata.BrandVersion.Builder().setBrand("Not A(Brand,8,8.0.0.0")
                    .setMajorVersion("AppleWebKit/537.36")
                    .setFullVersion("AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 Safari/537.36").build();
            List<UserAgentMetadata.BrandVersion> desktopBrands = Collections.singletonList(brand);
            defaultUserAgentMetadata = new UserAgentMetadata.Builder()
                    .setBrandVersionList(desktopBrands)
                    .setFullVersion("AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 Safari/537.36")
                    .setPlatform("Mac OS X")
                    .setPlatformVersion("10_15_7")
                    .setModel("Macintosh")
                    .setMobile(false)
                    .setBitness(0)
                    .setWow64(false)
                    .build();
        }
        if (pcModeEnabled) {
            if (userAgentMetadataSupported) {
                WebSettingsCompat.setUserAgentMetadata(webView.getSettings(), defaultUserAgentMetadata);
            }
            // PC mode gets its user agent from DelayedActionRunnable kind 1, posted to run after
            // this view setup; the normal mode sets it straight away.
            webView.post(new DelayedActionRunnable(this, 1));
        } else {
            applyUserAgent(userAgent);
        }
        webSettingsHelper.configureWebSettings(settings, true);
        applyImageSetting();

        BrowserWebViewClient pageClient = new BrowserWebViewClient(this, getActivity(), this);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(browserController);
        webView.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        gestureHandler = new SearchEngineTouchListener(searchEngineActivity);
        webView.setOnTouchListener(gestureHandler);
        iconLoader = FaviconLoader.getInstance(context);
        // When the start URL carries "clid=" and a referrer bookmark string is stored, everything
        // from "clid=" to the end of the URL is rewritten. With "…?q=x&clid=123&y=1" and bookmark
        // "77", replace mode gives "…?q=x&clid=77" (the rest after clid is dropped), and the
        // default mode gives "…?q=x&clid=123&y=1-77".
        if (searchEngineUrl != null && searchEngineUrl.indexOf("clid=") != -1) {
            String bookmarkStr = prefs.getString("pref_referrer_bookmark_str", "");
            if (!bookmarkStr.equals("")) {
                String newClidParamValue;
                int clidIndex = searchEngineUrl.indexOf("clid=");
                String tempClidParamValue = searchEngineUrl
                        .substring(clidIndex);
                boolean replaceInitialClid = prefs.getBoolean(
                        "pref_refferer_replace_initial_clid", false);
                if (replaceInitialClid) {
                    String initialClid = tempClidParamValue
                            .substring(0, 5);
                    String newClid = initialClid + bookmarkStr;
                    newClidParamValue = newClid;
                } else {
                    newClidParamValue = tempClidParamValue + "-" + bookmarkStr;
                }

                searchEngineUrl = searchEngineUrl.substring(0, clidIndex)
                        + newClidParamValue;
            }
        }
        // No start URL: an active tab without an image search opens the search input and marks
        // startPageRequested. An image search already under way only shows the loading indicators,
        // and a background tab does nothing.
        if (searchEngineUrl == null || searchEngineUrl.equals("")) {
            if (isActive) {
                if (searchImageUri == null) {
                    startPageRequested = true;
                    searchEngineActivity.openSearchInput();
                } else {
                    showSearchViews();
                }
            }
        } else {
            // Extension links are replaced by their "url" parameter before loading. Only
            // "Extentions" links also ask the helper to load the extension info.
            if (searchEngineUrl.startsWith("smartsearch://Extentions")) {
                handleExtensionUrl(true);
            } else if (searchEngineUrl.startsWith("smartsearch://OpenUrl")) {
                handleExtensionUrl(false);
            }
            if (searchEngineUrl != null) {
                webView.loadUrl(searchEngineUrl);
                searchStarted = true;
            }
        }
        applyWebViewTheme();
        WebViewHelper helper = webSettingsHelper;
        BrowserLongClickListener longClickListener = new BrowserLongClickListener(helper, 1);
        helper.webView.setOnLongClickListener(longClickListener);
        // Each ad WebView gets its own settings and a BannerWebClient kind (0 pre-roll, 1 bottom
        // banner, 2 scroll banner). The bottom banner also gets a swipe listener that reports to
        // BannerSwipeCallback.
        new WebViewHelper(getActivity(), adsWebView).configureWebSettings(adsWebView.getSettings(), true);
        adsWebView.setWebViewClient(new BannerWebClient(this, 0));
        setupWebView();
        bannerTouchHandler = new SwipeTouchListener(bannerWebView, new BannerSwipeCallback(this));
        bannerWebView.setOnTouchListener(bannerTouchHandler);
        new WebViewHelper(getActivity(), bannerWebView).configureWebSettings(bannerWebView.getSettings(), false);
        bannerWebView.setWebViewClient(new BannerWebClient(this, 1));
        new WebViewHelper(getActivity(), scrollBannerWebView).configureWebSettings(scrollBannerWebView.getSettings(), false);
        scrollBannerWebView.setWebViewClient(new BannerWebClient(this, 2));
        ((ObservableWebView) webView).scrollListener = new PageScrollListener(this);
        return rootView;
    }

    /**
     * Loads the saved bottom-banner script into its WebView. bannerEmptyCalled is cleared first,
     * even when nothing loads. The script is skipped when it is empty, when the view is detached,
     * or when the banner is already the top child, so a banner on screen is never reloaded.
     */
    public final void loadBottomBannerCache() {
        bannerEmptyCalled = false;
        Context mainContext = adsConfig.context;
        String cacheKey = "bottom_banner_cache_script";
        String filename = "bottom_banner_cache_file";

        SharedPreferences cachePrefs = mainContext.getSharedPreferences(filename, 0);
        String script = cachePrefs.getString(cacheKey, "");
        if (!StringUtils.isEmpty(script)
                && bannerWebView != null
                && bannerWebView.getParent() != null
                && !isLastChild(this.bannerWebView)) {
            loadCachedScript(this.bannerWebView, "context_android", script);
        }
    }

    /**
     * Tears the tab down: it closes the error dialog, destroys all four WebViews, stops the
     * refresh timer and drops the pending banner runnables so none of them runs against destroyed
     * views. Then it adds this session's site count to the AppMetrica "Sites" profile counter
     * (only when above zero) and tells the activity before the superclass call.
     */
    @Override
    public final void onDestroy() {
        Dialog dialog = this.errorDialog;
        if (dialog != null && dialog.isShowing()) {
            this.errorDialog.dismiss();
        }
        ToastHelper.destroyWebView(context, webView);
        ToastHelper.destroyWebView(context, adsWebView);
        ToastHelper.destroyWebView(context, bannerWebView);
        ToastHelper.destroyWebView(context, scrollBannerWebView);
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
        Handler handler = this.bannerHandler;
        if (handler != null && hideScrollRunnable != null) {
            handler.removeCallbacks(hideScrollRunnable);
        }
        if (handler != null && hideBottomBannerRunnable != null) {
            handler.removeCallbacks(hideBottomBannerRunnable);
        }
        if (handler != null && bottomBannerRunnable != null) {
            handler.removeCallbacks(bottomBannerRunnable);
        }
        int sites = sitesShownSession;
        if (sites > 0) {
            int defaultValue = ActivityAnalitics.DEFAULT_VALUE;
            AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customCounter("Sites").withDelta(sites))
                    .build());
        }
        searchEngineActivity.onBrowserPageDestroyed();
        super.onDestroy();
    }

    /**
     * Loads the saved pre-roll script into adsWebView. Unlike the banner loaders it does not check
     * whether the view is attached or on top, and preRollEmptyCalled is cleared only when a script
     * exists.
     */
    public final void loadPreRollCache() {
        Context mainContext = adsConfig.context;
        String cacheKey = "pre_roll_ads_cache_script";
        String filename = "pre_roll_ads_config";

        SharedPreferences cachePrefs = mainContext.getSharedPreferences(filename, 0);
        String script = cachePrefs.getString(cacheKey, "");
        if (!StringUtils.isEmpty(script)) {
            preRollEmptyCalled = false;
            if (adsWebView != null) {
                loadCachedScript(adsWebView, "preroll_android", script);
            }
        }
    }

    /**
     * Same pattern as loadBottomBannerCache, but with the scroll banner's own preference file; the
     * check is on scrollBannerLayout because that container, not the WebView, is what gets
     * reordered.
     */
    public final void loadScrollBannerCache() {
        scrollBannerEmptyCalled = false;
        Context mainContext = adsConfig.context;
        String cacheKey = "bottom_banner_cache_script";
        String filename = "scroll_banner_cache_file";

        SharedPreferences cachePrefs = mainContext.getSharedPreferences(filename, 0);
        String script = cachePrefs.getString(cacheKey, "");
        if (!StringUtils.isEmpty(script)
                && scrollBannerWebView != null
                && scrollBannerWebView.getParent() != null
                && !isLastChild(scrollBannerLayout)) {
            loadCachedScript(this.scrollBannerWebView, "scroll_android", script);
        }
    }

    /**
     * Shows the message as a long toast and reloads the URL the tab was opened with, if any.
     */
    public final void showErrorAndReload(String message) {
        ToastHelper.showToast(searchEngineActivity, message, 1);
        if (!TextUtils.isEmpty(searchEngineQuery)) {
            webView.loadUrl(searchEngineQuery);
        }
    }

    /**
     * Stops the pending history task, writes the ad-block counter to preferences only if it
     * changed, and pauses the page WebView unless the tab is in picture-in-picture. A page not yet
     * recorded (URL differs from lastHistoryUrl) is saved now, because the delayed task was just
     * cancelled.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (reloadHandler != null && reloadRunnable != null) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }
        AdBlockStats stats = adBlockStats;
        if (stats.dirty) {
            ((SharedPreferences) stats.prefs).edit().putInt("ads_block_count", stats.count).apply();
            stats.dirty = false;
        }
        WebView webView = this.webView;
        if (webView != null) {
            if (!inPictureInPicture) {
                webView.onPause();
            }
            boolean savePage = this.webView.getUrl() != null && !this.webView.getUrl().equals(lastHistoryUrl);
            if (savePage) {
                saveVisitedPage();
            }
        }
    }

    /**
     * canScrollVertically(-1) is true while the page is not at its top; then the bottom banner may
     * hide on a large enough move. At the top, once scrollDistance reaches threshold dp, a
     * DeferredAction runs after 600 ms. Each new call replaces the pending one, so only the last
     * scroll within that time acts.
     */
    public final void onScrollChanged(int dy, int threshold, String action) {
        if (webView.canScrollVertically(-1)) {
            hideBannerOnScroll(dy);
        } else {
            int offset = AppUtils.dpToPx(threshold, context);
            boolean exceeded = scrollDistance >= offset;
            if (exceeded) {
                if (bannerHandler != null && hideScrollRunnable != null) {
                    bannerHandler.removeCallbacks(hideScrollRunnable);
                }
                hideScrollRunnable = new DeferredAction(this, action, false, dy);
                bannerHandler.postDelayed(hideScrollRunnable, 600L);
            }
        }
    }

    /**
     * onStop sets closing. Leaving picture-in-picture after that finishes the activity instead of
     * returning to the tab; otherwise the PiP state is tracked and the controller's PiP icon is
     * reset on exit.
     */
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPiP) {
        if (closing && !isInPiP) {
            getActivity().finish();
        } else {
            inPictureInPicture = isInPiP;
            if (!isInPiP && browserController != null && browserController.pipIcon != null) {
                browserController.pipIcon.setImageResource(R.drawable.ic_picture_in_picture_right_white);
            }
        }
    }

    /**
     * Switches the toolbar to its loading look: stop button and progress bars shown, reload button
     * and favicon hidden. updateToolbar undoes this.
     */
    public final void showSearchViews() {
        searchEngineActivity.stopLoadButton.setVisibility(View.VISIBLE);
        searchEngineActivity.reloadButton.setVisibility(View.GONE);
        searchEngineActivity.favIconView.setVisibility(View.GONE);
        searchEngineActivity.progressBar.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Switches the toolbar out of its loading look once a page finishes. Internal pages get the
     * favicon tinted in the accent colour. A missing favicon, or one under 2 px tall, is replaced
     * by the default icon and hasFavicon is cleared. The favicon is shown only while the trend
     * layout is not visible.
     */
    public final void updateToolbar() {
        if (searchEngineActivity.searchClosed) {
            searchEngineActivity.reloadButton.setVisibility(View.VISIBLE);
            searchEngineActivity.stopLoadButton.setVisibility(View.GONE);
        } else {
            searchEngineActivity.stopLoadButton.setVisibility(View.GONE);
        }
        searchEngineActivity.progressBar.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.GONE);
        if (HelperDispatcher.getInstance(context).isInternalPage(webView.getUrl())) {
            AppUtils.tintImage(searchEngineActivity.favIconView, colorHelper.getAccentColor());
        }
        Drawable drawable = searchEngineActivity.favIconView.getDrawable();
        if (drawable != null && drawable.getIntrinsicHeight() >= 2) {
            hasFavicon = true;
        } else {
            searchEngineActivity.favIconView.setImageResource(R.drawable.default_favicon);
            hasFavicon = false;
        }
        if (searchEngineActivity != null) {
            boolean trendGone = searchEngineActivity.trendMainLayout.getVisibility() != View.VISIBLE;
            if (trendGone) {
                searchEngineActivity.favIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves the counters and flags that onCreate restores. The keys must match onCreate exactly,
     * and a key missing there falls back to 0, false or "".
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("count_pages_was_shows", pagesShownCount);
        outState.putBoolean("pre_roll_ads_was_show", preRollAdsShown);
        outState.putBoolean("pre_roll_ads_was_loading_script", preRollLoadingScript);
        outState.putString("last_load_url", lastLoadUrl);
        outState.putString("last_history_url", lastHistoryUrl);
        outState.putBoolean("redirect_to_ads", redirectToAds);
        outState.putBoolean("pre_roll_empty_called", preRollEmptyCalled);
        outState.putBoolean("banner_empty_called", bannerEmptyCalled);
        outState.putBoolean("scroll_banner_empty_called", scrollBannerEmptyCalled);
        outState.putBoolean("banner_bottom_show", bottomBannerShown);
        outState.putBoolean("banner_bottom_trigger", bottomBannerTrigger);
        outState.putString("previous_db_url", previousDbUrl);
        outState.putString("last_youtube_title", downloadPageTitle);
    }

    /**
     * Marks the toolbar and the chrome client title as loading, then runs TaskRunnable kind 14 on
     * a new thread to upload and search the image at uri.
     */
    public final void loadSearchImage(Uri uri) {
        String loadingText = getString(R.string.Loading);
        searchEngineActivity.urlTextView.setText(R.string.Loading);
        browserController.title = loadingText;
        new Thread(new TaskRunnable(14, this, uri)).start();
    }

    /**
     * redirectToAds is set for both paths. URLs with an intent form are handed to IntentHelper
     * instead of the WebView, so they leave the browser.
     */
    public final void loadUrlOrIntent(String url) {
        redirectToAds = true;
        if (!StringUtils.isEmpty(url)
                && StringUtils.isIntentUrl(url)) {
            IntentHelper.openIntentUrl(searchEngineActivity, url, false);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Marks the tab as closing and runs DelayedActionRunnable kind 0 five seconds later on the
     * main thread; onPictureInPictureModeChanged reads closing.
     */
    @Override
    public final void onStop() {
        super.onStop();
        closing = true;
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedActionRunnable(this, 0), 5000L);
    }

    public final String processUrl(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        if (authority == null) {
            authority = "";
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            scheme = "";
        }
        if (scheme.equals("intent")) {
            return "";
        }
        if (authority.equals("www.instapaper.com")
                && uri.getQueryParameter("u") != null) {
            Uri queryUri = Uri.parse(uri.getQueryParameter("u"));
            url = stripProtocolRelative(queryUri.getEncodedSchemeSpecificPart());
            originUrl = queryUri.getScheme() + "://" + queryUri.getAuthority();
            String favicon = StringUtils.faviconUrl(queryUri.getAuthority());
            iconLoader.load(favicon, searchEngineActivity.favIconView, false, null);
        } else {
            if (!HelperDispatcher.getInstance(context).isInternalPage(webView.getUrl())) {
                iconLoader.load(StringUtils.faviconUrl(authority), searchEngineActivity.favIconView, false, null);
            }
            originUrl = uri.getScheme() + "://" + authority;
            url = stripProtocolRelative(uri.getEncodedSchemeSpecificPart());
        }
        ActivitySearchEngine activity = searchEngineActivity;
        activity.loadPageInfo(url, new SearchEngineUpdateTask(activity, 6));
        ActivitySearchEngine activity1 = searchEngineActivity;
        activity1.loadPageInfo(url, new SearchEngineUpdateTask(activity1, 5));
        return url;
    }

    public final void applyImageSetting() {
        if (webView != null) {
            // With "pref_browser_show_image" true, network images are blocked and not loaded
            // automatically; false allows both. The same preference drives both settings so they
            // never disagree.
            webView.getSettings().setBlockNetworkImage(prefs.getBoolean("pref_browser_show_image", false));
            webView.getSettings().setLoadsImagesAutomatically(!prefs.getBoolean("pref_browser_show_image", false));
        }
    }

    /**
     * Replaces searchEngineUrl with its "url" query parameter, if there is one. When mode is true,
     * the helper also gets the whole extension link and the target before the swap. A URL that
     * cannot be parsed leaves searchEngineUrl unchanged.
     */
    public final void handleExtensionUrl(boolean mode) {
        try {
            Uri uri = Uri.parse(searchEngineUrl);
            String url = "";
            if (uri.getQueryParameterNames().contains("url")) {
                url = uri.getQueryParameter("url");
            }
            if (!TextUtils.isEmpty(url)) {
                if (mode) {
                    webSettingsHelper.loadExtensionInfo(BrowserPageFragment.this, searchEngineUrl, url);
                }
                searchEngineUrl = url;
            }
        } catch (Exception ignored) {
        }
    }

    public final void updateForwardButton(WebView view) {
        if (view.canGoForward()) {
            searchEngineActivity.nextPageIcon.setImageResource(R.drawable.selector_arrowright_browser);
        } else {
            searchEngineActivity.nextPageIcon.setImageResource(R.drawable.ic_arrowright_browser_tr);
        }
    }

    /**
     * Pull-to-refresh is on only when the preference allows it and the URL contains none of
     * mapsHosts. A null URL counts as "", so it matches no host.
     */
    public final void updatePullToRefresh(String url) {
        if (url == null) {
            url = "";
        }
        if (pullToRefreshEnabled) {
            boolean matched = false;
            for (String host : mapsHosts) {
                if (url.contains(host)) {
                    refreshLayout.setEnabled(false);
                    matched = true;
                    break;
                }
            }
            if (!matched) refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Takes the pre-roll ad down. If it was showing (tag true), the tag is cleared, the exit
     * animation starts and the pending auto-hide is cancelled. With bringToFront set,
     * refreshLayout is raised above the ad unless it is already the top child, and it is made
     * visible in any case.
     */
    public final void showPreRollAds(boolean bringToFront) {
        if (isAdsVisible()) {
            adsWebView.setTag(Boolean.FALSE);
            adsWebView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_exit));
            DelayedActionRunnable runnable = this.hideAdsRunnable;
            if (runnable != null) {
                mainHandler.removeCallbacks(runnable);
            }
        }
        if (bringToFront && !isLastChild(refreshLayout)) {
            refreshLayout.bringToFront();
            ViewParent parent = refreshLayout.getParent();
            if (parent != null) {
                parent.requestLayout();
            }
        }
        if (refreshLayout.getVisibility() != View.VISIBLE) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Internal pages are reloaded by TaskRunnable kind 16 on a new thread when checkInternalPage
     * is set; other pages use WebView.reload.
     */
    public final void reloadPage(boolean checkInternalPage) {
        String url = webView.getUrl();
        if (checkInternalPage && HelperDispatcher.getInstance(context).isInternalPage(url)) {
            new Thread(new TaskRunnable(16, this, url)).start();
        } else {
            webView.reload();
        }
    }

    /**
     * Handles a finished page load. Statistics are updated on every call. Page counters, pre-roll
     * and bottom-banner decisions run only for a new URL. The scroll banner check, the toolbar,
     * the tutorial, the history scheduling, the smart button and the zoom override run on every
     * call. The touch handler is disarmed at the end.
     */
    public final void onPageLoaded(WebView view, String url) {
        pageLoadFinished = true;
        pageStartTime = SystemClock.elapsedRealtime();
        StatsCounter stats = statsHelper;
        stats.resetDailyStats();
        SharedPreferences statsPrefs = stats.prefs;
        statsPrefs.edit().putInt("all_sites", statsPrefs.getInt("all_sites", 0) + 1)
                .putInt("today_sites", statsPrefs.getInt("today_sites", 0) + 1).apply();
        // The coin page count rises at most once per 5 s window, so quick redirect chains count as
        // one page.
        if (AppUtils.isTimePassed(stats.lastCoinTime, 5000L)) {
            stats.lastCoinTime = System.currentTimeMillis();
            statsPrefs.edit().putInt("coin_pages", statsPrefs.getInt("coin_pages", 0) + 1).apply();
        }
        // The ad-clearing script from the config runs only when ad limiting is on, the URL
        // contains "yandex.", the config does not disable it for the URL, and no blacklist entry
        // is a substring of the URL.
        ImageRequest adBlock = this.adBlockManager;
        if (adBlock != null && adBlock.limitAds) {
            AppParamsManager clearParams = adsConfig;
            if (clearParams != null) {
                AppInfo appInfo = clearParams.appInfo;
                boolean clearAds = false;
                if (appInfo != null && !StringUtils.isEmpty(appInfo.ads_clear_js)
                        && !StringUtils.isEmpty(url) && url.contains("yandex.") && !clearParams.isAdsClearDisabled(url)) {
                    clearAds = true;
                    List<String> blackListAdsClearJs = clearParams.appInfo.blackListAdsClearJs;
                    if (blackListAdsClearJs != null) {
                        for (String blocked : blackListAdsClearJs) {
                            if (url.contains(blocked)) {
                                clearAds = false;
                                break;
                            }
                        }
                    }
                }
                if (clearAds) {
                    WebViewUtils.evaluateJavascript(this.webView, adsConfig.appInfo.ads_clear_js);
                }
            }
        }
        // The rest of this block runs only once per distinct URL; reader-view loads are never
        // counted. lastLoadUrl is also saved in the instance state, so a reload after recreation
        // is not counted again.
        if (!url.contains("://www.instapaper.com/text?u=") && !url.equals(this.lastLoadUrl)) {
            this.lastLoadUrl = url;
            historyDepth++;
            // Pages count toward the ad thresholds only while gestureHandler.enabled is set; it is
            // cleared at the end of this method, so a load counts only when something enabled it
            // again after the last one.
            if (gestureHandler.enabled) {
                pagesShownCount++;
                sitesShownSession++;
            }
            if (!preRollLoadingScript) {
                AppParamsManager preRollParams = adsConfig;
                int shownCount = pagesShownCount;
                AppInfo appInfo = preRollParams.appInfo;
                boolean showPreRoll = false;
                if (appInfo != null) {
                    SharedPreferences paramsPrefs = preRollParams.prefs;
                    boolean allowed;
                    // preroll_block_show 1 allows the pre-roll unless the user turned on
                    // "pref_limit_ads", 2 always allows it, and any other value blocks it.
                    int prerollBlockShow = appInfo.preroll_block_show;
                    if (prerollBlockShow == 1) {
                        allowed = !paramsPrefs.getBoolean("pref_limit_ads", false);
                    } else if (prerollBlockShow == 2) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                    if (allowed && preRollParams.isAdsAllowed(preRollParams.installTime)) {
                        AppInfo currentInfo = preRollParams.appInfo;
                        if (!(currentInfo != null && currentInfo.premium == 1)) {
                            int eventsToShow = currentInfo.preroll_events_to_show;
                            // After the delay window the per-window count resets. Example:
                            // preroll_events_to_show 3, preroll_block_delay_hours 24,
                            // preroll_block_rf 2. On the third counted page, a last show 30 h ago
                            // resets the count to 0 and the time to now; since 2 >= 0, the
                            // pre-roll shows unless the URL is excluded.
                            if (shownCount >= eventsToShow && eventsToShow > 0) {
                                long currentTimeMillis = System.currentTimeMillis();
                                if (Math.abs(currentTimeMillis - paramsPrefs.getLong("pre_roll_ads_last_time_show", 0L))
                                        >= preRollParams.appInfo.preroll_block_delay_hours * 3600000) {
                                    paramsPrefs.edit().putInt("pre_roll_ads_count_show", 0)
                                            .putLong("pre_roll_ads_last_time_show", currentTimeMillis).apply();
                                }
                                showPreRoll = preRollParams.appInfo.preroll_block_rf >= paramsPrefs.getInt("pre_roll_ads_count_show", 0)
                                        && !preRollParams.isPreRollExcluded(url);
                            }
                        }
                    }
                }
                if (showPreRoll) {
                    // Set before any loading so a second new URL cannot start another pre-roll
                    // load; the flag is never cleared in this class.
                    preRollLoadingScript = true;
                    AppParamsManager cacheParams = adsConfig;
                    Context appContext = this.context;
                    // NULL when there is no config; UPDATE when the cache is older than
                    // preroll_block_update seconds; otherwise CACHE. Example: an update period of
                    // 3600 s and a cache saved 2 h ago give 7,200,000 ms > 3,600,000 ms, so the
                    // script is fetched again.
                    CacheState state = cacheParams.appInfo == null ? CacheState.NULL
                            : Math.abs(System.currentTimeMillis() - appContext.getSharedPreferences("pre_roll_ads_config", 0)
                            .getLong("pre_roll_ads_cache_upd_time", 0L)) > cacheParams.appInfo.preroll_block_update * 1000L
                            ? CacheState.UPDATE
                            : CacheState.CACHE;
                    switch (state) {
                        case CACHE:
                            loadPreRollCache();
                            break;
                        case UPDATE: {
                            // The update time is stored before the request finishes, so a failed
                            // request is not retried until the next period; AdResponseCallback
                            // kind 3 handles the reply.
                            Call call = SearchRestHelper.getPreRollScript(this.context);
                            this.context.getSharedPreferences("pre_roll_ads_config", 0).edit()
                                    .putLong("pre_roll_ads_cache_upd_time", System.currentTimeMillis()).apply();
                            call.enqueue(new AdResponseCallback(this, 3));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            if (adsConfig.isBottomBannerAllowed(url)) {
                AppParamsManager bannerParams = adsConfig;
                switch (bannerParams.getCacheState(bannerParams.getBottomBanner())) {
                    case CACHE:
                        loadBottomBannerCache();
                        break;
                    case UPDATE: {
                        AppInfo.WebBanner banner = adsConfig.getBottomBanner();
                        Call call = SearchRestHelper.getBottomBannerScript(banner != null ? banner.height : 0,
                                this.context, "context_android");
                        this.context.getSharedPreferences("bottom_banner_cache_file", 0).edit()
                                .putLong("bottom_banner_cache_upd_time", System.currentTimeMillis()).apply();
                        call.enqueue(new AdResponseCallback(this, 0));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        AppParamsManager scrollParams = adsConfig;
        int shownPages = pagesShownCount;
        // Unlike the blocks above, this runs on every finished load, even of the same URL. The
        // scroll banner is used only while its eventsToShow is at least pagesShownCount. With
        // eventsToShow 2, the counts 0, 1 and 2 load it and 3 does not.
        boolean showScrollBanner = (scrollParams.hasScrollBanner()
                && scrollParams.isBannerAllowed(scrollParams.appInfo.scrollBanner, url, scrollParams.region))
                && scrollParams.getScrollBanner().eventsToShow >= shownPages;
        if (showScrollBanner) {
            AppParamsManager scrollCacheParams = adsConfig;
            switch (scrollCacheParams.getCacheState(scrollCacheParams.getScrollBanner())) {
                case CACHE:
                    loadScrollBannerCache();
                    break;
                case UPDATE: {
                    AppInfo.WebBanner banner = adsConfig.getScrollBanner();
                    Call call = SearchRestHelper.getBottomBannerScript(banner != null ? banner.height : 0, this.context,
                            "scroll_android");
                    this.context.getSharedPreferences("scroll_banner_cache_file", 0).edit()
                            .putLong("bottom_banner_cache_upd_time", System.currentTimeMillis()).apply();
                    call.enqueue(new AdResponseCallback(this, 1));
                    break;
                }
                default:
                    break;
            }
        }
        if (adsHandler != null && pendingRunnable != null) {
            adsHandler.removeCallbacks(pendingRunnable);
        }
        // Everything below touches views and resources, so it runs only while the fragment is
        // attached.
        if (isAdded()) {
            updateForwardButton(view);
            pageLoadCount++;
            updateTitle(view);
            if (isActive) {
                updateToolbar();
            }
            if (!keepViewsHidden) {
                view.setVisibility(View.VISIBLE);
                bannerWebView.setVisibility(View.VISIBLE);
                scrollBannerWebView.setVisibility(View.VISIBLE);
            }
            // keepViewsHidden is cleared right away on API levels above 19, and otherwise on the
            // second finished load.
            if (Build.VERSION.SDK_INT > 19 || pageLoadCount == 2) {
                keepViewsHidden = false;
            }
            searchEngineActivity.updateNavigationState();
            if (showTutorial) {
                try {
                    TutorialDialogFragment tutorialDialog = new TutorialDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("arg_tutorial_type", 1);
                    tutorialDialog.setArguments(bundle);
                    // The tutorial dialog is shown only in portrait (orientation 1); in landscape
                    // showTutorial stays set, so the next finished load tries again.
                    if (getResources().getConfiguration().orientation == 1) {
                        tutorialDialog.show(getChildFragmentManager(), "tutorial_dialog_fragment");
                        showTutorial = false;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // Each finished new URL restarts the 3.5 s history task, so of several quick redirects
            // only the last page is recorded.
            boolean urlChanged = this.webView.getUrl() != null && !this.webView.getUrl().equals(lastHistoryUrl);
            if (urlChanged) {
                if (reloadHandler != null && reloadRunnable != null) {
                    reloadHandler.removeCallbacks(reloadRunnable);
                }
                reloadRunnable = new ClearHistoryTask(this, 0);
                reloadHandler.postDelayed(reloadRunnable, 3500L);
            }
            if (isActive) {
                this.webView.post(new ClearHistoryTask(this, 1));
            }
        }
        if (isActive) {
            statsHelper.maybeShowSitesCoin(searchEngineActivity, false);
            ActivitySearchEngine activity = searchEngineActivity;
            AppParamsManager activityParams = activity.appParams;
            AppInfo.SmartButton button = activityParams.getSmartButton();
            boolean showButton = false;
            if (button != null && button.id != -1
                    && StringUtils.isValidUrl(button.action_url) && button.rf > 0
                    && button.droprate > 0 && new Random().nextInt(99) <= button.droprate
                    && (activityParams.isLootboxAvailable() || !button.isLootbox())) {
                SharedPreferences buttonPrefs = activityParams.prefs;
                // The button is never offered again after its lootbox was opened. A new button id
                // resets the show count, and each offer uses one of its rf shows. A lootbox also
                // needs enough coins for its cost.
                if (button.id != buttonPrefs.getInt("last_open_lootbox_id", -1)) {
                    if (button.id != buttonPrefs.getInt("smart_button_last_id", -1)) {
                        buttonPrefs.edit().putInt("smart_button_last_id", button.id).putInt("smart_button_show_count", 0).apply();
                    }
                    int showCount = buttonPrefs.getInt("smart_button_show_count", 0);
                    if (showCount < button.rf && (!button.isLootbox()
                            || button.cost <= StatsCounter.getInstance(activityParams.context).getCoinCount())) {
                        buttonPrefs.edit().putInt("smart_button_show_count", showCount + 1).apply();
                        showButton = true;
                    }
                }
            }
            // The button is set up only from idle state 0. The image loads through Glide and
            // SearchEngineImageListener takes the result.
            if (showButton && activity.smartButtonState == 0) {
                AppInfo.SmartButton smartButton = activity.smartButton = activity.appParams.getSmartButton();
                activity.smartButtonData = smartButton;
                activity.smartButtonState = 1;
                activity.smartButtonProgress = smartButton.show_offset;
                Glide.with(activity.appContext).load(Uri.parse(activity.smartButton.img_url))
                        .listener(new SearchEngineImageListener(activity)).into(activity.smartNetButton);
            }
        }
        gestureHandler.enabled = false;
        Context appContext = this.context;
        WebView currentWebView = this.webView;
        // The "force_enable_zoom" preference turns zoom on again after every load, since pages can
        // change it.
        if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("force_enable_zoom", false)) {
            WebViewUtils.setZoomMode(currentWebView, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageSettingsEvent event) {
        applyImageSetting();
    }

    /**
     * Hides the bottom banner by putting the page back on top, after cancelling all three pending
     * banner runnables so none brings it back. BannerState.None, no animation config, or an
     * unknown animation code such as 6 swap the views at once. Alpha always fades. Choose picks
     * the exit by animation code and, for codes 1 and 3, by position (1 means top).
     * AnimationEndListener finishes after the animation. lastScrollY is reset even when the banner
     * was not showing.
     */
    public final void hideBottomBanner(BannerState state) {
        if (bannerHandler != null && hideScrollRunnable != null) {
            bannerHandler.removeCallbacks(hideScrollRunnable);
        }
        if (bannerHandler != null && hideBottomBannerRunnable != null) {
            bannerHandler.removeCallbacks(hideBottomBannerRunnable);
        }
        if (bannerHandler != null && bottomBannerRunnable != null) {
            bannerHandler.removeCallbacks(bottomBannerRunnable);
        }
        if (isLastChild(bannerWebView)) {
            if (state != BannerState.None) {
                AppInfo.BottomBanner bannerInfo = adsConfig.getBottomBanner();
                if (bannerInfo != null && bannerInfo.animation > 0) {
                    int animRes = 0;
                    if (state == BannerState.Alpha) {
                        animRes = R.anim.ads_alpha_out;
                    } else {
                        boolean isTopPosition = bannerInfo.position == 1;
                        int anim = bannerInfo.animation;
                        if (anim == 1 || anim == 3) {
                            animRes = isTopPosition ? R.anim.ads_up_down_out : R.anim.ads_down_up_out;
                        } else if (anim == 2) {
                            animRes = R.anim.ads_left_right_out;
                        } else if (anim == 4) {
                            animRes = R.anim.ads_right_left_out;
                        } else if (anim == 5) {
                            animRes = R.anim.ads_alpha_out;
                        }
                    }
                    View bannerViewer = bannerWebView;
                    if (animRes > 0) {
                        Animation anim = AnimationUtils.loadAnimation(context, animRes);
                        anim.setAnimationListener(new AnimationEndListener(this, 0));
                        bannerViewer.startAnimation(anim);
                    } else {
                        bringBannersToFront();
                    }
                } else {
                    bringBannersToFront();
                }
            } else {
                bringBannersToFront();
            }
        }
        lastScrollY = 0;
    }

    /**
     * Hides the bottom banner when the page has moved more than scrollToHide dp (20 dp without
     * config) from lastScrollY. Example: at density 2, 20 dp is 40 px, so with lastScrollY 0 a
     * scroll to y 50 hides it and y 30 does not.
     */
    public final void hideBannerOnScroll(int y) {
        AppInfo appInfo = adsConfig.appInfo;
        int threshold = appInfo != null && appInfo.bottomBanner != null
                ? adsConfig.getBottomBanner().scrollToHide : 20;
        if (Math.abs(lastScrollY - y) > AppUtils.dpToPx(threshold, context)) {
            hideBottomBanner(BannerState.Choose);
        }
    }

    /**
     * Scrolling while more of the page lies below: the bottom banner goes once the page moved
     * far enough from where it was shown.
     */
    public final void updateBottomBanner(int height) {
        hideBannerOnScroll(height);
    }

    /**
     * Same flow as hideBottomBanner for the scroll banner container: codes 1 and 3 slide up-down,
     * 2 and 4 slide sideways and 5 fades, with no position check. scrollBannerOffset is reset only
     * when the banner was on top.
     */
    public final void hideScrollBanner(BannerState state) {
        if (bannerHandler != null && hideScrollBannerRunnable != null) {
            bannerHandler.removeCallbacks(hideScrollBannerRunnable);
        }
        if (bannerHandler != null && showScrollBannerRunnable != null) {
            bannerHandler.removeCallbacks(showScrollBannerRunnable);
        }
        if (isLastChild(scrollBannerLayout)) {
            if (state != BannerState.None) {
                AppInfo.WebBanner bannerInfo = adsConfig.getScrollBanner();
                if (bannerInfo != null && bannerInfo.animation > 0) {
                    int animRes = 0;
                    if (state == BannerState.Alpha) {
                        animRes = R.anim.ads_alpha_out;
                    } else {
                        int anim = bannerInfo.animation;
                        if (anim == 1) {
                            animRes = R.anim.ads_up_down_out;
                        } else if (anim == 2) {
                            animRes = R.anim.ads_left_right_out;
                        } else if (anim == 3) {
                            animRes = R.anim.ads_up_down_out;
                        } else if (anim == 4) {
                            animRes = R.anim.ads_right_left_out;
                        } else if (anim == 5) {
                            animRes = R.anim.ads_alpha_out;
                        }
                    }
                    View bannerViewer = scrollBannerLayout;
                    if (animRes > 0) {
                        Animation anim = AnimationUtils.loadAnimation(context, animRes);
                        anim.setAnimationListener(new AnimationEndListener(this, 0));
                        bannerViewer.startAnimation(anim);
                    } else {
                        bringBannersToFront();
                    }
                } else {
                    bringBannersToFront();
                }
            } else {
                bringBannersToFront();
            }
            scrollBannerOffset = 0;
        }
    }

    /**
     * The fragment is attached to its activity, so views and resources may be used.
     */
    public final boolean isReady() {
        return isAdded() && getActivity() != null;
    }

    /**
     * The page the tab was opening turned out to be a file: the download takes it, and the tab
     * goes back to the page before it, so it does not stay on an empty page.
     */
    public final void onDownloadFromPage(WebView view, String url) {
        // The WebView's own back-stack step; with nothing to go back to, the tab stays where it
        // is.
        if (view.canGoBack()) {
            view.goBack();
        }
    }

    /**
     * Null before the view exists; otherwise whatever WebView.getUrl returns, which can itself be
     * null before any load.
     */
    public final String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    /**
     * The page screenshot laid over the WebView during a tab or link transition.
     */
    public final boolean isOverlayShown() {
        return pageScreenView.getVisibility() == View.VISIBLE;
    }

    /**
     * The overlay is only hidden when visible; the fade plays only when animate is set, and it is
     * marked GONE at once so isOverlayShown turns false immediately.
     */
    public final void hideOverlay(boolean animate) {
        if (pageScreenView != null && pageScreenView.getVisibility() == View.VISIBLE) {
            if (animate) {
                pageScreenView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_exit));
            }
            pageScreenView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads hideBanners, which marks the error state.
     */
    public final boolean isErrorShown() {
        return hideBanners;
    }

    /**
     * Leaves the error state and loads the page that failed again.
     */
    public final void loadUrlAfterError(String url) {
        // The flag is cleared and the banner views shown again before loading, so the ads come
        // back with the retried page.
        hideBanners = false;
        bannerWebView.setVisibility(View.VISIBLE);
        scrollBannerWebView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * True only inside the search activity when the image search text matches; false without the
     * activity.
     */
    public final Boolean isSearchReady() {
        return (searchEngineActivity != null)
                && isSearchTextSynced();
    }

    /**
     * True when an image search is under way and the non-empty search field equals both the query
     * of the image result and the URL the tab was opened with.
     */
    public final boolean isSearchTextSynced() {
        String text = searchEngineActivity.searchInput.getText().toString();
        return (imageSearchResult != null)
                && (searchImageUri != null)
                && (!TextUtils.isEmpty(text))
                && (text.equals(imageSearchResult.query))
                && (text.equals(searchEngineQuery));
    }

    /**
     * The pre-roll view carries its visibility as a Boolean tag; anything else, including no tag,
     * counts as not visible.
     */
    public final boolean isAdsVisible() {
        Object tag = adsWebView.getTag();
        return tag instanceof Boolean && (Boolean) tag;
    }

    /**
     * Opens the store page for the intent's package; returns false without a package and otherwise
     * whatever the resolvable-start helper reports.
     */
    public final boolean openMarketForPackage(Intent intent) {
        String pkg = intent.getPackage();
        if (!StringUtils.isEmpty(pkg)) {
            return IntentHelper.startIntentIfResolvable(searchEngineActivity,
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + pkg)));
        }
        return false;
    }

    /**
     * Records the current page in two places. Outside private mode a history row goes to the
     * database on a new thread, linked to the previous row through previousDbUrl, and the search
     * query that opened the tab is attached only to the first saved page. While visual history is
     * on and the fragment is attached, a visual tile is built as well, with a title from the page,
     * or from the host when there is no title.
     */
    public final void saveVisitedPage() {
        if (!blockSettings.privateMode) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Uri uriValue = Uri.parse(url);
                String uriValueHost = uriValue.getAuthority();
                if (uriValueHost != null && uriValueHost.equals("www.instapaper.com")
                        && uriValue.getQueryParameter("u") != null) {
                    uriValueHost = Uri.parse(uriValue.getQueryParameter("u")).getAuthority();
                }
                String title = browserController.title;
                if (TextUtils.isEmpty(title)) {
                    title = url;
                }
                if (!HelperDispatcher.getInstance(context).isHistoryExcluded(url)) {
                    SearchRepository search = historyStore;
                    HistoryItem item = new HistoryItem(url, title, StringUtils.faviconUrl(uriValueHost),
                            System.currentTimeMillis(), "", initialSearchQuery, previousDbUrl);
                    String itemTitle = item.title;
                    // Rows with an empty title or URL, or either longer than 10,000 characters,
                    // are dropped. The title falls back to the URL above, so an empty title only
                    // remains when the URL is also empty.
                    if (!StringUtils.isEmpty(itemTitle) && itemTitle.length() <= 10000) {
                        String itemUrl = item.url;
                        if (!StringUtils.isEmpty(itemUrl) && itemUrl.length() <= 10000) {
                            new Thread(new DatabaseTask(search, item, 1)).start();
                        }
                    }
                }
                previousDbUrl = url;
                // The query is cleared in the arguments and in the activity intent as well, so
                // recreation or a new fragment from the same intent does not attach it again.
                if (!StringUtils.isEmpty(initialSearchQuery)) {
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        initialSearchQuery = "";
                        bundle.putString("search_query", "");
                        if (getActivity() != null) {
                            getActivity().getIntent().putExtra("search_query", "");
                        }
                    }
                }
            }
        }
        // lastHistoryUrl is updated here, which stops onPause and onPageLoaded from saving the
        // same URL twice.
        if (isAdded() && historyManager.enabled) {
            lastHistoryUrl = webView.getUrl();
            currentHistoryItem = new VisualHistoryItem();
            currentHistoryItem.id = System.currentTimeMillis();
            currentHistoryItem.url = lastHistoryUrl;
            if (browserController.title.equals("")) {
                String itemTitle = currentHistoryItem.url;
                if (!StringUtils.isEmpty(itemTitle)) {
                    // Without a page title the tile uses the capitalised host, for example
                    // "example.com" becomes "Example.com"; a URL without a host keeps the URL
                    // itself as the title.
                    String host = Uri.parse(itemTitle).getHost();
                    if (!StringUtils.isEmpty(host)) {
                        if (host.endsWith("/")) {
                            itemTitle = host.substring(0, host.length() - 1);
                        } else {
                            itemTitle = host;
                        }
                        if (itemTitle.length() > 1) {
                            itemTitle = itemTitle.substring(0, 1).toUpperCase() + itemTitle.substring(1);
                        }
                    }
                    currentHistoryItem.title = itemTitle;
                } else {
                    currentHistoryItem.title = getString(R.string.VHVBlankTitle);
                }
            } else {
                currentHistoryItem.title = browserController.title;
            }
            saveHistoryWithThumbnail(context, webView, currentHistoryItem, searchEngineActivity.favIconView, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PullToRefreshEvent event) {
        // Re-reads the preference, then applies the per-URL maps rule to the current page.
        pullToRefreshEnabled = prefs.getBoolean("pref_pull_to_refresh", false);
        if (webView != null) {
            updatePullToRefresh(webView.getUrl());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        // Applies the new theme to the page WebView through setupWebView.
        setupWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ZoomModeEvent event) {
        // Zoom mode 1 turns zoom on and 0 turns it off, the same value onPageLoaded uses when it
        // forces zoom.
        WebViewUtils.setZoomMode(webView, event.enabled ? 1 : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextZoomEvent event) {
        if (webView != null && webSettingsHelper != null) {
            WebSettings settings = webView.getSettings();
            // Text zoom changes by a relative step: 100 with delta 10 becomes 110, and a negative
            // delta shrinks it.
            settings.setTextZoom(settings.getTextZoom() + event.delta);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        if (webView != null && !StringUtils.isEmpty(webView.getUrl())) {
            // Reload only when a page is loaded; an empty tab ignores the event.
            webView.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeolocationEvent event) {
        if (webView != null) {
            webView.getSettings().setGeolocationEnabled(event.enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RotationEvent event) {
        if (browserController != null) {
            // The chrome client reads allowRotation when it goes fullscreen for video.
            browserController.allowRotation = event.allowRotation;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        // Recolours the refresh spinner and the load bar with the new accent colour.
        refreshLayout.setColorSchemeColors(colorHelper.getAccentColor());
        applyProgressColor(loadProgressBar, colorHelper);
    }
}
