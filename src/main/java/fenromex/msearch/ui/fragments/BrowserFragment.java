/*
 * Runs a single browser page inside the hosting search activity: it builds and configures the main
 * WebView plus a second WebView for pre-roll ad pages, and loads the start URL from the fragment
 * arguments after rewriting it for referrer, clid and extension parameters. Page events from the
 * clients it installs come back through public methods such as applyUrlTitle, resetToolbar,
 * showLoadingState and updateNavigationButtons, which drive the activity's toolbar views directly.
 * On pause it saves the current page to visual history with a screenshot and a color taken from
 * the favicon. Settings-change events handled by the onEvent methods re-apply preferences to the
 * live WebView, and lifecycle callbacks save, restore and release the shared state.
 */
package fenromex.msearch.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Formatter;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import common.AdBlockCounter;
import common.AdBlockHelper;
import common.AdsManager;
import common.AdsSettingsChangedEvent;
import common.AppSettings;
import common.AutoRotateVideoChangedEvent;
import common.BaseWebViewClient;
import common.BrowserChromeClient;
import common.BrowserTouchListener;
import common.BrowserWebViewClient;
import common.ColorHelper;
import common.DownloadHelper;
import common.FaviconLoader;
import common.GeolocationChangedEvent;
import common.PullToRefreshChangedEvent;
import common.ReloadPageEvent;
import common.ScreenshotSaveTask;
import common.ScreenshotUtils;
import common.ShowImagesChangedEvent;
import common.ThemeChangedEvent;
import common.UrlUtils;
import common.VisualHistoryChangedEvent;
import common.VisualHistoryManager;
import common.WebSettingsChangedEvent;
import common.WebSettingsHelper;
import common.WebViewUtils;
import o.clq;
import o.yd;
import o.ye;
import o.yg;
import o.yh;
import o.yi;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Many fields are public because the WebView and Chrome clients created here receive this fragment
 * and read or update its state during page loads.
 */
public class BrowserFragment extends Fragment implements View.OnClickListener {
    // Views
    public WebView webView;
    public ProgressBar progressBar;
    private ImageView retryButton;
    public ViewGroup errorConnectionLayout;
    public ImageView pageScreenshot;

    public SwipeRefreshLayout refreshLayout;
    public WebView webViewAds;

    // Helpers
    private WebSettingsHelper settingsHelper;
    private AdBlockHelper adBlockHelper;
    public AdsManager adsHelper;
    private BaseWebViewClient webViewClient;
    private ColorHelper colorHelper;
    public BrowserChromeClient chromeClient;
    private VisualHistoryManager historyHelper;
    private AdBlockCounter adBlockCounter;
    private FaviconLoader faviconLoader;
    public DownloadHelper downloadHelper;
    // Downloader listener
    private DownloadListener downloadListener;

    // Other
    public View webContainer;
    public ActivitySearchEngine searchActivity;
    /**
     * False after resetToolbar had to fall back to the default favicon because the activity's
     * favicon view held no usable image.
     */
    public boolean faviconReady = true;
    public boolean pullToRefreshEnabled = false;
    public Timer timer;
    private SharedPreferences prefs;

    // Options
    public String searchUrl;
    public Context appContext;
    public boolean blockAds = false;
    public boolean isActive = true;
    public String currentOrigin = "";
    public boolean wasRestored = false;
    public boolean showProgressBar = false;
    public boolean pendingLoad = false;
    public boolean urlLoaded = false;
    public boolean pcModeEnabled = false;

    public long lastTimestamp = 0;

    // количество просмотренных страниц.
    public int pagesShown = 0;

    //показывает, был  ли показан пре-ролл
    public boolean preRollAdsShown = false;

    //загрузился ли пре-ролл скрипт
    public boolean preRollScriptLoaded = false;

    public int visitCount = 0;

    //Визуальная история
    public VisualHistoryItem historyItem;
    /**
     * Preference key that is true until the tutorial path in onCreateView has run once; it
     * defaults to true when absent.
     */
    public static String tutorialBrowserKey = "with_tutorial_browser";

    public String userAgent = "";
    private boolean tutorialPending = false;
    private boolean firstLaunch = true;
    private boolean redirectFlag = false;
    boolean pageError = false;
    private int redirectCount = 0;
    /**
     * Substrings matched with contains() against the page URL; on any match updatePullToRefresh
     * turns swipe-to-refresh off even when the user enabled it.
     */
    private String[] mapHosts = new String[]
            {
                    "here.com",
                    "maps.yandex",
                    "maps.mail",
                    "maps.yahoo",
                    "bing.com/maps",
                    "google.ru/maps",
                    "google.com/maps",
                    "google.de/maps",
                    "google.es/maps",
                    "metro.yandex.ru",
                    "rbc.ru",
                    "mail.yandex.ru",
                    "translate.yandex.ru"
            };
    /**
     * Handler and runnable pair that removeDelayedRunnable cancels; removal does nothing while
     * pendingRunnable is null.
     */
    private Handler delayHandler = new Handler();

    private String appUrl = UrlUtils.DEFAULT_URL;
    private boolean adsEnabled = false;

    /**
     * Main-thread handler on which hideRunnable is expected to be posted, so that cancelHideAds
     * can remove it.
     */
    public Handler mainHandler = new Handler();
    public Runnable hideRunnable;
    private Runnable pendingRunnable;
    /**
     * Only carried through the saved instance state here, under the key "last_load_url".
     */
    private String lastLoadUrl = "";

    /**
     * URL last written to visual history; hasNewPage compares against it so that repeated pauses
     * on one page save it only once, and it survives recreation through the saved state.
     */
    private String lastHistoryUrl = "";
    private AlertDialog dialog;

    /**
     * Restores the ad and history counters saved by onSaveInstanceState, creates the shared
     * AdBlockCounter on first use, reads the ad settings and registers this fragment for events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof ActivitySearchEngine)
            searchActivity = (ActivitySearchEngine) getActivity();

        // The keys read here match those written in onSaveInstanceState; on a first creation every
        // field keeps its declared default.
        if (savedInstanceState != null) {
            pagesShown = savedInstanceState.getInt("count_pages_was_shows");
            preRollAdsShown = savedInstanceState.getBoolean("pre_roll_ads_was_show");
            preRollScriptLoaded = savedInstanceState.getBoolean("pre_roll_ads_was_loading_script");
            lastLoadUrl = savedInstanceState.getString("last_load_url", "");
            lastHistoryUrl = savedInstanceState.getString("last_history_url", "");
            redirectToAds = savedInstanceState.getBoolean("redirect_to_ads", false);
        }
        appContext = getActivity().getApplicationContext();
        // The counter is a process-wide instance created lazily here; later fragments reuse it, so
        // the block count accumulates across pages.
        if (AdBlockCounter.instance == null) {
            AdBlockCounter.instance = new AdBlockCounter(appContext);
        }
        adBlockCounter = AdBlockCounter.instance;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        adsHelper = AdsManager.getInstance(appContext);
        updateAdsSetting();
        ActivityAnalitics.reportBrowserOpen();

        // Register event listener
        if (!clq.a().b(this))
            clq.a().a(this);
    }

    /**
     * Ads count as enabled only when the user setting and the ad availability check both return
     * true.
     */
    private void updateAdsSetting() {
        adsEnabled = AppSettings.isAdsEnabled(appContext) && AdsManager.isAdsAvailable(appContext);
    }

    /**
     * Inflates the page layout, wires the WebViews, refresh layout and error view, builds the
     * start URL from the arguments and preferences, and posts its load. It also installs the
     * download listener, the Chrome client, and a client for the ads WebView that handles banner
     * navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View browserView = inflater.inflate(R.layout.fragment_browser_page, null);

        // pc mode arg enabled/disabled
        if (getArguments() != null)
            pcModeEnabled = (getArguments().getBoolean("pc_mode_enabled", false));

        colorHelper = ColorHelper.getInstance(getActivity().getApplicationContext());

        webContainer = browserView.findViewById(R.id.layoutWithWebView);

        adBlockHelper = AdBlockHelper.getInstance(appContext);
        // Any timer from an earlier view of this fragment is cancelled before a new one is made,
        // so scheduled tasks from the old view do not keep running.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        historyHelper = VisualHistoryManager.getInstance(appContext);
        webView = (WebView) browserView.findViewById(R.id.webView);
        webViewAds = (WebView) browserView.findViewById(R.id.webViewAds);

        pageScreenshot = (ImageView) browserView.findViewById(R.id.ivPageScreen);

        progressBar = (ProgressBar) browserView.findViewById(R.id.pbSiteLoad);
        refreshLayout = (SwipeRefreshLayout) browserView.findViewById(R.id.refreshLayout);
        applyProgressColor();

        errorConnectionLayout = (ViewGroup) browserView.findViewById(R.id.layoutWithErrorConnection);
        retryButton = (ImageView) errorConnectionLayout.findViewById(R.id.ivRetry);
        retryButton.setOnClickListener(this);

        WebViewUtils.setupRefreshLayout(getActivity(), refreshLayout, webView);

        // Init pull to refresh param
        pullToRefreshEnabled = prefs.getBoolean("pref_pull_to_refresh", false);
        // The refresh layout starts enabled or disabled from the preference; updatePullToRefresh
        // later refines this per URL.
        if (pullToRefreshEnabled) {
            refreshLayout.setEnabled(true);
        } else
            refreshLayout.setEnabled(false);

        final boolean autoRotateVideo = prefs.getBoolean("pref_auto_rotate_video", false);

        settingsHelper = new WebSettingsHelper(getActivity(), webView);

        // The default user agent is captured before any override, so that turning PC mode off
        // later restores the stock string stored in userAgent.
        WebSettings webSettings = webView.getSettings();
        userAgent = webSettings.getUserAgentString();

        //Получаем параметры с которыми открылась активити
        Bundle arguments = getArguments();

        // Without arguments, searchUrl stays null and the page falls through to the empty-URL
        // handling further down.
        if (arguments != null) {
            searchUrl = arguments.getString("search_engine_url");

            //если отключены туториалы, не проверяем туториалы
            if (prefs.getBoolean(tutorialBrowserKey, true)) {
                // Проверим реферальную ссылку
                String referrerStr = prefs.getString("pref_referrer_open_url", "");

                //If referrer string empty then processed values with tutorial, other case without tutorial.
                if (TextUtils.isEmpty(referrerStr)) {
                    // Marks the tutorial as pending and clears the key at once with a synchronous
                    // commit, so it is offered on one launch only.
                    tutorialPending = true;
                    prefs.edit().putBoolean(tutorialBrowserKey, false).commit();
                } else {
                    // With a stored referrer, the start URL is wrapped in a redirect URL and the
                    // referrer is cleared, but the tutorial key stays true, so a later launch
                    // checks again.
                    searchUrl = "https://www.portal.example/services/start.php?url=" + searchUrl;
                    ActivityAnalitics.reportReferrerUrl(searchUrl);
                    prefs.edit().putString("pref_referrer_open_url", "").commit();
                }
            }

            isActive = arguments.getBoolean("arg_is_active", true);
        }

        // PC mode swaps in a fixed desktop user-agent string; otherwise the captured default is
        // set back.
        if (pcModeEnabled) {
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 YaBrowser/18.1.1.839 Yowser/2.5 Safari/537.36");
        } else
            webSettings.setUserAgentString(userAgent);

        // Cache, database and DOM storage are switched on after the helper's settings are applied,
        // so these three values hold whatever the helper set.
        settingsHelper.applySettings(webSettings, true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        applyImageSettings();

        // On API levels below 17 a fixed Android 2.3 mobile user agent overrides both the desktop
        // and the default string set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        }

        webViewClient = new BrowserWebViewClient(this, getActivity());
        webView.setWebViewClient(webViewClient);

        // Keyboard stays hidden either way; the window resizes for the page while the WebView has
        // focus and pans otherwise.
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    searchActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        webView.setOnTouchListener(new BrowserTouchListener(searchActivity));

        faviconLoader = FaviconLoader.getInstance(appContext);

        //добавляем к URL referrer-str
        if (searchUrl != null && searchUrl.indexOf("clid=") != -1) {
            String refUrl = prefs.getString("pref_referrer_bookmark_str", "");

            if (!refUrl.equals("")) {
                final int insertPos = searchUrl.indexOf("clid=");
                String clid = searchUrl.substring(insertPos);

                if (prefs.getBoolean("pref_refferer_replace_initial_clid", false)) {
                    clid = clid.substring(0, 5) + refUrl;
                } else clid = clid + "-" + refUrl;

                searchUrl = searchUrl.substring(0, insertPos) + clid;
            }
        }

        //проверка на параметры установки расширения.
        if (searchUrl != null && !searchUrl.equals("")) {
            // Extension URLs are rewritten before loading: both kinds take the target page from
            // their "url" query parameter, and only the first kind also installs the extension.
            if (searchUrl.startsWith("smartsearch://Extentions")) {
                handleExtensionUrl(true);
            } else if (searchUrl.startsWith("smartsearch://OpenUrl")) {
                handleExtensionUrl(false);
            }

            // The load is posted to the WebView's queue and checks for null again, because the
            // view may have been torn down before the runnable runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && searchUrl != null) {
                        webView.loadUrl(searchUrl);
                        urlLoaded = true;
                    }
                }
            });
        } else if (isActive) {
            // Only the active page reports an empty URL to the activity.
            searchActivity.onEmptyUrl();
        }

        // Downloads started by a page go to the helper, which receives the URL, content
        // disposition, MIME type and WebView; the user agent and length arguments are not passed
        // on.
        downloadHelper = new DownloadHelper(getActivity(), getChildFragmentManager());
        downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadHelper.download(url, contentDisposition, mimetype, webView);
            }
        };

        webView.setDownloadListener(downloadListener);

        // init chrome client
        chromeClient = new BrowserChromeClient(
                searchActivity, (ViewGroup) searchActivity.findViewById(R.id.mainLayout), (ViewGroup) searchActivity.findViewById(R.id.linBrowser),
                progressBar, webView, searchActivity.titleView, this, autoRotateVideo);

        // The Chrome client is given the activity's layouts, progress bar and title view, so page
        // progress and titles update the activity's UI directly.
        webView.setWebChromeClient(chromeClient);
        settingsHelper.init();

        // The ads WebView gets its own settings helper built over it, so the main view's helper
        // stays bound to the main WebView.
        WebSettingsHelper setedingHel = new WebSettingsHelper(getActivity(), webViewAds);
        setedingHel.applySettings(webViewAds.getSettings(), true);

        // Client for the pre-roll page, which signals closing and clicks by navigating to URLs
        // that are intercepted here.
        webViewAds.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each new ad page clears both flags, so pageFinished reflects only the page now
                // loading.
                pageError = false;
                pageFinished = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("banner://close") || url.equals("banner://emptybanner")) {
                    ActivityAnalitics.reportPreRollClose();
                    hideAdsView();
                    return true;
                } else if (!url.startsWith("banner://")) {
                    //переход на сайт
                    ActivityAnalitics.reportPreRollClick();
                    hideAdsView();

                    redirectToAds = true;
                    webView.loadUrl(url);

                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // An error on the ad page hides the ad view if it is visible, so a broken ad does
                // not cover the page.
                pageError = true;

                if (webViewAds.getVisibility() == View.VISIBLE) {
                    hideAdsView();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page counts as finished only if no error arrived after it started.
                if (!pageError)
                    pageFinished = true;
            }
        });

        return browserView;
    }

    /**
     * True once the ad page has loaded without an error since its last start.
     */
    boolean pageFinished = false;

    /**
     * Set when the user clicks through the pre-roll ad; kept across recreation under
     * "redirect_to_ads".
     */
    private boolean redirectToAds = false;
    /**
     * Handler and runnable used by cancelScroll, which onPause calls.
     */
    private Handler scrollHandler = new Handler();
    private Runnable scrollRunnable;

    /**
     * The fade-out runs only when the ad view is not already INVISIBLE, so repeated calls do not
     * restart it, and any scheduled hide is then dropped. The refresh layout holding the page is
     * made visible on every call.
     */
    public void hideAdsView() {
        if (webViewAds.getVisibility() != View.INVISIBLE) {
            webViewAds.setVisibility(View.INVISIBLE);
            Animation alphaAnimation = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
            webViewAds.startAnimation(alphaAnimation);
            cancelHideAds();
        }

        if (refreshLayout.getVisibility() != View.VISIBLE)
            refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Removes a pending hideRunnable from mainHandler; with no runnable set it does nothing.
     */
    public void cancelHideAds() {
        if (hideRunnable != null) {
            mainHandler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Static so the runnable holds only the fragment it is given, not an implicit outer reference;
     * running it just calls hideAdsView.
     */
    public static final class HideAdsRunnable implements Runnable {
        final BrowserFragment fragment;

        public HideAdsRunnable(BrowserFragment browserFragment) {
            fragment = browserFragment;
        }

        @Override
        public void run() {
            fragment.hideAdsView();
        }
    }

    private void handleExtensionUrl(boolean isSetupExtension) {
        //формируем обычную ссылку из ссылки с установкой расширений.
        try {
            Uri uri = Uri.parse(searchUrl);

            Set<String> s = uri.getQueryParameterNames();

            String extensionStartPage = "";

            if (s.contains("url")) {
                extensionStartPage = uri.getQueryParameter("url");
            }

            if (!TextUtils.isEmpty(extensionStartPage)) {
                // The installer receives the full extension URL, read before searchUrl is
                // overwritten on the next line.
                if (isSetupExtension) {
                    settingsHelper.installExtension(this, searchUrl, extensionStartPage);
                }
                searchUrl = extensionStartPage;
            }

        } catch (Exception ex) {

        }

    }

    /**
     * The retry icon hides the connection-error layout and reloads the current page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRetry:
                errorConnectionLayout.setVisibility(View.GONE);
                webView.reload();
                break;
        }
    }

    /**
     * Loads the pre-roll HTML cached in the "pre_roll_ads_config" preferences; an empty cache
     * loads nothing.
     */
    public void loadPreRollFromCache() {
        SharedPreferences prefs = adsHelper.context.getSharedPreferences("pre_roll_ads_config", Context.MODE_PRIVATE);

        String preRollCounts = prefs.getString("pre_roll_ads_cache_script", "");

        if (!UrlUtils.isEmpty(preRollCounts))
            loadPreRollHtml(preRollCounts);
    }

    /**
     * The HTML is loaded with a fixed base URL, so relative links and scripts in it resolve
     * against that address.
     */
    public void loadPreRollHtml(String preRollWebPage) {
        if (webViewAds != null) {
            webViewAds.loadDataWithBaseURL(new Formatter().format("https://portal.example/services/%1$s.php", "preroll_android").toString(), preRollWebPage, "text/html", "UTF-8", null);
        }
    }

    public static void showExtensionError(Context context) {
        Toast.makeText(context,
                R.string.DialogSetupExtensionMistake,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Back counts as enabled when the WebView can go back or the activity has its own back
     * history; forward follows only the WebView. Disabled arrows get the dimmed icon, and the back
     * layout is shown only if the activity allows it.
     */
    public void updateNavigationButtons(WebView webView) {
        // Set back arrow color
        boolean forwardEnabled = true;
        forwardEnabled = webView.canGoForward();
        boolean backEnabled = false;
        backEnabled = webView.canGoBack() || searchActivity.hasBackHistory;

        if (!backEnabled) {
            searchActivity.backButton.setImageResource(R.drawable.ic_arrowleft_browser_tr);
            searchActivity.backLayout.setVisibility(View.GONE);
        } else {
            searchActivity.backButton.setImageResource(R.drawable.selector_arrowleft_browser);

            if (searchActivity.backLayoutEnabled)
                searchActivity.backLayout.setVisibility(View.VISIBLE);
        }

        if (!forwardEnabled) {
            searchActivity.forwardButton.setImageResource(R.drawable.ic_arrowright_browser_tr);
        } else
            searchActivity.forwardButton.setImageResource(R.drawable.selector_arrowright_browser);
    }

    /**
     * Puts the toolbar into its idle state after a load: stop, loading and progress views hidden,
     * reload shown if enabled, and a favicon chosen.
     */
    public void resetToolbar() {
        if (searchActivity.reloadButtonEnabled)
            searchActivity.reloadButton.setVisibility(View.VISIBLE);

        searchActivity.stopButton.setVisibility(View.GONE);
        searchActivity.loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        Drawable d = searchActivity.faviconView.getDrawable();

        // Если иконка сайта пустая, вставляем по умолчанию
        if (d == null || d.getIntrinsicHeight() < 2) {
            // A drawable under 2 pixels high counts as no icon; this includes drawables that
            // report -1 because they have no intrinsic size.
            searchActivity.faviconView.setImageResource(R.drawable.default_favicon);
            faviconReady = false;
        } else
            faviconReady = true;

        if (searchActivity != null) {
            if (!searchActivity.isFaviconHidden())
                searchActivity.faviconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toolbar state while a page loads: stop button and loading indicator shown, reload button and
     * favicon hidden.
     */
    public void showLoadingState() {
        searchActivity.stopButton.setVisibility(View.VISIBLE);
        searchActivity.reloadButton.setVisibility(View.GONE);

        searchActivity.faviconView.setVisibility(View.GONE);
        searchActivity.loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public String applyUrlTitle(String loadingString) {
        Uri uri = Uri.parse(loadingString);
        String authority = uri.getAuthority();
        if (authority == null) authority = "";
        String scheme = uri.getScheme();
        if (scheme == null) scheme = "";
        String menuTitle;

        // "intent:" URLs return an empty string and leave the address bar, origin and favicon
        // untouched.
        if (scheme.equals("intent")) {
            return "";
        }

        // For this host the page named in the "u" query parameter is shown instead, with its own
        // origin and favicon; without that parameter it is handled like any other URL.
        if (authority.equals("www.instapaper.com")) {
            String linkUrl = uri.getQueryParameter("u");

            if (linkUrl != null) {
                Uri linkUri = Uri.parse(linkUrl);
                menuTitle = stripScheme(linkUri.getEncodedSchemeSpecificPart());
                currentOrigin = linkUri.getScheme() + "://" + linkUri.getAuthority();
                faviconLoader.load(UrlUtils.normalizeHost(linkUri.getAuthority()), searchActivity.faviconView, false);
            } else {
                faviconLoader.load(UrlUtils.normalizeHost(authority), searchActivity.faviconView, false);
                currentOrigin = uri.getScheme() + "://" + authority;
                menuTitle = stripScheme(uri.getEncodedSchemeSpecificPart());
            }
        } else {
            faviconLoader.load(UrlUtils.normalizeHost(authority), searchActivity.faviconView, false);
            currentOrigin = uri.getScheme() + "://" + authority;
            menuTitle = stripScheme(uri.getEncodedSchemeSpecificPart());
        }

        searchActivity.addressEdit.setText(menuTitle);
        searchActivity.addressView.setText(menuTitle);

        return menuTitle;
    }

    /**
     * Handlers for settings-change events re-read the matching preference and apply it to the live
     * views.
     */
    public void onEvent(ShowImagesChangedEvent event) {
        applyImageSettings();
    }

    public void onEvent(PullToRefreshChangedEvent event) {
        pullToRefreshEnabled = prefs.getBoolean("pref_pull_to_refresh", false);

        if (webView != null)
            updatePullToRefresh(webView.getUrl());
    }

    public void onEvent(AdsSettingsChangedEvent event) {
        updateAdsSetting();
    }

    /**
     * When "pref_browser_show_image" is true, network images are blocked and automatic image
     * loading is off; when it is false or missing, both are the other way around.
     */
    private void applyImageSettings() {
        if (webView != null) {
            webView.getSettings().setBlockNetworkImage(prefs.getBoolean("pref_browser_show_image", false));
            webView.getSettings().setLoadsImagesAutomatically(!prefs.getBoolean("pref_browser_show_image", false));
        }
    }

    /**
     * Drops the first two characters when the string begins with UrlUtils.DOUBLE_SLASH; otherwise
     * returns it unchanged.
     */
    public static String stripScheme(String url) {
        if (url.startsWith(UrlUtils.DOUBLE_SLASH)) {
            url = url.substring(2);
        }
        return url;
    }

    /**
     * A null URL is treated as empty, so it matches no listed host and, with the preference on,
     * refresh is enabled.
     */
    public void updatePullToRefresh(String url) {
        if (url == null) url = "";

        if (pullToRefreshEnabled) {
            boolean foundMapHost = false;

            // The first listed substring found in the URL disables refresh and ends the search.
            for (String mapHost : mapHosts) {
                if (url.contains(mapHost)) {
                    foundMapHost = true;
                    refreshLayout.setEnabled(false);
                    break;
                }
            }

            if (!foundMapHost)
                refreshLayout.setEnabled(true);
        } else
            refreshLayout.setEnabled(false);
    }

    /**
     * Cancels pending scrolls, writes the ad-block count to preferences only if it changed since
     * the last write, pauses the WebView and saves the page to visual history when it differs from
     * the last one saved.
     */
    @Override
    public void onPause() {
        super.onPause();

        cancelScroll();

        if (adBlockCounter.changed) {
            adBlockCounter.prefs.edit().putInt("ads_block_count", adBlockCounter.count).apply();
            adBlockCounter.changed = false;
        }
        if (webView != null) {
            webView.onPause();

            // Repeated pauses on one page save it once, because saveVisualHistory updates
            // lastHistoryUrl.
            if (hasNewPage()) {
                saveVisualHistory();
            }
        }
    }

    /**
     * Does nothing when the fragment is detached or visual history is disabled. The title comes
     * from the Chrome client; if that is empty it is the host with its first letter upper-cased,
     * for example "example.com" gives "Example.com", or a fixed blank title when the URL is empty.
     */
    public void saveVisualHistory() {
        if (!isAdded() || !historyHelper.enabled)
            return;

        lastHistoryUrl = webView.getUrl();
        historyItem = new VisualHistoryItem();
        historyItem.time = System.currentTimeMillis();
        historyItem.url = lastHistoryUrl;

        if (chromeClient.title.equals("")) {
            String currentPageUrl = historyItem.url;

            if (!UrlUtils.isEmpty(currentPageUrl)) {
                String host = Uri.parse(currentPageUrl).getHost();
                if (host == null)
                    host = "";

                // отрезаем в конце слэш, если он есть.
                if (host.endsWith("/"))
                    host = host.substring(0, host.length() - 1);

                // сделал первый символ uppercase.
                String capitalizedHost = host;

                // A host of one character or empty is kept as is.
                if (capitalizedHost.length() > 1) {
                    capitalizedHost = host.substring(0, 1).toUpperCase() + host.substring(1);
                }

                historyItem.title = capitalizedHost;
            } else {
                historyItem.title = getString(R.string.VHVBlankTitle);
            }

        } else {
            historyItem.title = chromeClient.title;
        }

        saveToHistory(appContext, webView, historyItem, searchActivity.faviconView, true);
    }

    /**
     * True only when the WebView has a URL and it differs from the last URL saved to history.
     */
    private boolean hasNewPage() {
        return webView.getUrl() != null && !webView.getUrl().equals(lastHistoryUrl);
    }

    /**
     * Takes a screenshot and saves it in the background, then adds the item to history with a
     * color. For hosts matched by isYandexHost the color is fixed and depends on the script flag.
     * Otherwise the color comes from the favicon bitmap through the callback below; without a
     * bitmap the item is added uncolored.
     */
    public static void saveToHistory(final Context appContext, final WebView webView, final VisualHistoryItem item, ImageView image, boolean script) {
        // A null capture skips the screenshot save but the history entry is still added.
        Bitmap pagePrev = ScreenshotUtils.capture(webView);

        if (pagePrev != null)
            new ScreenshotSaveTask().execute(appContext, webView, item, pagePrev);

        if (isYandexHost(webView.getUrl())) {
            item.color = script ? Color.parseColor("#F5F5F5") : FragmentVisualHistoryVertical.COLOR_YELLOW;
            addToHistory(appContext, item);
            return;
        }

        final ImageView finalImage = image;

        Bitmap bitmap = null;

        // A drawable that is not a BitmapDrawable, or a missing one, throws; the exception is
        // swallowed and bitmap stays null.
        try {
            bitmap = ((BitmapDrawable) finalImage.getDrawable()).getBitmap();
        } catch (Exception ex) {
        }

        if (bitmap != null) {
            // With a bitmap, the item is added here before the color is known and again inside the
            // callback once a color has been picked.
            addToHistory(appContext, item);

            ye p = new ye(bitmap);

            p.a(new yg() {
                @Override
                public void a(yd swatches) {
                    if (swatches != null) {
                        yh swatch = swatches.a;

                        // The color is read from field a of the received object, then from the
                        // first fallback lookup, then from the second; if all are null the item
                        // keeps its existing color.
                        if (swatch == null) {
                            swatch = swatches.a(yi.b);

                            if (swatch == null)
                                swatch = swatches.a(yi.e);
                        }

                        if (swatch != null) {
                            item.color = swatch.a;
                        }
                    }

                    // After the second add, an event carrying the item is posted through the same
                    // object used for registration.
                    addToHistory(appContext, item);

                    clq.a().d(new VisualHistoryChangedEvent(item));
                }
            });
        } else
            addToHistory(appContext, item);
    }

    private static void addToHistory(Context appContext, VisualHistoryItem item) {
        VisualHistoryManager historyHelper = VisualHistoryManager.getInstance(appContext);
        historyHelper.add(item);
    }

    /**
     * Returns the item's position in the manager's full list, with hidden items counted in the
     * position but never matched. Example: list [hidden, A, B] and item B gives 2. A match needs
     * equal url and tag; -1 means none.
     */
    public static int indexOfHistoryItem(VisualHistoryItem item, VisualHistoryManager historyHelper) {
        int index = 0;

        for (VisualHistoryItem i : historyHelper.getItems()) {
            if(!i.visible) {
                index++;
                continue;
            }

            if (item.url.equals(i.url) && item.tag.equals(i.tag)) {
                return index;
            }

            index++;
        }

        return -1;
    }

    /**
     * Applies the changed setting to the main WebView only; the ads WebView keeps its settings.
     */
    public void onEvent(WebSettingsChangedEvent ev) {
        if (webView != null && settingsHelper != null)
            WebSettingsHelper.updateSettings(webView.getSettings(), ev.value);
    }

    /**
     * Reloads only when the WebView has a non-empty URL, so a blank page is not reloaded.
     */
    public void onEvent(ReloadPageEvent ev) {
        if (webView != null && !UrlUtils.isEmpty(webView.getUrl())) {
            webView.reload();
        }
    }

    public void onEvent(GeolocationChangedEvent ev) {
        if (webView != null) {
            webView.getSettings().setGeolocationEnabled(ev.enabled);
        }
    }

    /**
     * Dismisses the dialog, unregisters from events, releases and destroys both WebViews and stops
     * the timer before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        dismissDialog();
        clq.a().c(this);

        if (webView != null) {
            WebViewUtils.release(appContext, webView);
            webView.destroy();
        }

        if (webViewAds != null) {
            WebViewUtils.release(appContext, webViewAds);
            webViewAds.destroy();
        }

        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onEvent(ThemeChangedEvent evt) {
        applyProgressColor();
    }

    public void onEvent(AutoRotateVideoChangedEvent evt) {
        if (chromeClient != null)
            chromeClient.autoRotateVideo = evt.enabled;
    }

    /**
     * Tints the progress bar with the theme color on API 21 and later, swallowing any exception,
     * then passes the same color to the refresh layout.
     */
    @SuppressLint("NewApi")
    private void applyProgressColor() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressTintList(ColorStateList.valueOf(colorHelper.getColor()));
            }
        } catch (Exception ex) {
        }

        refreshLayout.a(colorHelper.getColor());
    }

    /**
     * Resumes the WebView paused in onPause; the view created in onCreateView is expected to
     * exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
    }


    /**
     * Stores the ad counters and the history and redirect state under the keys onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save adsCounter values
        outState.putInt("count_pages_was_shows", pagesShown);
        outState.putBoolean("pre_roll_ads_was_show", preRollAdsShown);
        outState.putBoolean("pre_roll_ads_was_loading_script", preRollScriptLoaded);

        outState.putString("last_load_url", lastLoadUrl);
        outState.putString("last_history_url", lastHistoryUrl);

        outState.putBoolean("redirect_to_ads", redirectToAds);
    }

    /**
     * Replaces the activity title only while it still shows the Loading text: it uses the page
     * title when non-empty, otherwise the address text.
     */
    public static void updateActivityTitle(BrowserFragment fragment, WebView webView) {
        if (fragment.searchActivity.titleView.getText().toString().equals(
                fragment.getString(R.string.Loading))) {
            if (webView.getTitle() != null
                    && !webView.getTitle().equals(""))
                fragment.searchActivity.titleView.setText(webView.getTitle());
            else
                fragment.searchActivity.titleView.setText(fragment.searchActivity.addressEdit.getText());
        }
    }

    /**
     * Counter never goes below zero.
     */
    public void decrementPagesShown() {
        if (pagesShown > 0)
            pagesShown--;
    }

    public void removeDelayedRunnable() {
        if (delayHandler != null && pendingRunnable != null)
            delayHandler.removeCallbacks(pendingRunnable);
    }

    /**
     * True only when the URL parses to a host starting with one of the two prefixes checked; an
     * empty URL or host gives false.
     */
    private static boolean isYandexHost(String url) {
        if(UrlUtils.isEmpty(url)) return false;

        String host = Uri.parse(url).getHost();

        if(UrlUtils.isEmpty(host)) return false;

        return host.startsWith("yandex.") || host.startsWith("www.yandex.");
    }

    public void cancelScroll() {
        if (scrollHandler != null && scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Timer task that shows the soft keyboard for the activity's address field when run.
     */
    public static final class ShowKeyboardTask extends TimerTask {
        final BrowserFragment fragment;

        public ShowKeyboardTask(BrowserFragment browserFragment) {
            fragment = browserFragment;
        }

        @Override
        public void run() {
            fragment.searchActivity.inputMethodManager.showSoftInput(fragment.searchActivity.addressEdit, 0);
        }
    }
}
