/*
 * An Android browser screen. It keeps a pager of browser tabs, an address bar with a suggest list,
 * a find-in-page bar, a bottom navigation panel and a floating smart button with an optional
 * lootbox button and coin. onCreate finds the views, then creates the first tab from the launching
 * intent or rebuilds the saved tabs, and wires the pager, insets and style. Text typed in the
 * address bar reaches search(), which loads it in the current tab's WebView or opens
 * ActivitySearchResult. Nearly every method acts on the shared currentTab, so it must be set
 * before any handler runs. Deferred work goes through handler, timer and postDelayed. Tab closings
 * queued in urlsForDelTabs are applied in onPostResume, and onDestroy cancels the timer, the
 * receiver and the pending callbacks.
 */
package fenromex.msearch.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.suggest.BookmarkAdapter;
import app.suggest.ExtensionAdapter;
import app.suggest.TabFragmentAdapter;
import app.tasks.ResultRunnable;
import app.ui.MultiAdapter;
import events.FullScreenEvent;
import events.ListRefreshEvent;
import events.UrlDeletedEvent;
import events.SavePageEvent;
import events.SmartButtonEvent;
import events.StyleChangedEvent;
import events.ThemeChangedEvent;
import app.animation.ViewAnimator;
import app.handlers.AddressBarTouchListener2;
import app.handlers.AddressFocusListener;
import app.handlers.DelayedSearchTask;
import app.handlers.DelayedUiTask;
import app.handlers.EditorActionListener;
import app.handlers.EngineAnimationListener;
import app.handlers.SearchEngineUpdateTask;
import app.handlers.EngineInsetsListener;
import app.handlers.FindResultListener;
import app.handlers.HeightAnimatorUpdateListener;
import app.handlers.PageChangeListener2;
import app.handlers.SaveFileCallback;
import app.handlers.SearchEngineRunnable;
import app.handlers.SearchFieldFocusRunnable;
import app.handlers.SearchLongClickListener;
import app.handlers.SearchTextWatcher2;
import app.handlers.SearchTouchListener;
import app.handlers.NewTabPageRunnable;
import app.handlers.SmartButtonTimer;
import app.handlers.StartAnimationRunnable;
import app.handlers.SystemUiVisibilityListener;
import app.handlers.TabPageTransformer;
import app.handlers.TrendLayoutListener;
import app.history.SearchRepository;
import app.location.RecentItems;
import app.search.SuggestHost;
import sync.PromoListener;
import sync.SyncManager;
import app.network.FullscreenCallback;
import app.network.FullscreenChromeClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.BrowserUrl;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.fragments.BaseWebFragment;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.ChooseShareAppDialogFragment;
import fenromex.msearch.ui.fragments.NightModeDialogFragment;
import fenromex.msearch.ui.view.SideAnimationViewPager;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.NotificationHelper;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.TrendCache;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;
import fenromex.msearch.util.push.LocalPushFavWorker;
import fenromex.msearch.util.receivers.DownloadCompleteReceiver;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivitySearchEngine extends ActivityWithSuggest implements View.OnClickListener, SuggestHost, PromoListener, RecentItems, FullscreenCallback {
    public static final int INITIAL_STATE = 0;
    public ImageButton reloadButton;
    public boolean fromResult;
    public ImageView favIconView;
    public TextView urlTextView;
    public ProgressBar progressBar;
    public FrameLayout previousPageButton;
    public SearchRepository searchRepository;
    public ImageButton backButton;
    public HelperDispatcher helperDispatcher;
    public ImageView smartNetButton;
    public FrameLayout visHistoryButton;
    public FrameLayout openReadingButton;
    public InputMethodManager inputMethodManager;
    public ImageButton fullScreenOffButton;
    public DownloadCompleteReceiver downloadReceiver;
    public FrameLayout fullScreenButton;
    public RecyclerView extensionList;
    public ImageButton smartSearchButton;
    public View smartButtonLayout;
    public SharedPreferences prefs;
    public View copyLayout;
    /**
     * The tab whose WebView the panel controls; onCreate, addTab and selectTab set it, and most
     * handlers read it and its webView without a null check, so it has to be set before they can
     * run.
     */
    public BrowserPageFragment currentTab;
    public View trendMainLayout;
    public ImageButton clearSearchButton;
    public Context appContext;
    public ImageView homeButton;
    public ImageButton bookmarkButton;
    public ExtensionAdapter extensionAdapter;
    public View backgroundView;
    public SearchEngine searchEngine;
    public FrameLayout searchFrame;
    public View mainLayout;
    /**
     * The live item list of ReadingListManager, taken in onCreate; toggleReadingItem checks
     * membership against it to decide between adding and removing.
     */
    public List readingItems;
    public VisualHistory visualHistory;
    public ReadingListManager readingListManager;
    public ViewGroup browserPanel;
    public View addonsButton;
    public ViewGroup topBrowserMenu;
    public ImageView newMenuIcon;
    public View emptyView;
    public LinearLayout newMenuLayout;
    public View panelSettingsLayout;
    public Animation newMenuAnimation;
    /**
     * Clipboard access used by the paste buttons, the copy button and the etURL tap that offers
     * the paste bar.
     */
    public MultiAdapter clipboard;
    public View copyButton;
    public WindowInsetsControllerCompat insetsController;
    public View pasteButton;
    public View copyPasteLayout;
    public View textSearchLayout;
    /**
     * The single pending 5 s callback on handler; each scheduling removes the previous one first,
     * and onPause, onDestroy and hideSmartButtons cancel it.
     */
    public NewTabPageRunnable smartButtonHideTask;
    public View searchLayout;
    public EditText textSearchEdit;
    public SideAnimationViewPager browsersPager;
    public RecyclerView smartLinksList;
    public TabFragmentAdapter tabsAdapter;
    public BookmarkAdapter smartLinksAdapter;
    /**
     * Runs the delayed tab closing and delayed new-tab searches on its own background thread;
     * onDestroy cancels it, and java.util.Timer rejects schedule calls once it is cancelled.
     */
    public Timer timer;
    /**
     * The smart button configuration that showLootBox and showSmartLinks read; both dereference it
     * without a null check, showSmartLinks only while smartButtonState is 3.
     */
    public AppInfo.SmartButton smartButton;
    /**
     * The smart button whose image was tapped; set together with smartButton when a page starts it.
     */
    public AppInfo.SmartButton smartButtonData;
    public TextView searchCountView;
    public View browserBackLayout;
    public ImageButton pcModeButton;
    public ImageView lockIcon;
    public View titleLayout;
    public AppSettings appSettings;
    public TextView engineNameView;
    public ImageView nextPageIcon;
    public ImageView prevPageIcon;
    public WebProfileManager webProfileManager;
    public ImageButton stopLoadButton;
    public View panelDivider;
    public boolean isFullScreen = false;
    /**
     * Set while the smart coin is offered on this screen, so the smart button panel brings it back.
     */
    public boolean coinShown = false;
    /**
     * Set once the coin image has loaded, so the coin can be offered.
     */
    public boolean coinLoaded = false;
    /**
     * Set by each edit of the address; the next edit over the fully selected address clears it
     * first.
     */
    public boolean favPushReady = false;
    /**
     * Set once this screen has scheduled a bookmark reminder, so it schedules one at most.
     */
    public boolean favPushShown = false;
    /**
     * A bookmark reminder is scheduled only once twice the app start count (count_start_app_general)
     * reaches this.
     */
    public int minLaunchCount = 2;
    /**
     * Cleared whenever the address bar's search UI is closed: by search, hideSuggest and the trend
     * and background taps.
     */
    public boolean searchClosed = true;
    public boolean fullScreenByGesture = false;
    public boolean isTextSearchMode = false;
    public boolean isLandscapeFullScreen = false;
    /**
     * Gates showSuggestList: suggestions replace searchFrame only while this is set, and search
     * and the trend and background taps clear it.
     */
    public boolean suggestActive = false;
    public String startUrl = "";
    public boolean keyboardShown = false;
    public boolean isPaused = false;
    public boolean smartButtonEnabled = true;
    public boolean fromFullscreenVideo = false;
    public boolean fromBookmark = false;
    /**
     * Wall-clock time of the last resume that followed a return from background; plain resumes
     * leave it unchanged.
     */
    public long resumeTime = 0L;
    public boolean autoFullScreen = false;
    /**
     * Together with smartButtonEnabled it forms isSmartButtonAllowed; either one alone can
     * suppress the floating button.
     */
    public boolean smartButtonBlocked = false;
    /**
     * Page load timeout in milliseconds; onResume sets it from the active network to 9000, 12000,
     * 14000 or 17000, and 17000 is also the value used with no connection.
     */
    public int loadTimeout = 17000;
    public boolean showNewMenuHint = false;
    public boolean firstLoad = true;
    /**
     * Duration for the top menu height animation and the bottom panel slide, read from resources
     * in onCreate.
     */
    public int panelAnimationTime = 0;
    public boolean smartButtonVisible = true;
    public boolean searchFromSmartButton = false;
    public boolean fullScreenDisabled = false;
    public String searchQuery = "";
    public boolean isTablet = false;
    public final Handler handler = new Handler();
    /**
     * Addresses whose tabs are to be closed. add2 and UrlDeletedEvent fill it, onPostResume
     * applies and clears it, and onSaveInstanceState and onCreate carry it across recreation.
     */
    public ArrayList urlsForDelTabs = new ArrayList();
    public boolean showNightDialog = false;
    /**
     * Compared with 0.0 in onCreate: at any other value the smart search button is not hidden at
     * start.
     */
    public double smartButtonProgress = 0.0;
    /**
     * Lootbox button state: showLootBox acts only at 2 and moves it to 3, showSmartButtonPanel
     * re-shows the net button at 3, and every hide path sets 4.
     */
    public int smartButtonState = 0;
    /**
     * Corner code of the lootbox button, with rb as default; at rb the lootbox button and the
     * smart search button are not shown together, so showing one hides the other.
     */
    public String smartButtonPosition = "rb";
    /**
     * Callback that ends the lootbox button's timed display; kept so a new display can cancel the
     * old one.
     */
    public SmartButtonTimer smartNetHideTask = null;
    /**
     * Created on first use in showSmartNetButton and reused afterwards; onDestroy removes the
     * pending hide callback from it.
     */
    public Handler smartNetHandler = null;

    /**
     * Loads an address in the current tab and hides the keyboard first. For the two hosts listed
     * here the tab's current title is also kept as downloadPageTitle.
     */
    public static void loadUrlInCurrentTab(ActivitySearchEngine activity, String smartBtn) {
        activity.hideKeyboard();
        activity.currentTab.webView.loadUrl(smartBtn);
        // getAuthority includes any port or user info, so an address on one of these hosts with an
        // explicit port does not match the comparison below.
        String domainSb = Uri.parse(smartBtn).getAuthority();
        if (!StringUtils.isEmpty(smartBtn) &&
                ("savefrom.net".equals(domainSb) || "sfrom.net".equals(domainSb))) {
            activity.currentTab.downloadPageTitle = activity.currentTab.browserController.title;
        }
    }

    /**
     * Saves the reading item as a Bookmark carrying the given title through
     * ActivitySettingsNewsFeed.saveOwnFeed, then shares its url with the panel tag; the bookmark
     * id is the same fixed value that editReadingItemBookmark uses.
     */
    public static void saveReadingItemAsBookmark(ActivitySearchEngine activity, ReadingItem ri, String title) {
        ActivitySettingsNewsFeed.saveOwnFeed(
                activity.appContext, new Bookmark(-777, title, ri.getTitle(), ri.getUrl(), "", false));
        ChooseShareAppDialogFragment.shareAndReport(activity, "panel", ri.getUrl());
    }

    /**
     * Opens ActivityChangeBookmark on a Bookmark built from the reading item, with flags for the
     * bookmark editor; nothing is saved here.
     */
    public static void editReadingItemBookmark(ActivitySearchEngine activity, ReadingItem ri, String title) {
        Intent intent = new Intent(activity, ActivityChangeBookmark.class);
        Bookmark b = new Bookmark(-777, title, ri.getTitle(), ri.getUrl(), "", false);
        intent.putExtra("reading_item", b);
        intent.putExtra("bookmark_hide", true);
        intent.putExtra("from_browser_add_extra", true);
        intent.putExtra("extra_edit_bookmark_from_main", true);
        activity.startActivity(intent);
    }

    /**
     * Looks up saved page info for url with task 6, then runs search with HistoryAddMode.No and
     * setQuery false. search acts on whatever the address field holds at that moment; url itself
     * only reaches loadPageInfo.
     */
    public final void openUrl(String url) {
        loadPageInfo(url, new SearchEngineUpdateTask(this, 6));
        search(searchButton, HistoryAddMode.No, false, null);
    }

    /**
     * Needs a valid index and at least two tabs. The pager first moves to a neighbour, tab 1 when
     * closing tab 0 and the previous tab otherwise, and DelayedUiTask runs 600 ms later on the
     * timer thread.
     */
    public final void closeTab(int tab) {
        // With one tab, or an index outside the list, nothing happens; onBackPressed and
        // navigateBack check for more than one tab before they call this.
        if (tab >= 0 && tab < tabsAdapter.fragments.size() && tabsAdapter.fragments.size() > 1) {
            if (tab == 0) {
                // Example: closing tab 0 of three moves the pager to tab 1, and closing tab 2
                // moves it to tab 1.
                browsersPager.setCurrentItem(1, true);
            } else {
                browsersPager.setCurrentItem(tab - 1, true);
            }
            timer.schedule(new DelayedUiTask(this, tab, 0), 600L);
        }
    }

    /**
     * Saves the current page as an .mht web archive in the bookmark directory. The file name is
     * the md5 of the page url, an underscore and the current time in milliseconds. A page that is
     * already a local file only gets a toast.
     */
    public final void saveWebArchivePage() {
        BaseWebFragment tab = currentTab;
        if (tab == null) return;
        if (tab.webView == null) return;
        if (helperDispatcher.isLocalFileUrl(tab.webView.getUrl())) {
            ToastHelper.showToast(this, getString(R.string.SaveBookmarkFileDownloaded), Toast.LENGTH_LONG);
            return;
        }
        long currentTime = System.currentTimeMillis();
        String url = StringUtils.md5(currentTab.webView.getUrl()) + "_" + currentTime;
        File folder = new File(SearchRepository.getBookmarkDirectory(this));
        String destinationPath;
        // destinationPath stays null only when the folder is missing and mkdir fails; mkdir
        // creates one level, so a missing parent directory also ends in the failure toast.
        if (!folder.exists() && !folder.mkdir()) {
            destinationPath = null;
        } else {
            destinationPath = folder.getAbsolutePath() + File.separator + url + ".mht";
        }
        if (StringUtils.isEmpty(destinationPath)) {
            ToastHelper.showToast(this, getString(R.string.LoadFileFail), Toast.LENGTH_LONG);
            return;
        }
        // saveWebArchive works asynchronously and hands the written path, or null on failure, to
        // SaveFileCallback, which gets the same timestamp that went into the file name; the
        // Loading toast appears at once.
        currentTab.webView.saveWebArchive(destinationPath, false, new SaveFileCallback(this, destinationPath, currentTime));
        ToastHelper.showToast(this, getString(R.string.Loading), Toast.LENGTH_SHORT);
    }

    /**
     * Suggestions replace searchFrame only when there are items, the field has text and
     * suggestActive is set. Every other case, an empty list included, hides the list and restores
     * searchFrame.
     */
    @Override
    public final void showSuggestList(List listSug) {
        if (listSug.size() > 0 && searchInput.getText().length() > 0 && suggestActive) {
            searchFrame.setVisibility(View.GONE);
            suggestList.setVisibility(View.VISIBLE);
            suggestAdapter.setItems(listSug);
        } else {
            suggestList.setVisibility(View.GONE);
            searchFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Submits the address field. Text that differs from the shown url, is not empty and is not
     * internal becomes a page load or a search results screen. Anything else reloads the current
     * page. Both ways end with the trends, copy bar, error container, suggest list, background and
     * keyboard closed and the field unfocused.
     */
    public final void search(View v, HistoryAddMode mode, boolean setQuery, String fromPage) {
        if (searchFromSmartButton) {
            AppMetrica.reportEvent("SmartButtonSearchQuery");
            searchFromSmartButton = false;
        }

        trendMainLayout.setVisibility(View.GONE);
        if (layoutListener != null) {
            mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        copyLayout.setVisibility(View.GONE);
        currentTab.container.setVisibility(View.GONE);
        String query = urlTextView.getText().toString();
        String queryAll = searchInput.getText().toString();

        // Equal text means the user left the shown url as it was, so that case falls through to a
        // reload.
        if (!query.equals(queryAll) && queryAll.length() != 0 && !StringUtils.isInternalUrl(queryAll)) {
            String search_url;
            // setQuery runs the text through prepareQuery first; openSuggest and openUrl pass
            // false so the text is used as it stands.
            if (setQuery) {
                search_url = prepareQuery(queryAll);
            } else {
                search_url = queryAll;
            }
            if (!(search_url.startsWith("http://") || search_url.startsWith("https://") ||
                    search_url.startsWith("content://"))) {
                search_url = "http://".concat(search_url);
            }

            if (StringUtils.isUrlLike(search_url)) {
                // Store links leave through IntentHelper, which has a web fallback, instead of
                // loading in the tab.
                if (StringUtils.isMarketLink(search_url)) {
                    IntentHelper.openMarketWithWebFallback(this, search_url, true);
                } else {
                    currentTab.webView.loadUrl(search_url);
                }
            } else {
                // Not url-like: the raw field text goes to ActivitySearchResult, built on the
                // current searchEngine. The first engine's url is the template, and the page
                // offset is ten per visible engine, so three visible engines give 30.
                Intent i = new Intent(this, ActivitySearchResult.class);
                ArrayList engines = SearchEngineManager.getInstance(appContext).getEngines();
                i.putExtra("search_string", StringUtils.buildSearchUrl(appContext, searchEngine, searchInput.getText().toString(), false));
                i.putExtra("search_term", searchInput.getText().toString());
                i.putExtra("search_string_template", ((SearchEngine) engines.get(0)).getSearchUrl());
                i.putExtra("search_current_page", SearchEngineManager.countVisible(engines) * 10);
                startActivity(i);
                suggestActive = false;
            }

            suggestList.setVisibility(View.GONE);
            searchFrame.setVisibility(View.VISIBLE);
            // History stores fromPage when given and the typed text otherwise; mode decides both
            // whether it is stored and whether with delay.
            if (shouldAddToHistory(mode)) {
                SearchHistory.getInstance(appContext).addQueryWithDelay(StringUtils.isEmpty(fromPage) ? queryAll : fromPage, mode.withDelay());
            }
            suggestAdapter.adsShown = false;

        } else {
            currentTab.webView.reload();
        }

        backgroundView.setVisibility(View.GONE);
        // The token comes from v, so the view passed in has to be attached to this window for the
        // keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        searchClosed = true;
        suggestActive = false;
        favIconView.setVisibility(View.VISIBLE);
        searchInput.clearFocus();
    }

    /**
     * Resets the panel to a blank page: empty title and address, no progress or reload controls,
     * an empty bookmark star and the default favicon.
     */
    public final void clearPanel() {
        engineNameView.setText("");
        urlTextView.setText("");
        stopLoadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        favIconView.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        bookmarkButton.setImageResource(R.drawable.star_empty);
        favIconView.setImageResource(R.drawable.default_favicon);

        // The panel is reset to an empty page. The address is cleared only when the tab has no
        // pending query, and SearchFieldFocusRunnable follows 500 ms later.
        currentTab.pageLoadFinished = true;
        // очищаем URL
        if (StringUtils.isEmpty(currentTab.initialSearchQuery)) {
            searchInput.setText("");
            searchInput.postDelayed(new SearchFieldFocusRunnable(this, 2), 500L);
        }
    }

    /**
     * Makes the tab at pos current and rebuilds the panel from its WebView: title, lock icon,
     * address, page info, toolbar and forward button. pos must be a valid index. The loop further
     * down marks every tab inactive, which is why isActive is set a second time after it.
     */
    public final void selectTab(int pos) {
        currentTab = (BrowserPageFragment) tabsAdapter.fragments.get(pos);
        currentTab.isActive = true;
        // изменяем имя сайта и favIcon
        if (currentTab.webView != null) {
            String url = "";
            // An empty title shows the Loading text; with no browserController the old title
            // stays.
            if (currentTab.browserController != null && currentTab.browserController.title.equals("")) {
                engineNameView.setText(R.string.Loading);
            } else {
                if (currentTab.browserController != null) {
                    engineNameView.setText(currentTab.browserController.title);
                }
            }
            String url_current = currentTab.webView.getUrl();
            lockIcon.setVisibility((!StringUtils.isEmpty(url_current) && url_current.startsWith("https://")) ? View.VISIBLE : View.GONE);
            if (url_current != null) {
                url = url_current;
            }
            // закладки и строка адреса
            if (!StringUtils.isEmpty(url)) {
                currentTab.processUrl(url);
            } else if (!currentTab.searchStarted) {
                clearPanel();
            }
            // Clearing infoRequested first makes requestPageInfo issue a fresh lookup for the
            // newly selected tab.
            currentTab.infoRequested = false;
            requestPageInfo();
            if (currentTab.pageLoadFinished) {
                currentTab.updateToolbar();
            } else {
                currentTab.showSearchViews();
            }
            currentTab.updateForwardButton(currentTab.webView);
        }

        // Если поиск текста по стрнице был то удаляем
        for (BrowserPageFragment f : (ArrayList<BrowserPageFragment>) tabsAdapter.fragments) {
            f.isActive = false;
            if (f.webView != null) {
                f.webView.clearMatches();
            }
        }

        // The query still in the find bar runs again on the new tab, and its match counts reach
        // FindResultListener.
        if (isTextSearchMode) {
            String query = textSearchEdit.getText().toString();
            currentTab.webView.findAllAsync(query);
            currentTab.webView.setFindListener(new FindResultListener(this));
        }

        currentTab.isActive = true;

        updatePcModeIcon(false);

        // Brings the smart button back with the slide-in animation when it is allowed, hidden and
        // not in full screen.
        setSuggestVisible(true);
        smartButtonVisible = true;
    }

    /**
     * A tab without an address: the panel is emptied and the address bar opens for typing.
     */
    public final void openSearchInput() {
        clearPanel();
    }

    /**
     * The back arrow is dimmed while the current page has nothing to go back to.
     */
    public final void updateNavigationState() {
        WebView webView = currentTab.webView;
        if (webView != null && webView.canGoBack()) {
            prevPageIcon.setImageResource(R.drawable.selector_arrowleft_browser);
        } else {
            prevPageIcon.setImageResource(R.drawable.ic_arrowleft_browser_tr);
        }
    }

    /**
     * A tab's page was destroyed. When it was the current tab and was closed, the tab the pager
     * now shows becomes the current one.
     */
    public final void onBrowserPageDestroyed() {
        // currentTab missing from the adapter means the destroyed page belonged to the closed
        // current tab; the index check keeps selectTab within the list.
        if (!isFinishing() && tabsAdapter != null && !tabsAdapter.fragments.contains(currentTab)
                && browsersPager.getCurrentItem() < tabsAdapter.fragments.size()) {
            selectTab(browsersPager.getCurrentItem());
        }
    }

    /**
     * Enabled pc mode shows the phone icon and disabled shows the pc icon; the matching toast only
     * appears when showToast is set, as when the user toggles it.
     */
    public final void updatePcModeIcon(boolean showToast) {
        if (currentTab == null || pcModeButton == null) {
            return;
        }
        if (currentTab.pcModeEnabled) {
            pcModeButton.setImageResource(R.drawable.ic_cellphone_android_white_48dp);
            if (showToast) {
                ToastHelper.showToastRes(R.string.ExtensionPcModeEnabled, Toast.LENGTH_SHORT, appContext);
            }
        } else {
            pcModeButton.setImageResource(R.drawable.pcmode_white_36dp);
            if (showToast) {
                ToastHelper.showToastRes(R.string.ExtensionPcModeDisabled, Toast.LENGTH_SHORT, appContext);
            }
        }
    }

    /**
     * Clearing and then appending leaves the cursor at the end. performClick runs the btnSearch
     * branch of onClick, which is search with HistoryAddMode.Add and setQuery true.
     */
    @Override
    public final void searchText(String url) {
        searchInput.setText("");
        searchInput.append(url);
        searchButton.performClick();
    }

    /**
     * Hands url and refreshTask to SearchRepository.openSavedPage; each caller passes its own
     * SearchEngineUpdateTask number to pick what happens with the result.
     */
    public final void loadPageInfo(String url, ResultRunnable refreshTask) {
        SearchRepository.openSavedPage(this, refreshTask, url);
    }

    /**
     * Same as openUrl, except the text goes through prepareQuery and the query is added to history
     * with delay.
     */
    @Override
    public final void onSuggestSubmitted(String url) {
        loadPageInfo(url, new SearchEngineUpdateTask(this, 6));
        search(searchButton, HistoryAddMode.WithDelay, true, null);
    }

    /**
     * Does nothing while fullScreenDisabled is set. With gesture full screen on, the exit and back
     * buttons stay hidden, but isFullScreen is still set.
     */
    public final void showFullScreenButtons() {
        if (!fullScreenDisabled) {
            isFullScreen = true;
            if (!prefs.getBoolean("pref_full_screen_by_gesture", false)) {
                fullScreenOffButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Camera access for a page's file input (requests 432 and 543 set by FullscreenChromeClient):
     * a chooser of the device's files, with a camera photo into Pictures/RphSearchPhotoTemp (emptied
     * in onDestroy) as extra choice; onActivityResult hands the pick or the photo to the page. A
     * page's WebRTC camera request (FullscreenChromeClient.onPermissionRequest) is granted. Any
     * other request is the camera search.
     */
    @Override
    public void onCameraGranted() {
        // requestCode is read before it is overwritten with 171 below, so the chooser starts with
        // the original 432 or 543 and the matching onActivityResult branch receives its result.
        int code = requestCode;
        // A pending page permission request takes precedence over any requestCode and is granted
        // with exactly the resources the page asked for.
        if (pendingPermissionRequest != null) {
            android.webkit.PermissionRequest request = pendingPermissionRequest;
            pendingPermissionRequest = null;
            request.grant(request.getResources());
            return;
        }
        if (code != 432 && code != 543) {
            super.onCameraGranted();
            return;
        }
        requestCode = 171;
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), null);
        photoUri = null;
        // If the temporary photo file cannot be created, or creation throws, the chooser still
        // starts, only without the camera choice.
        try {
            File photo = app.download.ImageFiles.createTempPhotoFile(this);
            if (photo != null) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoCaptureIntent(photo)});
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        startActivityForResult(chooser, code);
    }

    /**
     * 85: the microphone a page asked for (FullscreenChromeClient.onPermissionRequest); once granted
     * the page gets it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is used only when the dialog was not cancelled (grantResults not empty) and a
        // tab with a browserController is current.
        if (requestCode == 85 && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
                && currentTab != null && currentTab.browserController != null) {
            currentTab.browserController.grantPendingRequest();
        }
    }

    /**
     * Undoes enterFullScreen. The decor fits the system windows again and the hidden bars come
     * back: only the status bar on tablets, all system bars otherwise. The smart button panel
     * returns when allowed.
     */
    public final void exitFullScreen() {
        smartButtonVisible = true;
        if (isSmartButtonAllowed()) {
            showSmartButtonPanel();
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        if (isTablet) {
            insetsController.show(WindowInsetsCompat.Type.statusBars());
        } else {
            insetsController.show(WindowInsetsCompat.Type.systemBars());
        }
        // From API 30 mainLayout has EngineInsetsListener attached in onCreate; its padding is
        // zeroed here.
        if (Build.VERSION.SDK_INT >= 30) {
            mainLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Shows the floating buttons and restarts the 5 s hide timer; the lootbox button comes back
     * only in state 3 and the coin only while it is offered.
     */
    public final void showSmartButtonPanel() {
        if (smartButtonState == 3) {
            showSmartNetButton();
        }
        if (coinShown) {
            coinView.setVisibility(View.VISIBLE);
            coinView.setClickable(true);
        }
        // && binds tighter than ||, so this reads as allowed with the lootbox button hidden, or a
        // position other than rb.
        if (isSmartButtonAllowed() && smartNetButton.getVisibility() != View.VISIBLE || !"rb".equals(smartButtonPosition)) {
            smartSearchButton.setVisibility(View.VISIBLE);
        }
        if (smartButtonHideTask != null) {
            handler.removeCallbacks(smartButtonHideTask);
        }
        // The previous hide task is removed first, so only one NewTabPageRunnable is ever pending
        // on handler.
        handler.postDelayed(smartButtonHideTask = new NewTabPageRunnable(this, 0), 5000L);
    }

    /**
     * Shows the lootbox button. A positive show_time in the configuration schedules
     * SmartButtonTimer after that many seconds; for example show_time 8 gives 8000 ms. A missing
     * configuration or zero leaves it shown with no timer.
     */
    public final void showSmartNetButton() {
        smartNetButton.setVisibility(View.VISIBLE);
        AppInfo.SmartButton button = appParams.getSmartButton();
        int showTime;
        if (button != null) {
            showTime = button.show_time;
        } else {
            showTime = 0;
        }
        if (showTime > 0) {
            // An earlier hide callback is cancelled so a repeated show restarts the countdown
            // instead of ending early.
            if (smartNetHideTask != null && smartNetHandler != null) {
                smartNetHandler.removeCallbacks(smartNetHideTask);
            }
            if (smartNetHandler == null) {
                smartNetHandler = new Handler();
            }
            smartNetHandler.postDelayed(smartNetHideTask = new SmartButtonTimer(this, 0), showTime * 1000L);
        }
    }

    /**
     * Offers the lootbox button once per offer: it runs only in state 2 and moves to 3, so
     * repeated calls do nothing until the state is set back to 2 elsewhere.
     */
    public final void showLootBox() {
        if (smartButtonState == 2) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", smartButton.id);
            map.put("type", smartButton.type);
            AppMetrica.reportEvent("LootBoxShow", map);
            smartButtonState = 3;
            int top;
            int left;
            int bottom;
            int right;
            // the button is placed in the corner given by its position code
            if (StringUtils.isEmpty(smartButton.position)) {
                bottom = getResources().getDimensionPixelSize(R.dimen.SmartButtonMarginBottom);
                right = getResources().getDimensionPixelSize(R.dimen.SmartButtonSideMargin);
                left = 0;
                top = 0;
            } else {
                String position = smartButton.position;
                smartButtonPosition = position;
                // Only lb, lt and rt are recognised; rb and any other code fall to the
                // bottom-right default.
                switch (position) {
                    case "lb":
                        bottom = getResources().getDimensionPixelSize(R.dimen.SmartButtonMarginBottom);
                        left = getResources().getDimensionPixelSize(R.dimen.SmartButtonSideMargin);
                        right = 0;
                        top = 0;
                        break;
                    case "lt":
                        left = getResources().getDimensionPixelSize(R.dimen.SmartButtonSideMargin);
                        top = getResources().getDimensionPixelSize(R.dimen.common_24dp);
                        bottom = 0;
                        right = 0;
                        break;
                    case "rt":
                        top = getResources().getDimensionPixelSize(R.dimen.common_24dp);
                        right = getResources().getDimensionPixelSize(R.dimen.SmartButtonSideMargin);
                        left = 0;
                        bottom = 0;
                        break;
                    default:
                        bottom = getResources().getDimensionPixelSize(R.dimen.SmartButtonMarginBottom);
                        right = getResources().getDimensionPixelSize(R.dimen.SmartButtonSideMargin);
                        left = 0;
                        top = 0;
                        break;
                }
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) smartNetButton.getLayoutParams();
            layoutParams.topMargin = top;
            layoutParams.leftMargin = left;
            layoutParams.bottomMargin = bottom;
            layoutParams.rightMargin = right;
            // Gravity follows from which margins are nonzero: top 0 means a bottom corner and left
            // 0 a right corner. For example lt sets top and left margins and ends with TOP|LEFT.
            if (top == 0) {
                if (left == 0) {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                } else {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                }
            } else if (left == 0) {
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            } else {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            }
            // Types 1, 2 and 4 choose an entry animation; any other value shows the button at once
            // through showSmartNetButton.
            int animationType = smartButton.animation;
            Animation animation;
            if (animationType == 1) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_enter);
            } else if (animationType == 2) {
                // Type 2 slides in from the side the button is on: a right corner slides right to
                // left, a left corner left to right.
                if (left == 0) {
                    animation = AnimationUtils.loadAnimation(appContext, R.anim.ads_right_left);
                } else {
                    animation = AnimationUtils.loadAnimation(appContext, R.anim.ads_left_right);
                }
            } else if (animationType == 4) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.award_scale);
            } else {
                animation = null;
            }
            if (animation != null) {
                smartNetButton.postDelayed(new StartAnimationRunnable(this, animation), 25L);
            } else {
                showSmartNetButton();
            }
            // At rb the lootbox button takes the smart search button's place, so the latter is
            // hidden.
            if ("rb".equals(smartButtonPosition)) {
                smartSearchButton.setVisibility(View.GONE);
            }
            AppInfo.SmartButton button = appParams.getSmartButton();
            // The sound plays only for a lootbox whose sound field is set and not "0", and only
            // until lootbox_was_showed is stored. That flag is written on the first lootbox offer,
            // with or without sound.
            if ((button != null && button.isLootbox()) && !prefs.getBoolean("lootbox_was_showed", false)) {
                AppInfo.SmartButton soundButton = appParams.getSmartButton();
                if (soundButton != null && !StringUtils.isEmpty(soundButton.sound) && !"0".equals(soundButton.sound)) {
                    MediaPlayer player = MediaPlayer.create(appContext, R.raw.lootbox_show);
                    // The player releases itself when playback ends; the volume is 0.2 on both
                    // channels.
                    player.setOnCompletionListener(mp -> mp.release());
                    player.setVolume(0.2F, 0.2F);
                    player.start();
                }
                prefs.edit().putBoolean("lootbox_was_showed", true).apply();
            }
        }
    }

    /**
     * Swaps the address bar and panel settings for the find bar and sets find mode, which makes
     * selectTab repeat the find on a tab change; hideTextSearch undoes each step.
     */
    public final void showTextSearch() {
        searchLayout.setVisibility(View.GONE);
        panelSettingsLayout.setVisibility(View.GONE);
        textSearchLayout.setVisibility(View.VISIBLE);
        textSearchEdit.requestFocus();
        textSearchEdit.postDelayed(new SearchFieldFocusRunnable(this, 1), 300L);
        isTextSearchMode = true;
        getWindow().setSoftInputMode(19);
    }

    /**
     * The links are shown unless the coin is offered or the lootbox button sits in the lb corner
     * (state 3 with position lb). The event and entry animation fire only when the list turns
     * visible.
     */
    public final void showSmartLinks() {
        boolean show;
        if (!coinShown) {
            show = !(smartButtonState == 3 && "lb".equals(smartButton.position));
        } else {
            show = false;
        }
        if (show && smartLinksList.getVisibility() != View.VISIBLE) {
            AppMetrica.reportEvent("SmartLinksShow");
            smartLinksList.setVisibility(View.VISIBLE);
            smartLinksList.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_translate_enter));
        }
    }

    /**
     * Portrait only. The trend layout is shown and layoutListener attached; it is removed first so
     * the same listener is never registered twice, and search and the trend tap remove it again.
     */
    public final void showTrends() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            trendMainLayout.setVisibility(View.VISIBLE);
            if (layoutListener == null) {
                layoutListener = new TrendLayoutListener(this);
            }
            if (layoutListener != null) {
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            ActivityAnalitics.reportScreen("browser");
            trendsAdapter.reload();
            // The bookmark panel is rebuilt only when the bookmarks changed or the adapter had no
            // tiles yet.
            if (bookmarkManager.changed || bookmarkAdapter.wasEmpty) {
                refreshBookmarkPanel();
            }
            bookmarkAdapter.notifyDataSetChanged();
            bookmarksList.scrollToPosition(0);
            trendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colours the window background black or white by night mode and sets the links list
     * background and text colour to match.
     */
    public final void updateBackground() {
        try {
            View decorView = getWindow().getDecorView();
            Context context = appContext;
            decorView.setBackgroundColor(ContextCompat.getColor(context,
                    AppSettings.getInstance(context).isNightModeActive(context) ? R.color.BlackWebViewBack : android.R.color.white));
        } catch (Exception e) {
            // the background colour is optional
        }
        smartLinksList.setBackgroundResource(appSettings.isNightModeActive(this) ? R.drawable.background_bookmark_bottom_black
                : R.drawable.background_bookmark_bottom_white);
        BookmarkAdapter adapter = smartLinksAdapter;
        // The links take white text on the night theme.
        if (adapter != null) {
            // The links take white text on the night theme.
            adapter.whiteText = adapter.prefsHelper.isNightTheme();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Colours the title bar, back panel and find bar with the theme background, the divider with
     * the status bar colour, and tints the smart button. StyleChangedEvent goes out only once
     * webProfileManager is set, which onCreate does before it first calls this.
     */
    public final void applyStyle() {
        updateStatusBarColor(0, false);
        int color = theme.getBackgroundColor();
        titleLayout.setBackgroundColor(color);
        browserBackLayout.setBackgroundColor(color);
        textSearchLayout.setBackgroundColor(color);
        panelDivider.setBackgroundColor(theme.getStatusBarColor());
        updateSmartButtonBackground();
        if (webProfileManager != null) {
            EventBus.getDefault().post(new StyleChangedEvent(theme.getToolbarColor()));
        }
    }

    /**
     * Steps currentTab back one entry. It hides the error container and overlay and lowers
     * historyDepth, never below zero.
     */
    public final void goBack() {
        View errorLayout = currentTab.container;
        if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
            currentTab.container.setVisibility(View.GONE);
        }
        BrowserPageFragment tab = currentTab;
        int depth = tab.historyDepth;
        if (depth > 0) {
            depth--;
            tab.historyDepth = depth;
        }
        tab.hideOverlay(true);
        WebBackForwardList list = currentTab.webView.copyBackForwardList();
        int currentIndex = list.getCurrentIndex();
        // If the entry before the current one is a local file, the WebView still goes back, and
        // onBackPressed then runs its own back handling, which can step further back or close the
        // tab.
        if (currentIndex > 0) {
            WebHistoryItem itemAtIndex = list.getItemAtIndex(currentIndex - 1);
            if (helperDispatcher.isLocalFileUrl(itemAtIndex.getUrl())) {
                currentTab.webView.goBack();
                onBackPressed();
                return;
            }
        }
        currentTab.webView.goBack();
    }

    /**
     * Brings the smart button back only when it is allowed, currently hidden and the screen is not
     * in full screen; animate adds the slide-up.
     */
    @Override
    public final void setSuggestVisible(boolean animate) {
        if (isSmartButtonAllowed() && !smartButtonVisible && !isFullScreen) {
            smartButtonVisible = true;
            if (animate) {
                smartButtonLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_menu_down_up));
            }
            showSmartButtonPanel();
        }
    }

    /**
     * Queues a url for tab removal at most once. urlsForDelTabs can be null after a restore, as
     * getStringArrayList returns null for a missing key, and the url is then ignored.
     */
    @Override
    public final void add2(String url) {
        if (urlsForDelTabs == null) return;
        if (!urlsForDelTabs.contains(url)) {
            urlsForDelTabs.add(url);
        }
    }

    /**
     * When openNativeAppForBookmark returns true, the bookmark is loaded here through openUrl and
     * the smart button hidden; close says whether that is animated. On false only the suggest UI
     * is closed.
     */
    @Override
    public final void openBookmark(Bookmark bookmark, boolean close) {
        if (IntentHelper.openNativeAppForBookmark(this, bookmark)) {
            openUrl(bookmark.getUrl());
            hideSmartButton(close);
        } else {
            hideSuggest();
        }
    }

    /**
     * Puts the suggestion in the field and searches with setQuery false, so it is used as given; a
     * non-empty fromPage is what goes into history.
     */
    @Override
    public final void openSuggest(String searchUrl, String fromPage) {
        searchInput.setText(searchUrl);
        search(searchButton, HistoryAddMode.WithDelay, false, fromPage);
    }

    /**
     * Lists one VisualHistoryItem per tab that has a WebView: the active tab first, the others in
     * pager order. For example tabs A, B (active) and C give B, A, C. If more than one tab has
     * isActive set, only the last one is kept and is put first.
     */
    @Override
    public final ArrayList getItems() {
        ArrayList list = new ArrayList();
        TabFragmentAdapter adapter = tabsAdapter;
        if (adapter != null && adapter.fragments != null) {
            VisualHistoryItem activeItem = null;
            for (int i = 0; i < tabsAdapter.fragments.size(); i++) {
                BrowserPageFragment tab = (BrowserPageFragment) tabsAdapter.fragments.get(i);
                if (tab != null) {
                    WebView webView = tab.webView;
                    if (webView != null) {
                        String url = webView.getUrl();
                        VisualHistoryItem item = new VisualHistoryItem();
                        item.url = url;
                        item.isSearch = false;
                        if (tab.isActive) {
                            activeItem = item;
                        } else {
                            list.add(item);
                        }
                    }
                }
            }
            if (activeItem != null) {
                list.add(0, activeItem);
            }
        }
        return list;
    }

    /**
     * Closes the keyboard for the address field and drops its focus.
     */
    public final void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        keyboardShown = false;
        searchInput.clearFocus();
    }

    /**
     * Reloads the bookmark tiles and the promo (null when no trend is cached), then clears the
     * changed flag that showTrends checks.
     */
    @Override
    public final void refreshBookmarkPanel() {
        bookmarkAdapter.setBookmarks(bookmarkManager.getBookmarks(appContext));
        bookmarkAdapter.setPromo(trendCache.getTrend(appContext) == null ? null : trendCache.getTrend(appContext).getPromo());
        bookmarkManager.changed = false;
    }

    /**
     * Splices text into the field over the current selection. For example, field abcd with
     * selection 1 to 3 and text X gives aXd. The result is not written to the field here; it goes
     * to loadPageInfo with task 7.
     */
    public final void insertText(String text) {
        int selectionStart = searchInput.getSelectionStart();
        int selectionEnd = searchInput.getSelectionEnd();
        String current = searchInput.getText().toString();
        loadPageInfo(current.substring(0, selectionStart) + text + current.substring(selectionEnd), new SearchEngineUpdateTask(this, 7));
    }

    /**
     * Tints the round smart button background with the accent colour from StyleManager.
     */
    public final void updateSmartButtonBackground() {
        Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.selector_gray_circle);
        drawable.setColorFilter(StyleManager.getInstance(getApplicationContext()).getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        smartSearchButton.setBackground(drawable);
    }

    /**
     * Closes the keyboard through the find field's window token and clears address field focus;
     * the suggest list's visibility is left as it is.
     */
    @Override
    public final void hideSuggest() {
        keyboardShown = false;
        searchClosed = true;
        inputMethodManager.hideSoftInputFromWindow(textSearchEdit.getApplicationWindowToken(), 0);
        searchInput.clearFocus();
    }

    /**
     * Runs once per tab until infoRequested is cleared again (selectTab does this) and marks the
     * page as finished. The lookup itself happens only when the WebView has a url.
     */
    public final void requestPageInfo() {
        BrowserPageFragment tab = currentTab;
        if (!tab.infoRequested) {
            tab.infoRequested = true;
            tab.pageLoadFinished = true;
            WebView webView = tab.webView;
            if (webView != null && webView.getUrl() != null) {
                fetchCurrentUrl(new SearchEngineUpdateTask(this, 4));
            }
        }
    }

    /**
     * Adds the item to the reading list, or removes it if it is already there. Removal always
     * works. Adding needs a finished page and otherwise ends silently. An empty or internal url
     * only gets the failure toast.
     */
    public final void toggleReadingItem(ReadingItem item, boolean updateIcon, boolean useDefaultIcon) {
        String url = item.getUrl();
        if (!TextUtils.isEmpty(url) && !helperDispatcher.isInternalPage(url)) {
            if (TextUtils.isEmpty(item.getTitle())) {
                item.setTitle(url);
            }
            if (readingItems.contains(item)) {
                if (updateIcon) {
                    bookmarkButton.setImageResource(R.drawable.star_empty);
                }
                readingListManager.removeItem(appContext, item);
                ToastHelper.showToast(this, getString(R.string.WBVRemovedFromReadingListFader), Toast.LENGTH_SHORT);
            } else if (currentTab.pageLoadFinished) {
                readingListManager.hasUnsavedChanges = true;
                // A tab without a favicon, or a caller that asks for it, gets the default icon
                // name on the item.
                if (!currentTab.hasFavicon || useDefaultIcon) {
                    item.setPictureURl("default_favicon.png");
                }
                if (updateIcon) {
                    bookmarkButton.setImageResource(R.drawable.star_fill);
                }
                readingListManager.insertItem(0, item, true, true);
                AppMetrica.reportEvent("SavedToReadingList", Collections.singletonMap("ReadingListURL", (Object) item.getUrl()));
                BrowserPageFragment tab = currentTab;
                if (tab != null) {
                    String title = item.getTitle();
                    String itemUrl = item.getUrl();
                    if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(itemUrl)) {
                        ActivitySearchEngine activity = tab.searchEngineActivity;
                        // A reminder is scheduled only if the page is not the bookmark the screen
                        // was opened with, reminders are enabled, the tab is not private and none
                        // was scheduled here yet, and the page was opened under 15 s ago or has
                        // not been scrolled.
                        if (activity != null && (!activity.fromBookmark || !itemUrl.equals(activity.startUrl))
                                && appParams.isSmartReminderEnabled() && !webProfileManager.privateMode && !favPushShown
                                && (SystemClock.elapsedRealtime() - tab.pageStartTime < 15000L || tab.scrollDistance == 0)) {
                            SharedPreferences pushPrefs = NotificationHelper.getInstance(appContext).pushSettings;
                            // at most one reminder every 12 hours
                            if (Math.abs(System.currentTimeMillis()
                                    - pushPrefs.getLong("fav_last_show_push_time", 0L)) > 43200000L
                                    && AppUtils.getLaunchCount(activity) * 2 >= minLaunchCount) {
                                Context context = appContext;
                                pushPrefs.edit().putString("fav_local_push_title", title)
                                        .putString("fav_local_push_url", itemUrl).apply();
                                long currentTimeMillis = System.currentTimeMillis();
                                // the reminder is set for 20:00-20:40, the next day after 15:00
                                DateTime time = new DateTime(currentTimeMillis);
                                if (time.getHourOfDay() >= 15) {
                                    time = time.plusDays(1);
                                }
                                // Example: a page added at 14:10 gets a reminder today at 20:mm,
                                // one added at 16:00 gets it tomorrow at 20:mm, with mm random
                                // from 0 to 40. Seconds are zeroed but milliseconds stay those of
                                // the current time.
                                DateTime atHour = time.withHourOfDay(20);
                                int nextInt = new Random().nextInt(41);
                                DateTime atMinute = atHour.withMinuteOfHour(nextInt);
                                DateTime pushTime = atMinute.withSecondOfMinute(0);
                                String timeText = String.valueOf(pushTime);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("url", itemUrl);
                                map.put("time", timeText);
                                AppMetrica.reportEvent("BookmarkNotifySet", map);
                                // The delay is always positive: before 15:00 the target lies later
                                // the same day, and from 15:00 it moves to the next day.
                                long delay = pushTime.getMillis() - currentTimeMillis;
                                androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance(context);
                                androidx.work.ExistingWorkPolicy policy = androidx.work.ExistingWorkPolicy.REPLACE;
                                androidx.work.OneTimeWorkRequest.Builder builder = new androidx.work.OneTimeWorkRequest.Builder(LocalPushFavWorker.class);
                                builder.addTag("push_fav");
                                // The unique name with REPLACE means a newer reminder takes the
                                // place of one still pending.
                                workManager.beginUniqueWork("smart_search_fav", policy,
                                        Collections.singletonList(builder.setInitialDelay(delay, TimeUnit.MILLISECONDS).build())).enqueue();
                                favPushShown = true;
                            }
                        }
                    }
                }
                ToastHelper.showToast(this, getString(R.string.WBVAddedToReadingListFader), Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(this, getString(R.string.WBVAddedToReadingListFaderFail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Restores the address bar and panel settings, clears match highlights in the current tab,
     * closes the keyboard and leaves find mode.
     */
    public final void hideTextSearch() {
        textSearchLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        panelSettingsLayout.setVisibility(View.VISIBLE);
        // The window's soft input mode is set back from the one showTextSearch used while the find
        // bar was open.
        getWindow().setSoftInputMode(35);
        BaseWebFragment tab = currentTab;
        if (tab != null) {
            WebView webView = tab.webView;
            if (webView != null) {
                webView.clearMatches();
            }
        }
        inputMethodManager.hideSoftInputFromWindow(textSearchEdit.getWindowToken(), 0);
        isTextSearchMode = false;
        keyboardShown = false;
    }

    /**
     * Builds a reading item titled with the panel title, or the url when that is empty. The
     * favicon comes from the url's host. For the one listed host, the address in its u query
     * parameter supplies the host instead. An empty url gives null.
     */
    public final ReadingItem createReadingItem(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            String domain = authority != null && authority.equals("www.instapaper.com")
                    && uri.getQueryParameter("u") != null ? Uri.parse(uri.getQueryParameter("u")).getAuthority()
                    : authority;
            String pageTitle = engineNameView.getText().toString();
            String title = TextUtils.isEmpty(pageTitle) ? url : pageTitle;
            return new ReadingItem(title, url, StringUtils.getFaviconUrl(domain));
        }
        return null;
    }

    /**
     * Same as loadPageInfo, but for the current tab's url; an empty url means the task never runs.
     * currentTab.webView has to exist.
     */
    public final void fetchCurrentUrl(ResultRunnable refreshTask) {
        String url = currentTab.webView.getUrl();
        if (!StringUtils.isEmpty(url)) {
            SearchRepository.openSavedPage(this, refreshTask, url);
        }
    }

    /**
     * true offers the coin only when its image has loaded and gamification is on; false always
     * withdraws it.
     */
    @Override
    public final void onToggle(boolean showOrHide) {
        if (showOrHide) {
            if (coinLoaded && appParams.isGamificationEnabled()) {
                coinShown = true;
                showCoin();
            }
        } else {
            coinShown = false;
            hideCoin();
        }
    }

    /**
     * The coin was tapped: it goes away.
     */
    @Override
    public final void onAction() {
        coinShown = false;
        hideCoin();
    }

    /**
     * The coin image has loaded, so the coin may be offered from now on.
     */
    @Override
    public final void onCancel() {
        coinLoaded = true;
    }

    /**
     * Sets state 4 whether or not the button was visible. Animated, it fades out through
     * EngineAnimationListener and stores the configuration's rf as smart_button_show_count;
     * otherwise it goes at once and the search button may take its place.
     */
    public final void hideSmartNetButton(boolean animate) {
        smartButtonState = 4;
        if (smartNetButton.getVisibility() == View.VISIBLE) {
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
                animation.setAnimationListener(new EngineAnimationListener(this, 0));
                smartNetButton.startAnimation(animation);
            } else {
                onSmartNetHidden(true);
            }
        }
        if (animate) {
            AppParamsManager params = appParams;
            AppInfo.SmartButton button = params.getSmartButton();
            if (button != null) {
                params.prefs.edit().putInt("smart_button_show_count", button.rf).apply();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 56 carries either an address to open or, with RESULT_OK, a chosen VisualHistoryItem
        // under searchInfo.
        if (requestCode == 56 && data != null) {
            if (data.getStringExtra("search_engine_url") != null) {
                String url = data.getStringExtra("search_engine_url");
                // A new tab is left to DelayedSearchTask on the timer 500 ms later.
                if (data.getBooleanExtra("extra_is_open_new_tab", false)) {
                    String fromForm = data.getStringExtra("from_form");
                    timer.schedule(new DelayedSearchTask(this, url, fromForm), 500L);
                } else {
                    if (currentTab != null && currentTab.webView != null) {
                        // A tab with no page yet loads the address in place and closes the search
                        // UI.
                        if (currentTab.webView.getUrl() == null) {
                            currentTab.webView.loadUrl(url);
                            hideKeyboard();
                            searchClosed = true;
                        } else if (selectTabWithUrl(url, !data.getBooleanExtra("open_tab_without_anim", false))) {
                            currentTab.webView.loadUrl(url);
                        }
                    }
                }
            } else if (resultCode == RESULT_OK && data.getExtras() != null) {
                VisualHistoryItem selectedItem = (VisualHistoryItem) data.getExtras().getParcelable("searchInfo");
                if (selectedItem != null) {
                    // The chosen item opens 300 ms later through SearchEngineRunnable.
                    mainLayout.postDelayed(new SearchEngineRunnable(this, selectedItem.url, 2), 300L);
                }
            }
        } else if (requestCode == 432) {
            if (currentTab != null && currentTab.browserController != null && currentTab.browserController.filePathCallback != null) {
                Uri[] results = null;

                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    // A picked file comes as the data string. Without one, the photo at photoUri
                    // is used.
                    if (data != null && data.getDataString() != null) {
                        results = new Uri[]{Uri.parse(data.getDataString())};
                    } else if (photoUri != null) {
                        // If there is not data, then we may have taken a photo
                        results = new Uri[]{photoUri};
                    }
                }

                currentTab.browserController.filePathCallback.onReceiveValue(results);
                currentTab.browserController.filePathCallback = null;
            }
        } else if (requestCode == 543) {
            if (currentTab != null && currentTab.browserController != null && currentTab.browserController.uploadMessage != null) {
                Uri results = null;

                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        results = data.getData();
                    } else {
                        // If there is not data, then we may have taken a photo
                        if (photoUri != null) {
                            results = photoUri;
                        }
                    }
                }

                currentTab.browserController.uploadMessage.onReceiveValue(results);
                currentTab.browserController.uploadMessage = null;
            }
        } else if (requestCode == 1) {
            if (data != null && !StringUtils.isEmpty(data.getStringExtra("search_engine_url"))) {
                String url = data.getStringExtra("search_engine_url");
                if (data.getBooleanExtra("extra_is_open_new_tab", false)) {
                    String fromForm = data.getStringExtra("from_form");
                    timer.schedule(new DelayedSearchTask(this, url, fromForm), 500L);
                } else {
                    if (currentTab != null && currentTab.webView != null) {
                        if (!url.equals(currentTab.webView.getUrl())) {
                            currentTab.webView.loadUrl(url);
                        }
                    }
                }
            }
        }
    }

    /**
     * Back closes the first open thing in this order: fullscreen custom view, keyboard (background
     * visible), page overlay, WebView history, extra tab. Only one tab without history leaves the
     * activity, after leaving visualHistory's callbacks.
     */
    @Override
    public final void onBackPressed() {
        if (currentTab.browserController != null && currentTab.browserController.isCustomViewShown) {
            currentTab.browserController.onHideCustomView();
        } else if (backgroundView.getVisibility() == View.VISIBLE) {
            hideKeyboard();
        } else if (currentTab.pageScreenView != null && currentTab.isOverlayShown()) {
            currentTab.hideOverlay(true);
        } else if (currentTab.webView != null && currentTab.webView.canGoBack()) {
            goBack();
        } else if (tabsAdapter.fragments.size() > 1) {
            closeTab(browsersPager.getCurrentItem());
        } else {
            visualHistory.callbacks.remove(this);
            super.onBackPressed();
        }
    }

    /**
     * Dispatches taps by view id; each id below belongs to a view that onCreate registered with
     * this listener.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.ibSiteSearch) {
            showTextSearch();
        } else if (v.getId() == R.id.ibAddons) {
            ActivityExtensions.start(this, "browser");
        } else if (v.getId() == R.id.ibSearch) {
            // Opens an empty address bar; searchFromSmartButton makes the next search report
            // SmartButtonSearchQuery and then clears the flag.
            searchFromSmartButton = true;
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput, 0);
            keyboardShown = true;
            searchInput.setText("");
            suggestList.setVisibility(View.GONE);
            searchFrame.setVisibility(View.VISIBLE);
            AppMetrica.reportEvent("SmartButtonClick");
        } else if (v.getId() == R.id.btnPasteTrend) {
            // Clipboard text goes through insertText, spliced over the selection, and the cursor
            // moves to the end of the field.
            String cliptext = clipboard.getClipboardText(true);
            insertText(cliptext);
            searchInput.setSelection(searchInput.getText().length());
            copyLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ibShare) {
            String sUrl = getCurrentUrl();
            if (!TextUtils.isEmpty(sUrl)) {
                SearchRepository.openSavedPage(this, new SearchEngineUpdateTask(this, 2), sUrl);
            }
        } else if (v.getId() == R.id.ivCloseTextSearch) {
            textSearchEdit.setText("");
            hideTextSearch();
        } else if (v.getId() == R.id.ivPrevFind) {
            currentTab.webView.findNext(false);
        } else if (v.getId() == R.id.ivNextFind) {
            currentTab.webView.findNext(true);
        } else if (v.getId() == R.id.imgBtnVisHistory) {
            ActivityAnalitics.reportBrowserPanelClick("tabs");
            // Tabs view mode 4 when the screen came from results, 3 otherwise, with the current
            // url as the selected item.
            int viewMode = fromResult ? 4 : 3;
            String url = getCurrentUrl();
            VisualHistoryItem i = new VisualHistoryItem();
            i.url = url;
            IntentHelper.openVisualHistory(viewMode, this, i);
        } else if (v.getId() == R.id.btnPaste) {
            String cliptext = clipboard.getClipboardText(true);
            insertText(cliptext);
            searchInput.setSelection(searchInput.getText().length());
            copyPasteLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnCopy) {
            clipboard.setClipboardText("browser_search", searchInput.getText().toString());
            ToastHelper.showToast(this, getString(R.string.SearchPage_Panel_copy_to_buffer), Toast.LENGTH_SHORT);
            hideKeyboard();
        } else if (v.getId() == R.id.imgBtnBack) {
            navigateBack();
        } else if (v.getId() == R.id.imgBtnFullScreen) {
            ActivityAnalitics.reportBrowserPanelClick("fullscreen");
            emptyView.setVisibility(View.GONE);

            // Full screen on: the top menu height animates from its measured value to 0 while the
            // bottom panel slides down, both over panelAnimationTime. EngineAnimationListener 1
            // receives the end of the slide.
            ValueAnimator va = ValueAnimator.ofInt(topBrowserMenu.getMeasuredHeight(), 0);
            va.addUpdateListener(
                    new HeightAnimatorUpdateListener(this, 1));
            va.setDuration(panelAnimationTime);
            va.start();

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_up_down);
            anim.setDuration(panelAnimationTime);
            browserPanel.startAnimation(anim);
            isFullScreen = true;
            anim.setAnimationListener(
                    new EngineAnimationListener(this, 1));
            enterFullScreen(true);
        } else if (v.getId() == R.id.imgBtnFullScreenOff) {
            fullScreenOffButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);

            topBrowserMenu.setVisibility(View.VISIBLE);
            // The top menu is made visible and measured first so getMeasuredHeight gives the
            // height to grow back to.
            topBrowserMenu.measure(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, topBrowserMenu.getMeasuredHeight());
            valueAnimator.addUpdateListener(
                    new HeightAnimatorUpdateListener(this, 0));
            valueAnimator.setDuration(panelAnimationTime);
            valueAnimator.start();

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_down_up);
            anim.setDuration(panelAnimationTime);
            browserPanel.startAnimation(anim);
            anim.setAnimationListener(
                    new EngineAnimationListener(this, 2));
            exitFullScreen();
            browserPanel.setVisibility(View.VISIBLE);
            isFullScreen = false;

        } else if (v.getId() == R.id.imgBtnNextPage) {
            ActivityAnalitics.reportBrowserPanelClick("forward");
            // Forward only acts when the WebView can go forward, and it hides a shown error
            // container first.
            if (currentTab.webView.canGoForward()) {
                if (currentTab.container != null && currentTab.container.getVisibility() == View.VISIBLE) {
                    currentTab.container.setVisibility(View.GONE);
                }
                currentTab.webView.goForward();
            }
        } else if (v.getId() == R.id.imgBtnShare) {
            ActivityAnalitics.reportBrowserPanelClick("menu");
            // The menu task runs only after the page has finished loading.
            if (currentTab.pageLoadFinished) {
                fetchCurrentUrl(new SearchEngineUpdateTask(this, 1));
            }
        } else if (v.getId() == R.id.imgBtnOpenReading) {
            ActivityAnalitics.reportBrowserPanelClick("bookmarks");
            Intent intent1 = new Intent(this, ActivityBookmarks.class);
            intent1.putExtra("choose_bookmark_fragment", 2);
            intent1.putExtra("open_cur_browser", true);
            intent1.putExtra("from_form", "browser");
            // Request code 1 comes back to the bookmark branch of onActivityResult.
            startActivityForResult(intent1, 1);
        } else if (v.getId() == R.id.imgBtnPreviousPage) {
            ActivityAnalitics.reportBrowserPanelClick("back");
            // The panel back button uses the onBackPressed order without the keyboard step, and
            // navigateBack finishes directly when nothing else is left.
            if (currentTab.browserController != null && currentTab.browserController.isCustomViewShown) {
                currentTab.browserController.onHideCustomView();
            } else if (currentTab.pageScreenView != null && currentTab.isOverlayShown()) {
                currentTab.hideOverlay(true);
            } else {
                navigateBack();
            }
        } else if (v.getId() == R.id.imgBtnReload) {
            currentTab.container.setVisibility(View.GONE);
            currentTab.hideOverlay(true);
            // On an error page the failed address is loaded again and the page views restored;
            // otherwise the page reloads.
            if (currentTab.isErrorShown()) {
                currentTab.loadUrlAfterError(currentTab.failedUrl);
                currentTab.showSearchViews();
                currentTab.webView.setVisibility(View.VISIBLE);
            } else {
                currentTab.reloadPage(true);
            }
            ActivityAnalitics.reportTopPanelClick("browser", "refresh");
        } else if (v.getId() == R.id.imgBtnStopLoad) {
            currentTab.webView.stopLoading();
        } else if (v.getId() == R.id.etURL) {
            // While trends are shown and the clipboard has text, a tap on the field offers the
            // paste bar once; otherwise the field selects all its text on focus.
            if (trendMainLayout.getVisibility() == View.VISIBLE && copyLayout.getVisibility() != View.VISIBLE && clipboard.hasClipboardText()) {
                copyLayout.setVisibility(View.VISIBLE);
            } else {
                searchInput.setSelectAllOnFocus(true);
            }
        } else if (v.getId() == R.id.imgBtnHome) {
            ActivityAnalitics.reportTopPanelClick("browser", "home");
            IntentHelper.openMainActivityPage(this, 3);
        } else if (v.getId() == R.id.tvEngineName) {
            // A tap on the title scrolls the page back to the top over 300 ms.
            int scrollY = currentTab.webView.getScrollY();
            ObjectAnimator y = ObjectAnimator.ofInt(currentTab.webView, "scrollY", scrollY, 0);
            y.setDuration(300L);
            y.start();
        } else if (v.getId() == R.id.imgBtnBookmark) {
            fetchCurrentUrl(new SearchEngineUpdateTask(this, 0));
        } else if (v.getId() == R.id.trendLayout) {
            // A tap on the trend area closes trends, the copy bar and the keyboard if the field is
            // focused.
            searchClosed = true;
            suggestActive = false;
            if (searchInput.hasFocus())
                hideKeyboard();
            trendMainLayout.setVisibility(View.GONE);
            if (layoutListener != null) {
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            copyLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ivBackground) {
            searchClosed = true;
            suggestActive = false;
        } else if (v.getId() == R.id.btnClearSearch) {
            searchInput.setText("");
            suggestList.setVisibility(View.GONE);
            searchFrame.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btnSearch) {
            search(v, HistoryAddMode.Add, true, null);
        } else if (v.getId() == R.id.imgViewFavIcon) {
            // For a local file, SearchEngineRunnable mode 1 runs on a new background thread; any
            // other page goes back to its originUrl.
            String url = currentTab.webView.getUrl();
            // это файл
            if (helperDispatcher.isLocalFileUrl(url)) {
                Thread t = new Thread(new SearchEngineRunnable(this, url, 1));
                t.start();
            } else {
                loadOriginalUrl();
            }
        }
    }

    /**
     * On phones, landscape enters full screen by itself unless a custom view is showing.
     * autoFullScreen marks full screen that rotation started. Example: full screen chosen by the
     * user in portrait survives a turn to landscape and back, because autoFullScreen stays false.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!appContext.getResources().getBoolean(R.bool.isTablet)) {
                BrowserPageFragment tab = currentTab;
                if (tab != null) {
                    FullscreenChromeClient client = tab.browserController;
                    if (client != null && client.isCustomViewShown) {
                        return;
                    }
                }
                // Taken before enterLandscapeFullScreen, which resets autoFullScreen.
                boolean userFullScreen = isFullScreen && !autoFullScreen;
                enterLandscapeFullScreen();
                if (!userFullScreen) {
                    autoFullScreen = true;
                }
            }
        } else {
            // Back in portrait only automatic full screen, or none at all, is undone; full screen
            // the user chose stays.
            if (!isFullScreen || autoFullScreen) {
                fullScreenOffButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                topBrowserMenu.setVisibility(View.VISIBLE);
                browserPanel.setVisibility(View.VISIBLE);
                exitFullScreen();
                autoFullScreen = false;
                isFullScreen = false;
            }
            isLandscapeFullScreen = false;
        }
    }

    /**
     * Order matters: settings and singletons come first, then the layout, the views, the tabs from
     * the intent or saved state, the pager, the insets, the style and the smart button. Handlers
     * read views found here, so nothing can reach them before setContentView.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = AppSettings.getInstance(appContext = this.getApplicationContext());
        helperDispatcher = HelperDispatcher.getInstance(appContext);
        preCreate();
        // A fresh start stores 0 for time_go_background, and onResume shows widgets only when that
        // value is above 0.
        if (savedInstanceState == null) {
            ((SearchApp) getApplication()).prefs.edit().putLong("time_go_background", 0L).apply();
        } else {
            AppUtils.setAutoRotateOrientation(this);
            urlsForDelTabs = savedInstanceState.getStringArrayList("url_for_del_tabs");
        }

        searchRepository = SearchRepository.getInstance(appContext);

        visualHistory = VisualHistory.getInstance(appContext);
        visualHistory.callbacks.add(this);
        webProfileManager = WebProfileManager.getInstance(appContext);
        panelAnimationTime = getResources().getInteger(R.integer.panel_translate_time);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        smartButtonEnabled = prefs.getBoolean("pref_show_smart_button", true);
        fullScreenByGesture = prefs.getBoolean("pref_full_screen_by_gesture", false);
        timer = new Timer();

        setContentView(R.layout.activity_search_engine);

        addonsButton = findViewById(R.id.ibAddons);
        addonsButton.setOnClickListener(this);
        extensionList = findViewById(R.id.rvExtension);
        extensionList.setLayoutManager(new GridLayoutManager(appContext, 4));
        extensionAdapter = new ExtensionAdapter(this, this, false, "bar");
        extensionList.setAdapter(extensionAdapter);

        panelDivider = findViewById(R.id.brPanelDivider);
        // One receiver serves both the system download-complete broadcast and the app's
        // DOWNLOAD_END action. From API 26 a flag goes with each registration and failures are
        // only logged. The single unregisterReceiver in onDestroy removes both filters.
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(getSupportFragmentManager());
        downloadReceiver = receiver;
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                registerReceiver(receiver, filter, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registerReceiver(receiver, filter);
        }
        IntentFilter filterApp = new IntentFilter("org.fenromex.DOWNLOAD_END");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                registerReceiver(receiver, filterApp, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registerReceiver(receiver, filterApp);
        }

        findViewById(R.id.imgBtnHome).setOnClickListener(this);
        engineNameView = (TextView) findViewById(R.id.tvEngineName);
        engineNameView.setOnClickListener(this);
        smartSearchButton = findViewById(R.id.ibSearch);
        smartButtonLayout = findViewById(R.id.layoutSmartButton);
        smartSearchButton.setOnClickListener(this);
        mainLayout = findViewById(R.id.mainLayout);
        lockIcon = (ImageView) findViewById(R.id.ivLock);
        titleLayout = findViewById(R.id.titleLayout);

        isTablet = AppUtils.isTablet(this);
        View decorView = mainLayout.getRootView();
        if (decorView == null) {
            decorView = mainLayout;
        }
        // The controller is built on the root view; mainLayout itself is used when it has none.
        insetsController = new WindowInsetsControllerCompat(getWindow(), decorView);
        ViewAnimator.animate(this, new EngineInsetsListener(this));

        updateSmartButtonBackground();
        ((ArrayList) SyncManager.getInstance(appContext).listeners).add(this);

        // The first engine in the manager's list becomes searchEngine, which search uses to build
        // the results url.
        searchEngine = (SearchEngine) SearchEngineManager.getInstance(appContext).getEngines().get(0);

        progressBar = (ProgressBar) findViewById(R.id.progressBarIcon);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.light_gray_alpha_pb), PorterDuff.Mode.MULTIPLY);

        favIconView = (ImageView) findViewById(R.id.imgViewFavIcon);
        favIconView.setOnClickListener(this);
        stopLoadButton = (ImageButton) findViewById(R.id.imgBtnStopLoad);
        stopLoadButton.setOnClickListener(this);
        reloadButton = (ImageButton) findViewById(R.id.imgBtnReload);
        reloadButton.setOnClickListener(this);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        clearSearchButton = (ImageButton) findViewById(R.id.btnClearSearch);
        clearSearchButton.setOnClickListener(this);
        bookmarkButton = (ImageButton) findViewById(R.id.imgBtnBookmark);
        bookmarkButton.setOnClickListener(this);
        homeButton = (ImageView) findViewById(R.id.imgBtnHome);
        homeButton.setOnClickListener(this);
        backgroundView = findViewById(R.id.ivBackground);

        searchInput = (EditText) findViewById(R.id.etURL);
        urlTextView = (TextView) findViewById(R.id.tvURL);
        suggestList = (RecyclerView) findViewById(R.id.lvSuggest);
        setupSuggestList();
        browserPanel = (ViewGroup) findViewById(R.id.linLayoutBrowserPanel);
        browserBackLayout = findViewById(R.id.linLayoutBrowserBack);
        previousPageButton = (FrameLayout) findViewById(R.id.imgBtnPreviousPage);
        previousPageButton.setOnClickListener(this);
        previousPageButton.setOnLongClickListener(new SearchLongClickListener(this, 0));
        prevPageIcon = (ImageView) findViewById(R.id.ivPrevPage);

        trendCache = TrendCache.getInstance(appContext);
        trendLayout = findViewById(R.id.trendLayout);
        trendLayout.setVisibility(View.VISIBLE);
        copyLayout = findViewById(R.id.layoutCopy);
        trendMainLayout = findViewById(R.id.trendMainLayout);
        trendLayout.setOnClickListener(this);
        findViewById(R.id.btnPasteTrend).setOnClickListener(this);

        setupViews();

        coinView = (ImageView) findViewById(R.id.ivSmartCoinButton);
        coinView.setClickable(true);
        ActivityWithSuggest.loadCoinImage(this, this, coinView);

        smartNetButton = (ImageView) findViewById(R.id.ivSmartNetButton);
        smartLinksList = (RecyclerView) findViewById(R.id.rvSmartLinks);
        smartLinksList.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        smartLinksAdapter = new BookmarkAdapter(this, new ArrayList(), trendCache.getTrend(appContext), true);
        smartLinksList.setAdapter(smartLinksAdapter);
        // The negation of the show condition in showSmartButtonPanel: the search button starts
        // hidden when it would not be shown there and smartButtonProgress is still 0.
        if (!(isSmartButtonAllowed() && smartNetButton.getVisibility() != View.VISIBLE || !"rb".equals(smartButtonPosition))
                && smartButtonProgress == 0.0) {
            smartSearchButton.setVisibility(View.GONE);
        }

        FrameLayout imgBtnNextPage = findViewById(R.id.imgBtnNextPage);
        imgBtnNextPage.setOnClickListener(this);
        nextPageIcon = (ImageView) findViewById(R.id.ivNextPage);

        openReadingButton = (FrameLayout) findViewById(R.id.imgBtnOpenReading);
        openReadingButton.setOnClickListener(this);
        openReadingButton.setOnLongClickListener(new SearchLongClickListener(this, 1));
        FrameLayout viewShare = findViewById(R.id.imgBtnShare);
        viewShare.setOnClickListener(this);

        newMenuIcon = (ImageView) findViewById(R.id.ivNewMenu);
        newMenuLayout = (LinearLayout) findViewById(R.id.newMenuLayout);
        // The new menu hint shows while show_hint_open_menu_new is unset or true.
        boolean whetherShowHint = prefs.getBoolean("show_hint_open_menu_new", true);
        if (whetherShowHint) {
            showNewMenuHint = true;
            newMenuLayout.setVisibility(View.VISIBLE);
            newMenuAnimation = AnimationUtils.loadAnimation(appContext, R.anim.scale_menu_new);
            newMenuIcon.startAnimation(newMenuAnimation);
        }

        fullScreenButton = (FrameLayout) findViewById(R.id.imgBtnFullScreen);
        fullScreenButton.setOnClickListener(this);
        visHistoryButton = (FrameLayout) findViewById(R.id.imgBtnVisHistory);
        visHistoryButton.setOnClickListener(this);
        visHistoryButton.setOnLongClickListener(new SearchLongClickListener(this, 2));
        fullScreenOffButton = (ImageButton) findViewById(R.id.imgBtnFullScreenOff);
        fullScreenOffButton.setOnClickListener(this);
        topBrowserMenu = (ViewGroup) findViewById(R.id.linLayoutTopBrowserMenu);

        // кнопка назад
        backButton = findViewById(R.id.imgBtnBack);
        backButton.setOnLongClickListener(new SearchLongClickListener(this, 3));
        backButton.setOnClickListener(this);
        emptyView = findViewById(R.id.viewEmpty);

        findViewById(R.id.ibShare).setOnClickListener(this);
        findViewById(R.id.ibSiteSearch).setOnClickListener(this);
        copyButton = findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(this);
        pasteButton = findViewById(R.id.btnPaste);
        pasteButton.setOnClickListener(this);
        copyPasteLayout = findViewById(R.id.layoutCopyPast);

        clipboard = new MultiAdapter(appContext);

        searchFrame = (FrameLayout) findViewById(R.id.frameLayoutSearch);

        inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

        backgroundView.setOnTouchListener(new SearchTouchListener(this, 0));
        backgroundView.setOnClickListener(this);

        textSearchLayout = findViewById(R.id.searchTextLayout);
        panelSettingsLayout = findViewById(R.id.linLayoutBrowserPanelSettings);

        textSearchEdit = (EditText) findViewById(R.id.etTextSearch);
        searchLayout = findViewById(R.id.searchLayout);
        FrameLayout ivNextFind = findViewById(R.id.ivNextFind);
        ivNextFind.setOnClickListener(this);
        FrameLayout ivPrevFind = findViewById(R.id.ivPrevFind);
        ivPrevFind.setOnClickListener(this);
        FrameLayout ivCloseTextSearch = findViewById(R.id.ivCloseTextSearch);
        ivCloseTextSearch.setOnClickListener(this);
        searchCountView = (TextView) findViewById(R.id.tvSearchCount);

        textSearchEdit.addTextChangedListener(new SearchTextWatcher2(this, 1));
        textSearchEdit.setOnTouchListener(new AddressBarTouchListener2(this, 1));

        // регистрируем первый таб
        Intent i = getIntent();
        // startUrl and fromBookmark are compared later in toggleReadingItem, so the bookmark the
        // screen opened with gets no reminder.
        startUrl = i.getStringExtra("search_engine_url");
        fromResult = i.getBooleanExtra("from_result", false);
        fromBookmark = i.getBooleanExtra("from_bookmark", false);
        searchQuery = i.getStringExtra("search_query");
        if (searchQuery == null) {
            searchQuery = "";
        }
        loadPageInfo(startUrl, new SearchEngineUpdateTask(this, 8));

        searchInput.setOnClickListener(this);
        searchInput.setOnFocusChangeListener(new AddressFocusListener(this));
        searchInput.setOnTouchListener(new AddressBarTouchListener2(this, 0));
        searchInput.addTextChangedListener(new SearchTextWatcher2(this, 0));
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setOnEditorActionListener(
                new EditorActionListener(this, 0));

        browserPanel.bringToFront();

        fullScreenOffButton.bringToFront();
        backButton.bringToFront();

        readingListManager = ReadingListManager.getInstance(appContext);
        readingItems = readingListManager.items;

        // получаем экземпляр элемента ViewPager
        browsersPager = (SideAnimationViewPager) findViewById(R.id.vpBrowsers);
        // Tab switches animate over 450 ms.
        browsersPager.animationDuration = 450;

        //Создаем адаптер
        tabsAdapter = new TabFragmentAdapter(getSupportFragmentManager());

        // индекс фрагмента, который покачется последним
        int indexFragmentCheck = 0;
        // A fresh start makes one tab from the intent extras; it is currentTab and index 0.
        if (savedInstanceState == null) {
            currentTab = new BrowserPageFragment();
            Bundle args = new Bundle();
            args.putString("search_engine_url", startUrl);
            args.putString("search_image_url", getIntent().getStringExtra("search_image_url"));
            args.putString("from_form", getIntent().getStringExtra("from_form"));
            args.putString("search_query", searchQuery);
            currentTab.setArguments(args);
            tabsAdapter.fragments.add(currentTab);
        } else {
            // получаем таб
            ArrayList list = savedInstanceState.getParcelableArrayList("sis_tabs_url");

            indexFragmentCheck = savedInstanceState.getInt("sis_last_fragment_id", 0);
            fromFullscreenVideo = savedInstanceState.getBoolean("from_fullscreen_video", false);
            // создаем по нему таб
            for (int tabIndex = 0; tabIndex < list.size(); tabIndex++) {
                BrowserUrl browserUrl = (BrowserUrl) list.get(tabIndex);
                String str = browserUrl.url;
                boolean pcModeEnabled = browserUrl.pcModeEnabled;
                if (str != null) {
                    if (!str.equals("")) {
                        addTab(str, indexFragmentCheck, tabIndex, pcModeEnabled);
                    } else {
                        addTab("", indexFragmentCheck, tabIndex, pcModeEnabled);
                    }
                } else {
                    addTab("", indexFragmentCheck, tabIndex, pcModeEnabled);
                }
            }
            if (savedInstanceState.getBoolean("show_night_dialog", false)) {
                savedInstanceState.putBoolean("show_night_dialog", false);
                NightModeDialogFragment.show(this, "browser");
            }
        }
        browsersPager.setAdapter(tabsAdapter);
        browsersPager.addOnPageChangeListener(
                new PageChangeListener2(this, 0));
        // Jumping to the saved index without animation happens before the transformer and margins
        // are set.
        browsersPager.setCurrentItem(indexFragmentCheck, false);
        browsersPager.setPageTransformer(false, new TabPageTransformer(this));
        browsersPager.setPageMargin(AppUtils.dpToPx(20, this));
        // With an offscreen limit of 10 up to ten tabs on each side keep their pages alive while
        // switching.
        browsersPager.setOffscreenPageLimit(10);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new SystemUiVisibilityListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new EngineInsetsListener(this));
        }

        // Starting in landscape on a phone enters full screen at once, except when coming back
        // from a fullscreen video.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !fromFullscreenVideo) {
            if (!appContext.getResources().getBoolean(R.bool.isTablet)) {
                enterLandscapeFullScreen();
            }
        }

        applyStyle();

        // A disallowed smart button is hidden along with the links, the lootbox button and the
        // coin.
        if (isSmartButtonAllowed()) {
            setSuggestVisible(false);
        } else {
            smartButtonVisible = false;
            hideSmartButtons();
        }

        updateBackground();

        if (smartButtonHideTask != null) {
            handler.removeCallbacks(smartButtonHideTask);
        }
        // The first smart button hide is scheduled 5 s after creation.
        handler.postDelayed(smartButtonHideTask = new NewTabPageRunnable(this, 0), 5000L);
    }

    @Override
    public final void onDestroy() {
        visualHistory.callbacks.remove(this);
        browsersPager.clearOnPageChangeListeners();

        if (smartNetHideTask != null && smartNetHandler != null) {
            smartNetHandler.removeCallbacks(smartNetHideTask);
        }

        // удаляем временные снимки
        Context c = appContext;
        // Only files directly inside the temp photo folder are deleted; each failed delete and an
        // unmounted storage are reported to AppMetrica, and exceptions go to Crashlytics.
        try {
            String state = Environment.getExternalStorageState();
            boolean externalStorageEnjoyable = Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            if (externalStorageEnjoyable) {
                File photosFile = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RphSearchPhotoTemp");
                if (photosFile.exists() && photosFile.isDirectory()) {
                    String[] fileNames = photosFile.list();
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            File tempFile = new File(photosFile, fileName);
                            if (!tempFile.delete()) {
                                AppMetrica.reportEvent("Не удалось удалить снимок.");
                            }
                        }
                    }
                }
            } else {
                AppMetrica.reportEvent("Не удалось удалить снимок. Хранилище недоступно.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        super.onDestroy();
        // The timer is cancelled after super.onDestroy; tasks still queued on it are dropped.
        if (timer != null) {
            timer.cancel();
        }
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ArrayList) SyncManager.getInstance(appContext).listeners).remove(this);
        if (smartButtonHideTask != null) {
            handler.removeCallbacks(smartButtonHideTask);
        }
    }

    // Обработка событий кнопки FullScreen
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullScreenEvent event) {
        // Turning gesture mode off leaves full screen the way the on-screen exit button does, by
        // clicking it; performClick runs the listener even when the button is hidden.
        fullScreenByGesture = event.enabled;
        if (!fullScreenByGesture) {
            fullScreenOffButton.performClick();
        }
    }

    /**
     * An intent from another app switches to a tab that already shows the address, or else loads
     * it in 400 ms through SearchEngineRunnable mode 0. Other intents act only when both an image
     * url and an address are given.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("search_engine_from_other_app", false)) {
            String url = intent.getStringExtra("search_engine_url");
            if (StringUtils.isEmpty(url)) {
                url = "";
            }
            if (selectTabWithUrl(url, true)) {
                mainLayout.postDelayed(new SearchEngineRunnable(this, url, 0), 400L);
            }
        } else {
            String ims = intent.getStringExtra("search_image_url");
            String url = intent.getStringExtra("search_engine_url");
            if (!StringUtils.isEmpty(ims) && !StringUtils.isEmpty(url)) {
                mainLayout.postDelayed(new SearchEngineRunnable(this, ims, url, 3), 400L);
                loadPageInfo(url, new SearchEngineUpdateTask(this, 5));
                ToastHelper.showToastRes(R.string.Loading, Toast.LENGTH_LONG, appContext);
            }
        }
    }

    /**
     * The reading list and visual history are saved on every pause, and the pending smart button
     * hide is cancelled.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (smartButtonHideTask != null) {
            handler.removeCallbacks(smartButtonHideTask);
        }
        readingListManager.saveItems();
        isPaused = true;
        visualHistory.save();
    }

    /**
     * Applies urlsForDelTabs: for each queued url the first tab showing it is removed, and
     * removing the last tab finishes the activity. If the current page survives, the adapter is
     * refreshed and the pager kept. Otherwise the index is clamped, so index 3 with two tabs left
     * gives 1.
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();

        if (!(tabsAdapter == null || urlsForDelTabs == null) && urlsForDelTabs.size() > 0) {

            int last_tab = browsersPager.getCurrentItem();
            String cur_url = currentTab.webView.getUrl();
            for (String url : (ArrayList<String>) urlsForDelTabs) {

                Iterator<BrowserPageFragment> it = tabsAdapter.fragments.iterator();
                while (it.hasNext()) {
                    BrowserPageFragment fragment = it.next();
                    if (fragment != null && fragment.webView != null) {

                        // A null url matches a tab whose WebView has no url either.
                        if ((url == null ? fragment.webView.getUrl() == null : url.equals(fragment.webView.getUrl()))) {
                            it.remove();
                            if (tabsAdapter.fragments.size() == 0) {
                                tabsAdapter.notifyDataSetChanged();
                                finish();
                                return;
                            }
                            // One tab at most is removed per queued url.
                            break;
                        }
                    }
                }
            }

            if (cur_url != null) {
                for (BrowserPageFragment f : (ArrayList<BrowserPageFragment>) tabsAdapter.fragments) {
                    if (f.webView == null) continue;
                    if (cur_url.equals(f.webView.getUrl())) {
                        urlsForDelTabs.clear();
                        // The address field is unfocusable only while the adapter rebuilds its
                        // pages.
                        searchInput.setFocusable(false);
                        tabsAdapter.notifyDataSetChanged();
                        searchInput.setFocusable(true);
                        searchInput.setFocusableInTouchMode(true);
                        return;
                    }
                }
            }

            urlsForDelTabs.clear();
            searchInput.setFocusable(false);
            tabsAdapter.notifyDataSetChanged();
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);

            int newTab = last_tab > tabsAdapter.fragments.size() - 1 ? tabsAdapter.fragments.size() - 1 : last_tab;
            browsersPager.setCurrentItem(newTab, false);

            // When the index did not change, selectTab runs directly, as ViewPager reports no page
            // change for the item it already shows.
            if (last_tab == newTab) {
                selectTab(newTab);
            }
        }
    }

    /**
     * Coming back to the screen closes any fullscreen custom view and refreshes the current page's
     * info with task 3.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        if (currentTab != null && currentTab.browserController != null) {
            currentTab.browserController.onHideCustomView();
        }
        if (currentTab != null && currentTab.webView != null) {
            fetchCurrentUrl(new SearchEngineUpdateTask(this, 3));
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        // The background flag is read first, and resumeTime records a return from background.
        boolean isBackground = ((SearchApp) getApplication()).inBackground;
        if (isBackground) {
            resumeTime = System.currentTimeMillis();
        }

        super.onResume();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Type 1 sets 9000 ms. Type 0 is graded by mobile subtype: UMTS, HSDPA, HSUPA, HSPA and
        // EHRPD give 14000, EVDO_B, LTE and HSPAP give 12000, and any other subtype 17000. No
        // connection or another type gives 17000.
        if (activeNetwork != null && ToastHelper.isConnected(appContext)) {
            if (activeNetwork.getType() == 1) {
                loadTimeout = 9000;
            } else if (activeNetwork.getType() == 0) {
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        loadTimeout = 14000;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        loadTimeout = 12000;
                        break;
                    }
                    default: {
                        loadTimeout = 17000;
                    }
                }
            } else {
                loadTimeout = 17000;
            }
        } else {
            loadTimeout = 17000;
        }

        SearchApp app = (SearchApp) getApplication();
        long lastTimeRunning = app.prefs.getLong("time_go_background", 0L);
        // Widgets appear only after more than 30 minutes in background, and never when
        // time_go_background is 0.
        boolean shouldShowWidgets = lastTimeRunning > 0L &&
                Math.abs(System.currentTimeMillis() - lastTimeRunning) > 1000 * 60 * 30; // 30 минут

        // The smart buttons are handled only while the process is started, not in full screen
        // (exit button hidden) and with the address field unfocused.
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) && fullScreenOffButton.getVisibility() != View.VISIBLE && !searchInput.hasFocus()) {
            if (isBackground) {
                if (!"rb".equals(smartButtonPosition)) {
                    if (smartNetButton.getVisibility() == View.VISIBLE) {
                        smartNetButton.setVisibility(View.GONE);
                        smartButtonState = 4;
                    }
                }

                if (coinView.getVisibility() == View.VISIBLE) {
                    hideCoin();
                }

                if (shouldShowWidgets) {
                    showSmartLinks();

                    ArrayList list = bookmarkManager.getBookmarks(appContext);
                    int promoSize = list.size();
                    // More than two bookmarks give two links, otherwise one fewer than the count:
                    // 5 give 2, 2 give 1, 1 and 0 give none.
                    if (promoSize > 2) promoSize = 2;
                    else promoSize = promoSize > 0 ? promoSize - 1 : 0;
                    smartLinksAdapter.setBookmarks(list.subList(0, promoSize));
                    smartLinksAdapter.setPromo(trendCache.getTrend(appContext) == null ? null : trendCache.getTrend(appContext).getPromo());
                }

                if (isSmartButtonAllowed()) {
                    showSmartButtonPanel();
                }
            }

            if (isSmartButtonAllowed()) {
                smartButtonVisible = true;
                // A visible search button gets the panel refreshed. Otherwise a lootbox button at
                // rb is dropped and SmartButtonTimer 1 is posted 250 ms later.
                if (smartSearchButton.getVisibility() == View.VISIBLE) {
                    showSmartButtonPanel();
                } else {
                    if ("rb".equals(smartButtonPosition) && smartNetButton.getVisibility() == View.VISIBLE) {
                        smartNetButton.setVisibility(View.GONE);
                        smartButtonState = 4;
                    }
                    if (isSmartButtonAllowed()) {
                        smartSearchButton.postDelayed(new SmartButtonTimer(this, 1), 250L);
                        AppMetrica.reportEvent("SmartButtonShowBG");
                    }
                }
            }
        }
    }

    /**
     * Each tab is stored as a BrowserUrl with its current history url, else its starting argument
     * url, else empty, together with its pc mode; onCreate rebuilds tabs and the current index
     * from these keys.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("sis_last_fragment_id", browsersPager.getCurrentItem());
        outState.putBoolean("from_fullscreen_video", fromFullscreenVideo);

        outState.putStringArrayList("url_for_del_tabs", urlsForDelTabs);

        outState.putBoolean("show_night_dialog", showNightDialog);

        ArrayList list = new ArrayList();
        for (BrowserPageFragment u : (ArrayList<BrowserPageFragment>) tabsAdapter.fragments) {
            if (u.currentHistoryItem != null) {
                list.add(new BrowserUrl(u.currentHistoryItem.url, u.pcModeEnabled));
            } else if (u.getArguments() != null) {
                list.add(new BrowserUrl(u.getArguments().getString("search_engine_url", ""), u.pcModeEnabled));
            } else {
                list.add(new BrowserUrl("", u.pcModeEnabled));
            }
        }
        outState.putParcelableArrayList("sis_tabs_url", list);
    }

    @Override
    public final void onStop() {
        // Any toast still shown is cancelled when the screen stops.
        ToastHelper.cancel(appContext);
        super.onStop();
    }

    /**
     * null when there is no tab or the tab has no WebView yet.
     */
    public final String getCurrentUrl() {
        BaseWebFragment tab = currentTab;
        if (tab != null) {
            WebView webView = tab.webView;
            if (webView != null) {
                return webView.getUrl();
            }
        }
        return null;
    }

    /**
     * Steps back in history, else closes the current tab when there are several, else finishes the
     * activity.
     */
    public final void navigateBack() {
        WebView webView = currentTab.webView;
        if (webView != null && webView.canGoBack()) {
            goBack();
        } else if (tabsAdapter.fragments.size() > 1) {
            closeTab(browsersPager.getCurrentItem());
        } else {
            finish();
        }
    }

    /**
     * When already in full screen only the landscape flag is set. Otherwise the panels are hidden
     * and the keyboard may come back only if neither text field has focus.
     */
    public final void enterLandscapeFullScreen() {
        autoFullScreen = false;
        if (!isFullScreen) {
            boolean showKeyboard = !textSearchEdit.hasFocus() && !searchInput.hasFocus();
            emptyView.setVisibility(View.GONE);
            browserPanel.setVisibility(View.INVISIBLE);
            topBrowserMenu.setVisibility(View.GONE);
            showFullScreenButtons();
            enterFullScreen(showKeyboard);
        }
        isLandscapeFullScreen = true;
    }

    public final void onBookmarksChanged() {
        if (bookmarkAdapter != null) {
            refreshBookmarkPanel();
        }
    }

    /**
     * Hides the smart buttons and tries to hide the keyboard from the WebView. The result is false
     * only when a keyboard was closed and showKeyboard asks for it again.
     */
    public final boolean enterFullScreen(boolean showKeyboard) {
        hideSmartButtons();
        smartButtonVisible = false;
        BaseWebFragment tab = currentTab;
        View webView;
        boolean keyboardHidden;
        if (tab != null && (webView = tab.webView) != null) {
            keyboardHidden = inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        } else {
            keyboardHidden = false;
        }
        // Here a keyboard that was actually closed is reopened for the WebView and the system bars
        // are left as they are.
        if (keyboardHidden && showKeyboard) {
            inputMethodManager.showSoftInput(currentTab.webView, 0);
        }
        if (keyboardHidden && showKeyboard) {
            return false;
        }
        // The window draws behind the bars, which are hidden (only the status bar on tablets) and
        // come back for a moment on a swipe.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (isTablet) {
            insetsController.hide(WindowInsetsCompat.Type.statusBars());
        } else {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        return true;
    }

    /**
     * Acts only while the button or the links are shown. Animated, it slides down and
     * EngineAnimationListener 3 receives the end; otherwise both views go at once.
     */
    public final void hideSmartButton(boolean animate) {
        if (smartButtonVisible || smartLinksList.getVisibility() == View.VISIBLE) {
            smartButtonVisible = false;
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_up_down);
                smartButtonLayout.startAnimation(animation);
                animation.setAnimationListener(new EngineAnimationListener(this, 3));
            } else {
                smartSearchButton.setVisibility(View.GONE);
                smartLinksList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides all four floating views at once without animation and cancels the pending hide task;
     * the visibility flag is left to the caller.
     */
    public final void hideSmartButtons() {
        smartSearchButton.setVisibility(View.GONE);
        smartLinksList.setVisibility(View.GONE);
        smartNetButton.setVisibility(View.GONE);
        coinView.setVisibility(View.GONE);
        if (smartButtonHideTask != null) {
            handler.removeCallbacks(smartButtonHideTask);
        }
    }

    /**
     * At rb the search button takes the freed place, provided it is allowed and showSearchButton
     * asks for it.
     */
    public final void onSmartNetHidden(boolean showSearchButton) {
        smartNetButton.setVisibility(View.GONE);
        if ("rb".equals(smartButtonPosition) && isSmartButtonAllowed() && showSearchButton) {
            smartSearchButton.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isSmartButtonAllowed() {
        return smartButtonEnabled && !smartButtonBlocked;
    }

    /**
     * The names the gesture and click handlers use for isSmartButtonAllowed, hideSmartButton and
     * searchText.
     */
    public final boolean isSmartButtonEnabled() {
        return isSmartButtonAllowed();
    }

    public final void hideSmartLinks(boolean animate) {
        hideSmartButton(animate);
    }

    public final void submitSearch(String query) {
        searchText(query);
    }

    /**
     * Switches to the tab that already shows the url.
     *
     * @return false if such a tab was found, true otherwise
     */
    public final boolean selectTabWithUrl(String url, boolean animate) {
        TabFragmentAdapter adapter = tabsAdapter;
        if (adapter != null && adapter.fragments != null) {
            for (int i = 0; i < tabsAdapter.fragments.size(); i++) {
                BaseWebFragment tab = (BrowserPageFragment) tabsAdapter.fragments.get(i);
                if (tab != null) {
                    WebView webView = tab.webView;
                    if (webView != null) {
                        String tabUrl = webView.getUrl();
                        // An empty tab url never matches, so an empty url returns true without
                        // moving the pager.
                        if (!TextUtils.isEmpty(tabUrl) && tabUrl.equals(url)) {
                            browsersPager.setCurrentItem(i, animate);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * The favicon of a local file was tapped but no saved page is recorded for it: the tab goes
     * back to the page's original address, as a tap on any other page's favicon does.
     */
    public final void onSavedPageMissing() {
        loadOriginalUrl();
    }

    /**
     * Nothing happens when originUrl is empty or the bare file scheme; a non-empty one reloads it
     * and hides the overlay.
     */
    public final void loadOriginalUrl() {
        if (!currentTab.originUrl.equals("") && !currentTab.originUrl.equals("file://")) {
            currentTab.webView.loadUrl(currentTab.originUrl);
            currentTab.hideOverlay(true);
        }
    }

    /**
     * Appends a tab whose arguments hold the url and pc mode. Only the tab at activeIndex becomes
     * currentTab, the others get arg_is_active false, so index must match the tab's position in
     * the list.
     */
    public final void addTab(String url, int activeIndex, int index, boolean pcModeEnabled) {
        BrowserPageFragment tab = new BrowserPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_engine_url", url);
        bundle.putBoolean("pc_mode_enabled", pcModeEnabled);
        if (activeIndex != index) {
            bundle.putBoolean("arg_is_active", false);
        } else {
            currentTab = tab;
        }
        tab.setArguments(bundle);
        tabsAdapter.fragments.add(tab);
    }

    /**
     * Empty urls are ignored; the queued ones close their tabs in onPostResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UrlDeletedEvent event) {
        String url = event.url;
        if (!StringUtils.isEmpty(url)) {
            add2(url);
        }
    }

    /**
     * Same branch as the end of onCreate: allowed shows the button without animation, otherwise
     * all floating views are hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmartButtonEvent event) {
        smartButtonEnabled = event.enabled;
        if (isSmartButtonAllowed()) {
            setSuggestVisible(false);
        } else {
            smartButtonVisible = false;
            hideSmartButtons();
        }
    }

    /**
     * Only while the address field has focus: the extensions are reloaded and the addons button is
     * shown only when there is at least one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SavePageEvent event) {
        if (searchInput.hasFocus()) {
            extensionAdapter.reloadExtensions();
            addonsButton.setVisibility(!extensionAdapter.noExtensions ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Colours the panels again from the current theme.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        applyStyle();
    }

    // Смена палитры при ночном режиме
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        updateBackground();
    }
}
