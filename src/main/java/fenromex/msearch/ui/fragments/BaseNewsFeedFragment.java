/*
 * Shows a news feed page in a WebView inside NewMainActivity, and keeps a loading layout, an error
 * layout, a progress bar and a floating coin button in step with it. onCreate takes the shared
 * helper singletons, initViews binds the views and sets the language from the device locale, and
 * setupWebView then configures the WebView and its fullscreen chrome client before it may call
 * loadFeed. loadFeed resolves the feed address from the activity, the saved feed name or the app
 * config, stores a numeric feed code on the activity, and posts a FeedLoadTask to run 100 ms
 * later. Picture-in-picture, pause and resume decide whether the WebView keeps running, and
 * EventBus events re-apply colours or hide the coin button.
 */
package fenromex.msearch.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Locale;

import events.ListRefreshEvent;
import app.events.SmartCoinEvent;
import app.handlers.MultiClickListener;
import app.network.FullscreenCallback;
import app.network.FullscreenChromeClient;
import app.network.LinkTouchHandler;
import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.WebViewHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * initViews must run before setupWebView, applyTheme and loadFeed, since those use webView,
 * loadingLayout, progressIndicator and the text views that initViews binds.
 */
public abstract class BaseNewsFeedFragment extends WebViewRequestFilter implements FullscreenCallback {

    public AppParamsManager newsFeedHelper;

    public StyleManager themeHelper;

    public StatsCounter settingsHelper;

    public NewMainActivity mainActivity;

    public WebSettings webSettings;

    public View loadingLayout;

    public ViewGroup errorLayout;

    public ImageView errorImage;

    public ImageView loadingImage;

    public TextView loadingText;

    public TextView errorText;

    public FullscreenChromeClient webChromeClient;

    public LinearProgressIndicator progressIndicator;

    public ImageView smartCoinButton;

    /**
     * Restored from saved state under page_was_load and set true by loadFeed once a load is
     * scheduled; while it is true, loadFeed skips resolving the address and the feed code.
     */
    public boolean pageLoaded;

    public int progressState = 0;

    public boolean initialized = false;

    /**
     * Holds the reload flag from the latest loadFeed call; setupWebView's parameter of the same
     * name does not touch it.
     */
    public boolean forceReload = false;

    public boolean closing = false;

    /**
     * Stays true unless the app config has a zen section that reports profiles off, so a missing
     * config or section counts as enabled.
     */
    public boolean profileEnabled = false;

    /**
     * Stays "ru" when the device language is empty or Russian; any other language, such as "de",
     * switches it to "com".
     */
    public String language = "ru";

    public String feedUrl = "";

    public boolean menuShown = false;

    /**
     * Stays false until onCancel runs, and until then onToggle never re-shows the coin button.
     */
    public boolean readyToShow = false;

    public static final int INITIAL_STATE = 0;

    /**
     * When both pendingTask and handler are set, onDestroy removes the task, so it cannot run
     * after the fragment is gone.
     */
    public FeedLoadTask pendingTask = null;

    public Handler handler = null;

    /**
     * While true, onPause leaves the WebView running, so playback can go on in the
     * picture-in-picture window.
     */
    public boolean inPictureInPicture;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (NewMainActivity) getActivity();
        this.context = mainActivity.getApplicationContext();
        newsFeedHelper = AppParamsManager.getInstance(context);
        themeHelper = StyleManager.getInstance(context);
        settingsHelper = StatsCounter.getInstance(context);
    }

    @Override
    public final void onDestroy() {
        // The pending task is removed before teardown; the activity is then told, and the WebView
        // is released last.
        if (handler != null) {
            if (pendingTask != null) {
                handler.removeCallbacks(pendingTask);
            }
        }
        super.onDestroy();
        mainActivity.onNewsFeedDestroyed(this);
        ToastHelper.releaseWebView(context, webView);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!inPictureInPicture) {
            webView.onPause();
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // If closing was set by onStop() and the app has now left picture-in-picture, the whole
        // activity finishes instead of only updating state.
        if (closing && !isInPictureInPictureMode) {
            mainActivity.finish();
        } else {
            inPictureInPicture = isInPictureInPictureMode;
            if (!isInPictureInPictureMode) {
                if (webChromeClient != null) {
                    // On leaving picture-in-picture the chrome client's PiP icon is reset; a
                    // missing client or icon skips this step.
                    ImageView pipIcon = webChromeClient.pipIcon;
                    if (pipIcon != null) {
                        pipIcon.setImageResource(R.drawable.ic_picture_in_picture_right_white);
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("page_was_load", pageLoaded);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Setting closing means a later exit from picture-in-picture finishes the activity. The
        // delayed task is not stored in pendingTask, so onDestroy() does not remove it.
        closing = true;
        new Handler(Looper.getMainLooper()).postDelayed(new FeedLoadTask(this, 0), 5000L);
    }

    @Override
    public final void onAction() {
        smartCoinButton.setVisibility(View.GONE);
    }

    @Override
    public final void onCancel() {
        readyToShow = true;
    }

    @Override
    public final void onToggle(boolean visibility) {
        if (visibility) {
            if (readyToShow && !menuShown) {
                if (smartCoinButton != null) {
                    smartCoinButton.post(new FeedLoadTask(this, 2));
                }
            }
        } else {
            onAction();
        }
    }

    public final void initViews(View view, Bundle savedInstanceState) {
        // Restoring pageLoaded here, before setupWebView, is what lets setupWebView reload the
        // feed after recreation.
        if (savedInstanceState != null) {
            pageLoaded = savedInstanceState.getBoolean("page_was_load");
        }
        String current = Locale.getDefault().getLanguage();
        if (!StringUtils.isEmpty(current) && !"ru".equals(current)) {
            language = "com";
        }

        webView = view.findViewById(R.id.webView);
        webView.setOnTouchListener(new LinkTouchHandler(mainActivity, webView, newsFeedHelper));

        smartCoinButton = view.findViewById(R.id.ivSmartCoinButton);
        ActivityWithSuggest.loadCoinImage(this, mainActivity, smartCoinButton);

        errorLayout = view.findViewById(R.id.layoutWithErrorConnection);
        errorImage = view.findViewById(R.id.ivErrorZen);
        errorText = view.findViewById(R.id.tvZenProblem);
        loadingLayout = view.findViewById(R.id.layoutLoading);
        loadingImage = view.findViewById(R.id.ivLoadingZen);
        loadingText = view.findViewById(R.id.tvLoading);
        view.findViewById(R.id.btnRetry).setOnClickListener(new MultiClickListener(this, 6));

        progressIndicator = view.findViewById(R.id.pbSiteLoad);
    }

    /**
     * The parameter shadows the forceReload field; only loadFeed writes the field.
     */
    public final void setupWebView(boolean forceReload) {
        webSettings = webView.getSettings();

        WebViewHelper webViewHelper = new WebViewHelper(mainActivity, webView);
        webViewHelper.configureWebSettings(webSettings, false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Text zoom is a percentage, so 105 draws text 5% larger than the default of 100.
        webSettings.setTextZoom(105);
        // A fullscreen video covers the whole screen: it goes into the root frame and the main
        // form is hidden.
        webChromeClient = new FullscreenChromeClient(mainActivity, (ViewGroup) mainActivity.mainFormContainer.getParent(),
                mainActivity.mainFormContainer, progressIndicator, webView,
                prefs.getBoolean("pref_auto_rotate_video_full", true));
        webView.setWebChromeClient(webChromeClient);

        // The feed loads now if a page was loaded before recreation, if the zen_loading_start
        // preference is on, or if the caller forces it; otherwise it waits for a later loadFeed
        // call.
        if (pageLoaded || prefs.getBoolean("zen_loading_start", false) || forceReload) {
            loadFeed(false);
        }

        // The loading layout is shown in every case, even when no load was started above.
        loadingLayout.setVisibility(View.VISIBLE);
        applyTheme();
        applyWebViewTheme();

        if (mainActivity != null) {
            updateFeedIcon();
        }
    }

    public void applyTheme() {
        // A backCode of 0 picks searchNotificationText, and any other value picks zen_loading;
        // both labels get the same colour, and the progress bar is recoloured through
        // BrowserPageFragment's helper.
        int color = themeHelper.backCode == 0
                ? R.color.searchNotificationText
                : R.color.zen_loading;
        loadingText.setTextColor(ContextCompat.getColor(context, color));
        errorText.setTextColor(ContextCompat.getColor(context, color));
        BrowserPageFragment.applyProgressColor(progressIndicator, themeHelper);
    }

    public final void loadFeed(boolean reload) {
        forceReload = reload;
        if (mainActivity != null) {
            // When the activity exists, its URL replaces feedUrl on every call, and the fallback
            // below is used only when that URL is empty.
            feedUrl = mainActivity.newsFeedUrl;
        }
        if (!pageLoaded) {
            if (StringUtils.isEmpty(feedUrl)) {
                // Saved feed first, then the feed from the app config
                String url = "";
                String feedName = newsFeedHelper.preferences.getString("news_feed_name", "");
                // A saved feed name wins even if getFeedUrl returns an empty address; the config
                // is then not consulted.
                if (!StringUtils.isEmpty(feedName)) {
                    url = newsFeedHelper.getFeedUrl(feedName);
                } else {
                    AppInfo appInfo = newsFeedHelper.appInfo;
                    if (appInfo != null && appInfo.zen != null) {
                        url = appInfo.zen.getFeedUrl();
                    }
                }
                feedUrl = url;
            }
            AppInfo appInfo = newsFeedHelper.appInfo;
            profileEnabled = !(appInfo != null && appInfo.zen != null && !appInfo.zen.isProfileEnabled());
            // The code is assigned only while the activity's value is still 0, so a code already
            // chosen is kept; for example "gnews" gives 3, and any name not listed gives 7.
            if (mainActivity != null && mainActivity.newsFeedName == 0) {
                // Map the selected feed to its type code
                switch (mainActivity.appInfoStore.getNewsFeedName()) {
                    case "foxnews":
                        mainActivity.newsFeedName = 8;
                        break;
                    case "homefeed":
                        mainActivity.newsFeedName = 6;
                        break;
                    case "zen":
                        mainActivity.newsFeedName = 1;
                        break;
                    case "gnews":
                        mainActivity.newsFeedName = 3;
                        break;
                    case "yahoo":
                        mainActivity.newsFeedName = 5;
                        break;
                    default:
                        mainActivity.newsFeedName = 7;
                        break;
                }
                // An empty address is not copied back, so the activity's URL stays as it was.
                if (!StringUtils.isEmpty(feedUrl)) {
                    mainActivity.newsFeedUrl = feedUrl;
                }
            }
        }
        // The load runs when the WebView has no URL yet or no page was loaded; the task runs 100
        // ms later on the WebView's queue, and meanwhile the loading layout takes the WebView's
        // place on screen.
        if (webView != null && (StringUtils.isEmpty(webView.getUrl()) || !pageLoaded)) {
            pageLoaded = true;
            webView.postDelayed(new FeedLoadTask(this, 1), 100L);
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * The feed's web view runs only while the feed is on screen.
     */
    public final void setFeedActive(boolean active) {
        // Returns at once if initViews has not yet bound the WebView.
        if (webView == null) {
            return;
        }
        if (active) {
            webView.onResume();
        } else {
            webView.onPause();
        }
    }

    /**
     * A "custom" feed takes its icon from the saved own-feed bookmark, known names map to bundled
     * drawables, and any other name falls back to the mailru drawable. A null name throws in the
     * switch; every exception is swallowed, so the images stay as they were and the name is not
     * published to SearchApp.
     */
    public final void updateFeedIcon() {
        try {
            String newsFeedName = newsFeedHelper.getNewsFeedName();
            if ("custom".equals(newsFeedName)) {
                Bookmark bookmark = ActivitySettingsNewsFeed.loadOwnFeed(prefs);
                NewMainActivity.setBookmarkIcon(context, bookmark, errorImage);
                NewMainActivity.setBookmarkIcon(context, bookmark, loadingImage);
            } else {
                int newsFeedImage;
                switch (newsFeedName) {
                    case "yahoo":
                        newsFeedImage = R.drawable.yahoo;
                        break;
                    case "homefeed":
                        newsFeedImage = R.drawable.homefeed;
                        break;
                    case "zen":
                        newsFeedImage = R.drawable.zen_main;
                        break;
                    case "foxnews":
                        newsFeedImage = R.drawable.foxnews;
                        break;
                    case "gnews":
                        newsFeedImage = R.drawable.google_news_main;
                        break;
                    default:
                        newsFeedImage = R.drawable.mailru;
                        break;
                }
                errorImage.setImageResource(newsFeedImage);
                loadingImage.setImageResource(newsFeedImage);
            }
            // The name is stored on the application only when it is a SearchApp.
            if (mainActivity != null && mainActivity.getApplication() instanceof SearchApp) {
                ((SearchApp) mainActivity.getApplication()).newsFeedName = newsFeedName;
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        applyTheme();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmartCoinEvent event) {
        // Only a disabling event hides the button; an enabling one does not show it again.
        if (smartCoinButton != null && !event.enabled) {
            onAction();
        }
    }

}
