/*
 * Drives the main screen: a search field with a pager of search engines in its header, a main
 * pager whose page count depends on the bookmark count, a strip of trends and bookmarks shown
 * while typing, and a popup settings menu. onCreate gathers the views, loads and migrates
 * bookmarks to size the main pager, wires the text, focus and page listeners, then runs launch
 * counters kept in shared preferences that decide whether the rating, share, location or
 * default-browser dialog appears. The listeners switch the screen between the indicator panel, the
 * trend layout and the suggestion list, and performSearch either opens an address or builds a
 * search for the engine picked from the header position. State is carried across launches in
 * preferences, and through the static fields savedPage, shortcutMode, tutorialKey and bridge.
 */
package fenromex.msearch.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import core.ActivityLink;
import core.AdsManager;
import core.BackgroundChangedEvent;
import core.BookmarkNotification;
import core.BookmarkSlideAdapter;
import core.BookmarkStore;
import core.BrowserHelper;
import core.ClipboardHelper;
import core.ColorChangeListener;
import core.ColorChangeNotifier;
import core.DataUpdater;
import core.DefaultBookmarks;
import core.ExitEvent;
import core.FirstPageItems;
import core.HistoryManager;
import core.IncognitoChangedEvent;
import core.IncognitoManager;
import core.LocationTracker;
import core.MainPagerAdapter;
import core.ReturnHomeListener;
import core.ReturnHomeNotifier;
import core.RotationChangedEvent;
import core.SearchEnginePagerAdapter;
import core.SearchNotification;
import core.SuggestAdapter;
import core.SuggestionCallback;
import core.ThemeManager;
import core.TrendAdapter;
import core.TrendManager;
import core.UrlUtils;
import core.Utils;
import core.WebEventListener;
import core.WebEvents;
import o.abd;
import o.akt;
import o.alx;
import o.bmm;
import o.gy;
import o.kb;
import o.lw;
import o.td;
import o.td$1;
import o.tc;
import o.tf;
import o.th;
import o.ym;
import o.yl;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.fragments.DialogFragmentClearAppData;
import fenromex.msearch.ui.fragments.DialogFragmentDefaultBrowser;
import fenromex.msearch.ui.fragments.DialogFragmentDisableIncognito;
import fenromex.msearch.ui.fragments.DialogFragmentIncognito;
import fenromex.msearch.ui.fragments.DialogFragmentNightMode;
import fenromex.msearch.ui.fragments.DialogFragmentShareApp;
import fenromex.msearch.ui.fragments.LocationDialogFragment;
import fenromex.msearch.ui.fragments.NoSearchFragment;
import fenromex.msearch.ui.fragments.RateAppDialogFragment;
import fenromex.msearch.ui.fragments.TutorialDialogFragment;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.ui.fragments.WidgetFragment$5;
import fenromex.msearch.ui.view.AnimationViewPager;
import fenromex.msearch.ui.view.SlowLinearLayoutManager;
import fenromex.msearch.ui.view.ViewPagerWithBlock;

/**
 * Registered with ColorChangeNotifier and ReturnHomeNotifier during onCreate and removed from both
 * in onDestroy, so it gets color and home callbacks only while it exists.
 */
public class MainActivity extends ActivityWithSearch implements View.OnClickListener, SuggestionCallback, ReturnHomeListener, ColorChangeListener {

    public ImageView voiceButton;
    public ImageView settingsButton;
    public ImageView widgetsButton;
    public AnimationViewPager mainPager;
    /**
     * Passed to the result screen as show_voice_search by performSearch and reset to false after
     * each press of the search button.
     */
    public boolean voiceSearchPending = false;
    /**
     * Only a starting value; loadBookmarks overwrites it before the pager adapter is built.
     */
    public int pageCount = 3;
    /**
     * Updated by the page indicator listener and used by onBookmarksUpdated to choose the page to
     * show after the adapter is rebuilt.
     */
    public int currentPage = 1;

    public SharedPreferences prefs;
    public ImageView keyboardButton;
    ImageButton clearSearchButton;

    ImageButton bookmarkButton;
    ImageView homeButton;
    ViewGroup mainPagerContainer;

    private CirclePageIndicator pageIndicator;
    private ImageView backgroundView;

    MainPagerAdapter pagerAdapter;
    private ClipboardHelper clipboardHelper;
    RecyclerView bookmarksList;
    private TrendAdapter treadsAdapter;
    private BookmarkSlideAdapter bookmarksAdapter;
    Context appContext;
    IncognitoManager incognitoManager;
    /**
     * Replaced with a new ActivityLink on every onResume, so it always refers to the most recently
     * resumed instance.
     */
    public static ActivityLink bridge;

    private RecyclerView treadsList;
    View trendLayout;
    private TrendManager trendManager;
    private BookmarkStore bookmarkStore;
    private ArrayList<Bookmark> bookmarks;

    public View pasteLayout;
    View fakeCursorLayout;
    View panelLayout;
    AdsManager adsManager;

    protected ColorChangeNotifier colorListeners;

    /**
     * The share dialog uses a threshold of maxOpenCount + 4, which is 9 launches.
     */
    private final int maxOpenCount = 5;
    /**
     * Delay used by onRestart before it hides the keyboard.
     */
    private final int delayMs = 350;

    /**
     * Header position at the last performSearch; onHomeAction restores it when the engine list is
     * open, then sets it back to 0.
     */
    private int lastSearchPage = 0;
    /**
     * Set when the location dialog is created; it blocks the move to the last page in onCreate and
     * the delayed keyboard focus in the next onResume, which then clears it.
     */
    private boolean locationDialogShown = false;
    /**
     * Set by onHomeAction so the next onRestart skips restoring savedPage; onRestart clears it
     * again.
     */
    private boolean returningHome = false;
    public static String tutorialKey = "with_tutorial_main";
    public static boolean shortcutMode = false;
    /**
     * Header position shared between instances; written by the header page listener and onCreate,
     * and read back in onRestart.
     */
    public static int savedPage = 0;
    /**
     * Set only by openKeyboardFromShortcut; when true, onCreate skips the launch counters and
     * start-up dialogs.
     */
    private boolean autoOpen = false;
    /**
     * When true, isPortrait always reports portrait and onConfigurationChanged ignores orientation
     * changes.
     */
    private boolean tabletMode = false;
    /**
     * Set in onResume to false only when mainPager.c is the last index; the indicator listener
     * also clears it when leaving that page.
     */
    public boolean shortcutOpen = false;

    /**
     * Order matters here: prefs must be set before applyRotationSetting and loadBookmarks read it,
     * loadBookmarks must set pageCount before the pager adapter is built, and the fields shared
     * with ActivityWithSearch are assigned before super.onCreate, after which mainScreenSettings
     * is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        bookmarkStore = BookmarkStore.getInstance(appContext);
        tabletMode = Utils.isTablet(appContext);
        trendManager = TrendManager.getInstance(appContext);
        // Loaded before getTrend is called at pager setup, so the trend and its promo are
        // available to both adapters.
        trendManager.load(appContext, false);
        colorListeners = ColorChangeNotifier.getInstance();
        // Removed again in onDestroy; without that the notifier list would keep this activity.
        colorListeners.listeners.add(this);

        setContentView(R.layout.activity_main);
        View fakeCursor = findViewById(R.id.ivCursor);
        fakeCursorLayout = findViewById(R.id.layoutWithFakeCursor);
        // Animates the visibility property between GONE and VISIBLE every second with infinite
        // repeats, which makes the fake cursor image blink while the field has no focus.
        ObjectAnimator oa1 = ObjectAnimator.ofInt(fakeCursor, "visibility", View.GONE, View.VISIBLE);
        oa1.setRepeatCount(ValueAnimator.INFINITE);
        oa1.setDuration(1000);
        oa1.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Чтобы подгрузить свежие настройки после обновления
        if (Utils.isAppUpdated(appContext)) {
            prefs.edit().putLong("last_update_app_params_time", 0).commit();
        }

        // The may_show flag records that the app was the default browser; once that is no longer
        // true, the flag is cleared and the reset prompt is scheduled 86400000 ms (24 hours)
        // ahead.
        if (BrowserHelper.isDefaultBrowser(appContext)) {
            YandexMetrica.reportEvent("DefaultSearchSet");
            prefs.edit().putBoolean("reset_default_browser_may_show", true).apply();
        } else if (prefs.getBoolean("reset_default_browser_may_show", false)) {
            prefs.edit().putBoolean("reset_default_browser_may_show", false).apply();
            prefs.edit().putLong("reset_default_browser_next_time_show", System.currentTimeMillis() + 86400000L).apply();
        }

        Utils.checkAppVersion(appContext);

        HistoryManager historyManager = HistoryManager.getInstance(appContext);
        historyManager.enabled = true;

        incognitoManager = IncognitoManager.getInstance(appContext);

        adsManager = AdsManager.getInstance(appContext);

        Intent intent = getIntent();

        // Needs prefs, which is assigned a few lines above.
        applyRotationSetting();

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
        // When this package is the base of a task that already holds more than one activity, an
        // ASSIST intent finishes this instance.
        if (!taskList.isEmpty() && taskList.get(0).numActivities > 1 && taskList.get(0).baseActivity.getPackageName().equals(this.getPackageName())) {
            Intent i = getIntent();
            if (i != null && i.getAction() != null) {
                if (i.getAction().equals("android.intent.action.ASSIST")) {
                    this.finish();
                }
            }
        }

        ReturnHomeNotifier.getInstance(appContext).addListener((ReturnHomeListener) this);
        clipboardHelper = new ClipboardHelper(getApplicationContext());
        searchEdit = (EditText) findViewById(R.id.etSearch);
        panelLayout = findViewById(R.id.panelLayout);
        trendLayout = findViewById(R.id.trendLayout);
        findViewById(R.id.trendLayout).setOnClickListener(this);

        backgroundView = (ImageView) findViewById(R.id.ivMainScreenBack);

        bookmarksList = (RecyclerView) findViewById(R.id.lvBookmarksSlide);
        bookmarksList.a(new SlowLinearLayoutManager(this, LinearLayout.HORIZONTAL, false));

        settingsButton = (ImageView) findViewById(R.id.ivSettings);
        settingsButton.setOnClickListener(this);
        keyboardButton = (ImageView) findViewById(R.id.ivKeyBoard);
        keyboardButton.setOnClickListener(this);
        // Long press starts voice search; returning false leaves the long click unconsumed.
        keyboardButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ActivityAnalitics.reportVoiceSearch("keyboard");
                MainActivity.this.startVoiceSearch();
                return false;
            }
        });

        voiceButton = (ImageView) findViewById(R.id.ivVoiceSearch);
        voiceButton.setOnClickListener(this);
        pasteLayout = findViewById(R.id.layoutCopy);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the paste prompt once any text is in the field, whether typed or pasted.
                if (pasteLayout.getVisibility() != View.GONE && s.length() > 0) {
                    pasteLayout.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Reports only on ACTION_DOWN, so one tap is counted once; returning false lets
                // the field keep its normal touch handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ActivityAnalitics.reportSearchFieldTouch("main");
                }
                return false;
            }
        });

        clearSearchButton = (ImageButton) findViewById(R.id.btnClearSearch);
        searchButton = (Button) findViewById(R.id.btnSearch);
        clearSearchButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        bookmarkButton = (ImageButton) findViewById(R.id.imgBtnBookmark);
        homeButton = (ImageView) findViewById(R.id.imgBtnHome);
        bookmarkButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        enginesList = (ListView) findViewById(R.id.lvEngines);
        mainSearchLayout = (ViewGroup) findViewById(R.id.linLayoutMainSearch);
        titleLayout = (ViewGroup) findViewById(R.id.relLayoutTitle);
        widgetsButton = (ImageView) findViewById(R.id.ivWidgets);
        widgetsButton.setOnClickListener(this);
        suggestList = (ListView) findViewById(R.id.lvSuggest);
        upDivider = findViewById(R.id.upDivider);
        panelDivider = findViewById(R.id.panelDivider);
        mainPagerContainer = (ViewGroup) findViewById(R.id.frameLayoutWithMainPager);
        findViewById(R.id.btnPaste).setOnClickListener(this);

        // loadBookmarks also recomputes pageCount, which the MainPagerAdapter on the next lines
        // needs.
        bookmarks = loadBookmarks();

        mainPager = (AnimationViewPager) findViewById(R.id.viewpagerMain);
        mainPager.requestDisallowInterceptTouchEvent(true);

        pagerAdapter = new MainPagerAdapter(appContext, getSupportFragmentManager(), bookmarks, pageCount);
        mainPager.a(pagerAdapter);
        mainPager.b(1);
        mainPager.c(100);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        Trend trend = trendManager.getTrend(appContext);

        treadsAdapter = new TrendAdapter(trend, this);
        treadsList = (RecyclerView) findViewById(R.id.lvTreads);
        treadsList.a(treadsAdapter);
        treadsList.a(new GridLayoutManager(getApplicationContext(), 2));

        // Starts with an empty list; refreshTrend later fills it from BookmarkStore's slide
        // bookmarks. The promo is null when no trend is loaded.
        bookmarksAdapter = new BookmarkSlideAdapter(this, new ArrayList<Bookmark>(), trend == null ? null : trend.getPromo());
        bookmarksList.a(bookmarksAdapter);

        // With a pinned keyboard or the open-keyboard extra, the strip is filled and the field
        // focused; the trend layout replaces the indicator only for the extra and only in
        // portrait. Otherwise the keyboard stays hidden and the panel with the fake cursor is
        // shown.
        if (prefs.getBoolean("pref_show_keyboard", false) || intent.getBooleanExtra("extra_open_keyboard", false)) {
            refreshTrend();
            searchEdit.requestFocus();
            if (intent.getBooleanExtra("extra_open_keyboard", false)) {
                if (isPortrait()) {
                    pageIndicator.setVisibility(View.GONE);
                    trendLayout.setVisibility(View.VISIBLE);
                    ActivityAnalitics.reportTrendsShown("main");
                }
            }
            updatePagerPadding();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            panelLayout.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            trendLayout.setVisibility(View.GONE);
            fakeCursorLayout.setVisibility(View.VISIBLE);
        }

        headerPager = (ViewPagerWithBlock) findViewById(R.id.viewpagerHeader);
        // When the header page changes while the field has text, suggestions are requested again
        // for the newly selected engine, and the position is saved for onRestart.
        headerPageListener = new lw() {
            @Override
            public void a(int position) {
                if (searchEdit.getText().length() > 0) {
                    cancelSuggestions();
                    // The header position is reduced modulo the engine count, so it can grow past
                    // the list size; with 4 engines and headerPager.c of 41, engine index 1 is
                    // used.
                    String url = UrlUtils.buildSuggestUrl(searchEngines.get(headerPager.c % searchEngines.size()), searchEdit.getText().toString());
                    suggestTask = requestSuggestions(url, searchEdit.getText().toString());
                }
                savedPage = position;
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
            }
        };
        headerPager.f = headerPageListener;
        initSearchEngines();
        // Each extra_open_page code comes from a notification, widget, shortcut or settings entry;
        // codes not listed here do nothing.
        switch (intent.getIntExtra("extra_open_page", -1)) {
            case 10:
                openSettingsTutorial();
                break;
            case 11:
                Bookmark bookmark = getIntent().getParcelableExtra("extra_notification_bookmark_num");
                if (bookmark != null) {
                    String title = bookmark.title;

                    // A bookmark whose url starts with that fixed prefix is replaced by a fixed
                    // url before it is opened.
                    if (bookmark.url != null && bookmark.url.startsWith("http://www.yandex.ru/?clid=")) {
                        bookmark.url = "http://www.yandex.ru/?clid=2279622";
                    }
                    Map<String, Object> map44 = new HashMap<String, Object>();
                    map44.put("title", title);
                    YandexMetrica.reportEvent("NotificationPanelClick", map44);

                    // Id -300 marks the add-new tile that loadBookmarks appends, so that tile is
                    // never opened as a page.
                    if (bookmark.id != -300) {
                        new BrowserHelper(this).openBookmark(bookmark);
                    }
                }
                break;
            case 103:
                ActivityAnalitics.reportWidget("WidgetIcon");
                break;
            case 102:
                // Opens the first visible bookmark; the list holds at least the add tile, so index
                // 0 always exists.
                if (bookmarks.size() > 0) {
                    Bookmark bookmark2 = bookmarks.get(0);
                    if (bookmark2.id != -300) {
                        new BrowserHelper(this).openBookmark(bookmark2);
                    }
                }
                ActivityAnalitics.reportWidget("WidgetHomeBtn");
                break;
            case 101:
                ActivityAnalitics.reportWidget("WidgetSearch");
                break;
            case 104:
                reportVoiceSearch("panel");
                reportSearchPanel("voice");
                // Sets autoOpen before starting voice search, which makes onCreate skip the launch
                // counters and dialogs further down.
                openKeyboardFromShortcut();
                break;
            case 106:
                reportQrCode("panel");
                reportSearchPanel("qr");
                startQrScan();
                break;
            case 107:
                ActivityAnalitics.reportSearchPanel("field");
                break;
            case 109:
                reportQrCode("widget");
                startQrScan();
                break;
            case 108:
                reportVoiceSearch("widget");
                openKeyboardFromShortcut();
                break;
            case 105:
                reportVoiceSearch("homescreen");
                openKeyboardFromShortcut();
                break;
        }

        // Built after initSearchEngines and the switch above, both of which use searchEngines.
        headerAdapter = new SearchEnginePagerAdapter(getSupportFragmentManager(), searchEngines);
        headerPager.a(headerAdapter);
        // savedPage is seeded from the header position that results from this call.
        headerPager.b(searchEngines.size() * 10);
        savedPage = headerPager.c;
        pageIndicator.a(mainPager);
        pageIndicator.c(getResources().getColor(android.R.color.white));
        pageIndicator.a.setColor(getResources().getColor(R.color.light_gray_circle));
        pageIndicator.invalidate();
        pageIndicator.b.setColor(getResources().getColor(R.color.light_gray_circle));
        pageIndicator.invalidate();
        // The runnable defaults to showing the keyboard or the panel; on the first page with more
        // than 5 FirstPageItems, or on the last page, it is replaced by hiding the keyboard and
        // the panel is hidden with animation.
        pageIndicator.c = new lw() {
            @Override
            public void a(int position) {
                Runnable r = new Runnable() {
                    public void run() {
                        showKeyboardOrHome();
                    }
                };
                final int delay = 350;
                // && binds tighter than ||, so this reads (position 0 and more than 5 items) or
                // position equals pageCount - 1.
                if (position == 0 && FirstPageItems.load(getApplicationContext()).size() > 5 || position == (pageCount - 1)) {
                    r = new Runnable() {
                        public void run() {
                            inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        }
                    };
                    if (position == (pageCount - 1)) {
                        shortcutMode = false;
                    }
                    // When mainPager.c is the last index, the widgets button gets its regular icon
                    // and padding, notificator_state is stored as false, and shortcutOpen is
                    // cleared.
                    if (mainPager.c == pageCount - 1) {
                        widgetsButton.setImageResource(R.drawable.ic_header_shortcut_regular);
                        prefs.edit().putBoolean("notificator_state", false).commit();
                        widgetsButton.setPadding(0, 0, Utils.dpToPx(MainActivity.this, -3), 0);
                        shortcutOpen = false;
                    }

                    hideSearchPanel(true);
                }
                // Runs after 350 ms.
                new Handler().postDelayed(r, delay);
                currentPage = position;

                // On a middle page, if the field is focused and the trend layout is not yet shown,
                // the bookmark strip replaces the panel.
                if (position != 0 && position != (pageCount - 1) && searchEdit.hasFocus() && trendLayout.getVisibility() != View.VISIBLE) {
                    showBookmarkPanel();
                }
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll step on page 0 is passed to every registered WebEventListener.
                if (position == 0) {
                    Iterator<WebEventListener> listeners = WebEvents.getInstance().listeners.iterator();
                    while (listeners.hasNext()) {
                        WebEventListener listener = listeners.next();
                        listener.onPageScrolled();
                    }
                }
            }

            @Override
            public void b(int state) {
            }
        };

        // Отображение правильной кнопки в центре экрана, в зависимости от текста в строке поиска
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With text, the clear and search buttons replace the home and bookmark buttons;
                // with empty text the swap is reversed and the suggestion list gives way to the
                // pager again.
                if ((s.length() > 0) && clearSearchButton.getVisibility() == View.GONE) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    homeButton.setVisibility(View.GONE);
                    bookmarkButton.setVisibility(View.GONE);
                } else if (s.length() == 0) {
                    clearSearchButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    bookmarkButton.setVisibility(View.VISIBLE);
                    homeButton.setVisibility(View.VISIBLE);

                    suggestList.setVisibility(View.GONE);
                    mainPagerContainer.setVisibility(View.VISIBLE);
                }

                // обновить подсказки, если введено что угодно
                if (s.length() > 0) {
                    // Any running suggestion request is cancelled before a new one starts, so
                    // results for older text are not shown.
                    cancelSuggestions();
                    String url = UrlUtils.buildSuggestUrl(searchEngines.get(headerPager.c % searchEngines.size()), searchEdit.getText().toString());
                    suggestTask = requestSuggestions(url, searchEdit.getText().toString());
                }
            }
        });
        // Called late, after the fields shared with ActivityWithSearch are set; mainScreenSettings
        // is read only after this call.
        super.onCreate(savedInstanceState);

        mainScreenSettings.mainScreenShown = true;

        // Style 2 loads the saved image, 1 sets black and 3 reapplies the stored color; no branch
        // matches 0, so the layout's own background stays.
        switch (mainScreenSettings.backgroundStyle) {
            case 1:
                setBackground(R.color.StyleColorBlackPrimary, false);
                break;
            case 2:
                loadBackgroundImage(false);
                break;
            case 3:
                restoreBackgroundColor();
                break;
        }

        // A launcher MAIN intent that starts this activity above another root finishes this new
        // instance.
        if (!isTaskRoot()) {
            Intent intent2 = getIntent();
            if (intent2 != null && intent2.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent2.getAction())) {
                finish();
            }
        }

        // On focus the panel is hidden at once with no animation. On focus loss, after 500 ms, the
        // fake cursor returns when the field is empty, and the panel is shown again.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    hideSearchPanel(false);
                    fakeCursorLayout.setVisibility(View.GONE);

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (searchEdit.getText().length() == 0) {
                                fakeCursorLayout.setVisibility(View.VISIBLE);
                            }
                            showSearchPanel();
                        }
                    }, 500);
                }
            }
        });

        // если произошло обновление, обнуляем счетчик открытий
        if (!Utils.getVersionName(appContext).equals(prefs.getString("pref_app_version", ""))) {
            prefs.edit().putInt("pref_app_open_count", 0);
        }

        // count_start_app_general counts launches; while pref_first_start is true and fewer than 5
        // launches are counted, the location dialog is created and the keyboard kept hidden.
        long count = prefs.getLong("count_start_app_general", 0);
        if (prefs.getBoolean("pref_first_start", true)) {
            if (count < 5) {
                LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
                locationDialogFragment.a(getSupportFragmentManager(), "locationDialog");
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                locationDialogShown = true;
            }
        } else if (prefs.getBoolean("pref_nav_allow", false)) {
            // Location tracking starts only after first start is over and navigation was allowed;
            // onDestroy stops it.
            LocationTracker.start(getApplicationContext());
        }

        // Launches that came from a voice shortcut skip this whole block, so they neither advance
        // the counters nor show dialogs.
        if (!autoOpen) {
            int openCount = prefs.getInt("pref_app_open_count", 0);
            long nextShowTime = prefs.getLong("next_time_show_dialog_def_browser", 0);
            // The first time this runs, the default-browser dialog time is set 604800000 ms (7
            // days) ahead.
            if (nextShowTime == 0) {
                nextShowTime = System.currentTimeMillis() + 604800000L;
                prefs.edit().putLong("next_time_show_dialog_def_browser", nextShowTime).apply();
            }

            // A zero count is seeded from pref_app_open_count instead of being incremented; on
            // later launches it goes up by one.
            if (count == 0) {
                prefs.edit().putLong("count_start_app_general", openCount).apply();
            } else {
                // увеличиваем счетчик запусков
                prefs.edit().putLong("count_start_app_general", count + 1).apply();
            }

            // показ диалога оценки приложения
            boolean wasShown = false;
            // -100 switches the rating dialog off. Otherwise the counter counts launches 0 to 6;
            // at 7 the dialog is shown and the counter goes back to 0, so it appears about every
            // eighth launch.
            if (openCount != -100) {
                if (openCount < 7) {
                    prefs.edit().putInt("pref_app_open_count", openCount + 1).commit();
                } else {
                    try {
                        RateAppDialogFragment rateAppDialogFragment = new RateAppDialogFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("arg_with_neutral_btn", true);
                        rateAppDialogFragment.setArguments(args);
                        // Showing a dialog can throw IllegalStateException if the fragment manager
                        // state is already saved; the counter is then left at 7 and the next
                        // launch tries again.
                        rateAppDialogFragment.a(getSupportFragmentManager(), "rateAppDialogFragment");
                        prefs.edit().putInt("pref_app_open_count", 0).commit();
                        wasShown = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The share dialog comes once: the counter goes up to 9, then the dialog appears if
            // the rating dialog did not appear on this launch, and the counter is set to -100 for
            // good.
            int openCountShare = prefs.getInt("pref_app_open_count_share", 0);
            if (openCountShare != -100) {
                if (openCountShare < (maxOpenCount + 4)) {
                    prefs.edit().putInt("pref_app_open_count_share", openCountShare + 1).commit();
                } else if (!wasShown) {
                    try {
                        shareApp();
                        prefs.edit().putInt("pref_app_open_count_share", -100).commit();
                        wasShown = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            // True only if no other dialog was shown and either the location dialog is up or
            // showStartDialog returns false; && short-circuits, so showStartDialog runs only when
            // no dialog has been shown and locationDialogShown is false.
            boolean showDefaultBrowser = !wasShown && (locationDialogShown || !(adsManager.showStartDialog(this))) ? true : false;

            if (showDefaultBrowser) {
                DialogFragmentDefaultBrowser.show(this);
            }
        }

        // DataUpdater runs when its last update is more than 86400000 ms (one day) old.
        if ((System.currentTimeMillis() - prefs.getLong(DataUpdater.LAST_UPDATE_TIME_PREF, 0)) > 86400000) {
            DataUpdater.update(getApplicationContext(), false);
        }

        // The move to the last page is skipped while the location dialog is on screen.
        if (!locationDialogShown && intent.getIntExtra("extra_move_to_page", 0) == 2) {
            mainPager.a(pagerAdapter.pageCount - 1, true);
        }

        // Both notifications are refreshed on every launch, and their current on/off state is
        // reported right after.
        BookmarkNotification.getInstance(appContext).update();

        SearchNotification.getInstance(appContext).update();

        boolean showBookmarkNotification = prefs.getBoolean("pref_show_notification_bookmark", true);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("active", showBookmarkNotification);
        YandexMetrica.reportEvent("NotificationPanel", map2);

        boolean showSearchNotification = prefs.getBoolean("pref_show_notification_search", true);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("active", showSearchNotification);
        YandexMetrica.reportEvent("SearchPanel", map3);

        boolean rotateEnabled = prefs.getBoolean("pref_auto_rotate_video", false);
        String rotateEnabledStr;
        if (rotateEnabled) {
            rotateEnabledStr = "on";
        } else {
            rotateEnabledStr = "off";
        }
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("value", rotateEnabledStr);
        YandexMetrica.reportEvent("AutorotateVideo", map5);

        // Reports whether each ad feature is on as the string 1 or 0.
        if (adsManager != null) {
            boolean sovetnikActive = AdsManager.isSovetnikEnabled(appContext);
            String active;
            if (sovetnikActive) {
                active = "1";
            } else {
                active = "0";
            }
            Map<String, Object> map6 = new HashMap<String, Object>();
            map6.put("active", active);
            YandexMetrica.reportEvent("Sovetnik", map6);

            boolean prerollActive = adsManager.isPrerollEnabled();
            String active2;
            if (prerollActive) {
                active2 = "1";
            } else {
                active2 = "0";
            }
            Map<String, Object> map7 = new HashMap<String, Object>();
            map7.put("active", active2);
            YandexMetrica.reportEvent("PrerollAds", map7);
        }

        // Only styles 1 and 2 get their own label; every other style, 3 included, is reported as
        // white.
        String typeMainBackground = "white";
        switch (mainScreenSettings.backgroundStyle) {
            case 1:
                typeMainBackground = "black";
                break;
            case 2:
                typeMainBackground = "image";
                break;
        }

        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("from", typeMainBackground);
        YandexMetrica.reportEvent("BackgroundImageSet", map9);
    }

    /**
     * Скрывает панель с индикатором и показывает ленту закладок
     */
    private void hideSearchPanel(boolean animate) {
        if (panelLayout.getVisibility() != View.GONE) {
            if (animate) {
                Animation exitAnim = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
                exitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showBookmarkPanel();
                        panelLayout.setVisibility(View.GONE);
                        updatePagerPadding();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                panelLayout.startAnimation(exitAnim);
            } else {
                panelLayout.setVisibility(View.GONE);
                showBookmarkPanel();
                updatePagerPadding();
            }
        }
    }

    /**
     * 0 means no color was stored, and then the background is left as it is.
     */
    private void restoreBackgroundColor() {
        int color = prefs.getInt("pref_main_back_color", 0);
        if (color != 0) {
            setBackground(color, true);
        }
    }

    /**
     * autoOpen must be set before onCreate reaches its start-up block for that block to be
     * skipped.
     */
    private void openKeyboardFromShortcut() {
        autoOpen = true;
        startVoiceSearch();
    }

    /**
     * The bottom padding follows the panel's visibility, so callers must change the visibility
     * first and then call this.
     */
    public final void updatePagerPadding() {
        if (panelLayout.getVisibility() == View.VISIBLE) {
            mainPager.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.viewpagerMainPaddingBottomBig));
        } else {
            mainPager.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.viewpagerMainPaddingBottomSmall));
        }
    }

    /**
     * Runs only in portrait (or on a tablet) and only when the keyboard is not pinned.
     */
    public final void showBookmarkPanel() {
        if (isPortrait() && !prefs.getBoolean("pref_show_keyboard", false)) {
            if (prefs.getBoolean("show_line_scroll_bookmark", true)) {
                // The flag is cleared before the two delayed calls at 400 ms and 1400 ms are
                // posted, so this sequence happens only once per install.
                prefs.edit().putBoolean("show_line_scroll_bookmark", false).apply();

                bookmarksList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bookmarksList.c(6);
                    }
                }, 400);
                bookmarksList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bookmarksList.c(0);
                    }
                }, 1400);
            }

            // The trend layout replaces the indicator only when mainPager.c is neither 0 nor the
            // last index.
            if (mainPager.c > 0 && mainPager.c < pagerAdapter.pageCount - 1) {
                trendLayout.setVisibility(View.VISIBLE);
                ActivityAnalitics.reportTrendsShown("main");
                pageIndicator.setVisibility(View.GONE);
                treadsAdapter.trend = trendManager.getTrend(appContext);
                //обновляем тренды
                if (bookmarkStore.changed || bookmarksAdapter.promoChanged) {
                    refreshTrend();
                }
                bookmarksAdapter.a.a();
                bookmarksList.m.d(0);
                treadsAdapter.a.a();
            }
        }
    }

    /**
     * Fills the strip from the store's slide bookmarks with the current promo; setPromo's false
     * result leads to the extra adapter call. Clearing the store's changed flag stops
     * showBookmarkPanel reloading again until it changes.
     */
    private void refreshTrend() {
        bookmarksAdapter.setBookmarks(bookmarkStore.getSlideBookmarks(appContext));

        if (!bookmarksAdapter.setPromo(trendManager.getTrend(appContext) == null ? null : trendManager.getTrend(appContext).getPromo())) {
            bookmarksAdapter.a.a();
        }
        bookmarkStore.changed = false;
    }

    /**
     * Tablets count as portrait whatever their orientation, so trend and strip logic runs on them
     * in landscape too.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || tabletMode;
    }

    /**
     * Загружает закладки
     */
    private ArrayList<Bookmark> loadBookmarks() {
        ArrayList<Bookmark> bookmarks;

        // Stays -1 if the package lookup fails, and the stored bookmarks are then used without
        // migration.
        int versionCode = -1;
        try {
            versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (versionCode == -1 || versionCode <= prefs.getInt("pref_last_version_code", 0)) {
            bookmarks = this.bookmarkStore.getBookmarks(appContext);
        } else {
            BookmarkStore store = this.bookmarkStore;
            Context context = appContext;

            // Merge example: stored ids 1, 2, -777 and default ids 1, 3 give 1 with the default's
            // icon, title, url and description, 2 removed, -777 kept as it is, and 3 appended at
            // the end.
            if (store.hasUserBookmarks()) {
                ArrayList<Bookmark> loaded = DefaultBookmarks.load(context);
                ArrayList<Bookmark> updated = store.getStoredBookmarks();

                Iterator i = updated.iterator();
                while (i.hasNext()) {
                    Bookmark current = (Bookmark) i.next();

                    // Entries with id -777 are never matched or removed.
                    if (current.id != -777) {
                        boolean updateFound = false;
                        Iterator it = loaded.iterator();
                        while (it.hasNext()) {
                            Bookmark loadedBookmark = (Bookmark) it.next();
                            if (current.id == loadedBookmark.id) {
                                current.icon = loadedBookmark.icon;
                                current.title = loadedBookmark.title;
                                current.url = loadedBookmark.url;
                                current.description = loadedBookmark.description;
                                // Each matched default is removed, so only defaults without a
                                // stored match are left for the addAll below.
                                it.remove();
                                updateFound = true;
                                break;
                            }

                        }
                        if (!updateFound) {
                            i.remove();
                        }
                    }
                }
                updated.addAll(loaded);

                BookmarkStore.save(context, updated);
                bookmarks = updated;
            } else {
                bookmarks = DefaultBookmarks.load(context);
            }
            store.setBookmarks(bookmarks);
            // The version code and locale are stored only after migration, so the merge runs once
            // per update.
            prefs.edit().putInt("pref_last_version_code", versionCode).commit();
            prefs.edit().putString("pref_last_locale", Utils.getLocale(getApplicationContext())).commit();
        }
        // фильтруем закладки
        ArrayList<Bookmark> filteredBookmarks = new ArrayList<Bookmark>();
        // Hidden bookmarks are dropped here only for this list.
        for (Bookmark bookmark : bookmarks) {
            if (!bookmark.hidden) {
                filteredBookmarks.add(bookmark);
            }
        }
        bookmarks = filteredBookmarks;

        // The add tile is always last. Pages hold 20 bookmarks and 3 are added: 25 entries give 25
        // / 20 + 3 = 4 pages; 40 entries give 2 + 3 = 5, and as 40 % 20 is 0 one page is removed,
        // leaving 4.
        bookmarks.add(new Bookmark(-300, "add_new_bookmark_icon.png", "", "", "", false));
        // считаем сколько нужно страниц, для того, чтобы отобразить все закладки (20 на каждой)
        pageCount = ((bookmarks.size() / 20) + 3);
        // если максимальное число закладок заполнило полностью последнюю страницу, то она должна исчезнуть
        if (bookmarks.size() % 20 == 0) {
            pageCount--;
        }
        return bookmarks;
    }

    /**
     * Dispatches each control by view id; ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // A tap on the trend area closes the keyboard and the trend layout and clears focus.
            case R.id.trendLayout:
                hideKeyboard();
                break;

            case R.id.ivVoiceSearch:
                reportVoiceSearch("main");
                startVoiceSearch();
                break;

            case R.id.ivKeyBoard:
                YandexMetrica.reportEvent("KeyboardButtonTap");
                // Focus is requested first so the soft keyboard has a target field.
                searchEdit.requestFocus();
                inputManager.showSoftInput(searchEdit, 0);
                break;

            case R.id.ivSettings:
                // статистика открытия меню
                YandexMetrica.reportEvent("MainMenuOpen");
                // The menu is built on each tap, so titles for incognito and night mode always
                // show the current state.
                final yl popup = new yl(this, settingsButton);
                Menu menu = popup.a;

                popup.a(R.menu.main_settings);
                if (incognitoManager.enabled) {
                    menu.findItem(R.id.menuIncognito).setTitle(R.string.WBVFontIncognitoOff);
                }
                final boolean nightModeOn = prefs.getBoolean("night_mode_on", false);
                if (nightModeOn) {
                    menu.findItem(R.id.menuNightMode).setTitle(R.string.MainPageMenuDay);
                }

                // Each handled item returns true; an id with no case keeps false.
                popup.c = new ym() {


                    @Override
                    public boolean a(MenuItem item) {
                        boolean ret = false;
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.menuIncognito:
                                // переключение режима инкогнито
                                if (prefs.getBoolean("show_incognito_dialog", true)) {
                                    DialogFragmentIncognito.show(MainActivity.this);
                                } else {
                                    togglePrivateMode();
                                }
                                ActivityAnalitics.reportMainMenu("incognito");
                                ret = true;
                                break;
                            case R.id.menu_settings:
                                // клик на настройках
                                openSettingsTutorial();
                                ActivityAnalitics.reportMainMenu("settings");
                                ret = true;
                                break;

                            case R.id.menu_exit:
                                // клик на выходе
                                incognitoManager.setEnabled(false);
                                clearPrivateData(appContext);
                                bmm.a().d(new ExitEvent());
                                // собираем статистику
                                ActivityAnalitics.reportMainMenu("exit");
                                ret = true;
                                break;

                            case R.id.menu_share:
                                // клик на рекомендации
                                ActivityAnalitics.reportMainMenu("recommend");
                                shareApp();
                                ret = true;
                                break;

                            case R.id.menu_addon:
                                // переход к надстройкам
                                if (MainActivity.this.pagerAdapter.widgetFragment != null) {
                                    WidgetFragment widgetFragment = MainActivity.this.pagerAdapter.widgetFragment;
                                    if (widgetFragment.contentView != null) {
                                        widgetFragment.path = "";
                                        widgetFragment.state = "active";
                                        widgetFragment.category = "extensions-android";
                                        widgetFragment.contentView.post(new WidgetFragment$5(widgetFragment));
                                    }
                                }

                                MainActivity.this.mainPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWidgets();
                                    }
                                }, 300);
                                // собираем статистику
                                ActivityAnalitics.reportMainMenu("addon");
                                ret = true;
                                break;

                            case R.id.menu_back_image:
                                // кликнул на добавление картинки с сайта
                                String adImageUrl;
                                AdsManager adsManager2 = MainActivity.this.adsManager;

                                // The address from the ads config is used if present and not
                                // empty; otherwise the string resource. performSearch then opens
                                // it as an address or searches it.
                                if (adsManager2.config != null) {
                                    adImageUrl = adsManager2.config.backgrounds_url;
                                    if (UrlUtils.isEmpty(adImageUrl)) {
                                        adImageUrl = adsManager2.context.getString(R.string.AMImgAppBackgroundImageLink);
                                    }
                                } else {
                                    adImageUrl = adsManager2.context.getString(R.string.AMImgAppBackgroundImageLink);
                                }
                                MainActivity.this.performSearch(adImageUrl);
                                ActivityAnalitics.reportMainMenu("background_web");
                                ret = true;
                                break;
                            case R.id.menu_back_gallery:
                                // кликнул на добавление картинки с галереи

                                intent = new Intent();
                                // Request code 15 is handled in onActivityResult, where a returned
                                // image is copied in as the background.
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                BrowserHelper.pickImage(MainActivity.this, intent);
                                ActivityAnalitics.reportMainMenu("background_gallery");
                                ret = true;
                                break;
                            case R.id.menu_back_black:
                                // кликнул на черный цвет заднего фона
                                if (MainActivity.this.mainScreenSettings.backgroundStyle != 1) {
                                    MainActivity.this.mainScreenSettings.changeBackgroundStyle(1);
                                }
                                ActivityAnalitics.reportMainMenu("background_black");
                                ret = true;
                                break;
                            case R.id.menuQrCode:
                                ActivityAnalitics.reportMainMenu("qr");
                                ActivityAnalitics.reportQrCode("menu");
                                startQrScan();
                                ret = true;
                                break;
                            case R.id.menu_back_white:
                                // кликнул на белый цвет заднего фона
                                if (MainActivity.this.mainScreenSettings.backgroundStyle != 0) {
                                    MainActivity.this.mainScreenSettings.changeBackgroundStyle(0);
                                }
                                ActivityAnalitics.reportMainMenu("background_white");
                                ret = true;
                                break;
                            case R.id.menu_changeColor:
                                DialogFragmentDisableIncognito.show(MainActivity.this, false);
                                ActivityAnalitics.reportMainMenu("setcolor");
                                ret = true;
                                break;
                            case R.id.menuNightMode:
                                // The state was read when the menu opened: night mode on switches
                                // to day at once, otherwise the night mode dialog is shown.
                                if (nightModeOn) {
                                    Context ctx = appContext;
                                    ThemeManager themeManager = ThemeManager.getInstance(ctx);
                                    themeManager.setNightMode(false, true);
                                    ActivityAnalitics.reportDayMode("main");
                                } else {
                                    DialogFragmentNightMode.show(MainActivity.this, "main");
                                }

                                ret = true;
                                break;
                        }
                        return ret;
                    }
                };
                popup.b.a();
                break;

            case R.id.btnPaste:
                // The field is filled and the cursor moved to the end only when the clipboard has
                // text; the paste prompt is hidden either way.
                if (clipboardHelper.hasText()) {
                    searchEdit.setText(clipboardHelper.getText());
                    searchEdit.setSelection(searchEdit.getText().length());
                }
                pasteLayout.setVisibility(View.GONE);
                break;

            case R.id.imgBtnBookmark:
                Intent bookmarksIntent = new Intent(MainActivity.this, ActivityBookmarks.class);
                bookmarksIntent.putExtra("choose_bookmark_fragment", 2);
                // Request code 1 goes through onActivityResult with no branch of its own.
                startActivityForResult(bookmarksIntent, 1);
                clearSearchFocus();
                break;

            case R.id.imgBtnHome:
                // While trends are shown, Home only closes the keyboard; otherwise it opens the
                // home page when mainPager.c is 1 and else passes 1 to mainPager.b.
                if (trendLayout.getVisibility() != View.VISIBLE) {
                    if (mainPager.c == 1) {
                        BrowserHelper.openHomePage(this);
                    } else {
                        mainPager.b(1);
                    }
                } else {
                    hideKeyboard();
                }
                break;

            case R.id.btnSearch:
                String query;
                // A pending query set elsewhere wins over the field text and is used once, then
                // cleared.
                if (pendingQuery.equals("")) {
                    query = searchEdit.getText().toString();
                } else {
                    query = pendingQuery;
                    pendingQuery = "";
                }
                // Empty or blank input is not searched; the field is cleared and NoSearchFragment
                // is shown.
                if ((query.length() != 0)
                        && !UrlUtils.isBlank(query)) {
                    performSearch(query);
                } else {
                    searchEdit.setText("");
                    NoSearchFragment noSearchFragment = new NoSearchFragment();
                    noSearchFragment.a(getSupportFragmentManager(), "noTextFragment");
                }
                voiceSearchPending = false;
                break;

            case R.id.btnClearSearch:
                searchEdit.setText("");
                // The fake cursor returns only when the field has no focus, since a focused field
                // shows its own cursor.
                if (!searchEdit.hasFocus()) {
                    fakeCursorLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.etSearch:
                // Tapping an empty field shows the paste prompt when the clipboard has text.
                if (clipboardHelper.hasText()) {
                    if (searchEdit.getText().length() == 0) {
                        pasteLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.ivWidgets:
                // The widgets button toggles: on the last page it passes 1 to mainPager.b,
                // elsewhere it opens the widgets page.
                if (mainPager.c == pagerAdapter.pageCount - 1) {
                    mainPager.b(1);
                } else {
                    showWidgets();
                }
                break;
        }
    }

    /**
     * Clears history on its own only when clear-on-exit is off and clear-history-after-exit is on;
     * when clear-on-exit is on, clearDataOnExit with force true already cleared history.
     */
    public static void clearPrivateData(Context context) {
        if (!clearDataOnExit(context, true) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_clear_history_after_exit", false)) {
            HistoryManager.getInstance(context).clear();
        }
    }

    /**
     * Passes pageCount - 1 to mainPager.b and hides the engine and suggestion lists so the pager
     * is shown; an open trend layout is closed with the keyboard.
     */
    public final void showWidgets() {
        mainPager.b(pageCount - 1);
        enginesList.setVisibility(View.GONE);
        suggestList.setVisibility(View.GONE);
        mainPagerContainer.setVisibility(View.VISIBLE);

        if (trendLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the keyboard, the trend layout and field focus together; focus loss then brings the
     * panel back through the focus listener.
     */
    private void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        trendLayout.setVisibility(View.GONE);
        searchEdit.clearFocus();
    }

    public final void performSearch(String query) {
        String url = query;
        // Only the test and the opened address get the prefix; history still receives the original
        // query.
        if (Uri.parse(query).getScheme() == null) {
            url = "http://" + query;
        }
        // если введена ссылка, открываем её
        if (UrlUtils.isUrl(url)) {
            if (UrlUtils.shouldOpenExternally(url)) {
                BrowserHelper.openInBrowser(this, url);
            } else {
                if ((searchEdit != null) && (prefs != null)) {
                    // очищаем строку поиска и, если клавиатура не закреплена, снимаем с неё фокус
                    final boolean openKeyboard = !prefs.getBoolean("pref_show_keyboard", false);
                    // openKeyboard is true when the keyboard is not pinned, and only then is focus
                    // cleared after the field is emptied 750 ms later.
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (searchEdit != null) {
                                searchEdit.setText("");
                                if (openKeyboard) {
                                    searchEdit.clearFocus();
                                }
                            }
                        }
                    }, 750);
                }
                Intent activityIntent = new Intent(this, ActivitySearchEngine.class);
                activityIntent.putExtra("search_engine_url", url);
                startActivity(activityIntent);
            }

        } else {
            boolean voiceCheckStatus = voiceSearchPending;
            Intent activityIntent = new Intent(this, ActivitySearchResult.class);
            // Uses the same modulo mapping as the suggestion request, so the results match the
            // engine shown in the header.
            SearchEngine searchEngine = searchEngines.get(headerPager.c % searchEngines.size());
            String urltemp = UrlUtils.buildSearchUrl(this.getApplicationContext(), searchEngine, query);
            activityIntent.putExtra("search_string", urltemp);
            activityIntent.putExtra("search_term", query);
            activityIntent.putExtra("search_string_template", searchEngine.searchTemplate);
            activityIntent.putExtra("search_current_page", headerPager.c);
            activityIntent.putExtra("show_voice_search", voiceCheckStatus);

            startActivity(activityIntent);

            if (searchEdit != null) {
                // The field is emptied one second after the result screen starts.
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (searchEdit != null) {
                            searchEdit.setText("");
                        }
                    }
                }, 1000);
            }
        }

        if (!incognitoManager.enabled) {
            searchHistory.add(query);
        }

        // Remembered so onHomeAction can restore this header position when it closes the engine
        // list.
        lastSearchPage = headerPager.c;
    }

    public final void startQrScan() {
        Intent intent = new Intent(this, ActivityQRCode.class);
        intent.putExtra("search_engine", searchEngines.get(headerPager.c % searchEngines.size()));
        intent.putExtra("search_current_page", headerPager.c);
        intent.putExtra("animation", 5);
        // Sets the inherited openAnimation to the same value 5 that is passed to the scanner as
        // its animation extra.
        openAnimation = 5;
        try {
            // The camera is opened and released at once to test access; any exception shows a
            // permission toast and reports FailedStartQR instead of starting the scanner.
            android.hardware.Camera cam = android.hardware.Camera.open();
            if (cam != null) {
                cam.release();
            }
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(appContext, R.string.QRCodeMistakePermission, Toast.LENGTH_LONG).show();
            YandexMetrica.reportEvent("FailedStartQR");
        }

    }

    /**
     * Очищает данные, если это включено в настройках
     *
     * @param context Контекст
     * @param force   Очистить также историю.
     * @return Были ли данные очищены.
     */
    public static boolean clearDataOnExit(Context context, boolean force) {
        // Does nothing and returns false unless pref_clear_while_exit is on; history is cleared
        // only when force is true.
        boolean clearData = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("pref_clear_while_exit", false)) {
            if (force) {
                HistoryManager.getInstance(context).clear();
            }
            WebViewDatabase formdata = WebViewDatabase.getInstance(context);

            // clearFormData may throw, and any Throwable there is ignored so cookies, cache and
            // the history preference are still cleared.
            try {
                formdata.clearFormData();
            } catch (Throwable ignored) {
            }
            DialogFragmentClearAppData.clearCookies(context);
            DialogFragmentClearAppData.clearCache(context);
            // Listeners receive clear_history before the stored pref_history value is removed.
            WebEvents.getInstance().notifyEvent("clear_history");
            prefs.edit().remove("pref_history").commit();
            clearData = true;
        }
        return clearData;
    }

    /**
     * Переключает режим инкогнито
     */
    public final void togglePrivateMode() {
        // Turning incognito on also clears history; both directions post an IncognitoChangedEvent
        // at the end.
        if (incognitoManager.enabled) {
            incognitoManager.setEnabled(false);
            ActivityAnalitics.reportIncognito(false, "MainForm");
            Toast.makeText(appContext, R.string.PrivateModeOff, Toast.LENGTH_SHORT).show();
        } else {
            incognitoManager.setEnabled(true);
            HistoryManager.getInstance(getApplicationContext()).clear();
            Toast.makeText(appContext, R.string.PrivateModeOn, Toast.LENGTH_SHORT).show();
            ActivityAnalitics.reportIncognito(true, "MainForm");
        }
        bmm eventBus = bmm.a();
        eventBus.d(new IncognitoChangedEvent());
    }

    /**
     * Opens settings with tutorials on under request code 1.
     */
    final void openSettingsTutorial() {
        Intent intent = new Intent(MainActivity.this, ActivitySettings.class);
        intent.putExtra("extra_show_tutorials", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Показывает диалог, предлагающий поделиться приложением
     */

    final void shareApp() {
        // IllegalStateException from showing the dialog is caught here, so callers see no error,
        // though onCreate still marks the share dialog as done.
        try {
            DialogFragmentShareApp dialogFragmentShareApp = new DialogFragmentShareApp();
            dialogFragmentShareApp.a(getSupportFragmentManager(), "DialogFragmentChooseShareApp");
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Three cases: on the first page with more than 5 items, or on the last page, the keyboard and
     * suggestions are hidden; otherwise the field is focused after a delay unless the location
     * dialog or engine list is showing; the location case only clears locationDialogShown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume, so the static always points to the resumed instance.
        MainActivity.bridge = new ActivityLink(this);

        if ((mainPager.c == 0 && FirstPageItems.load(getApplicationContext()).size() > 5) || mainPager.c == (pageCount - 1)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            suggestList.setVisibility(View.GONE);
            mainPagerContainer.setVisibility(View.VISIBLE);
            if (mainPager.c == (pageCount - 1)) {
                shortcutOpen = false;
            } else {
                shortcutOpen = true;
            }
        } else if (!locationDialogShown && (enginesList.getVisibility() != View.VISIBLE)) {
            focusSearchDelayed();
            shortcutOpen = true;
        } else {
            locationDialogShown = false;
            shortcutOpen = true;
        }
    }

    /**
     * The 475 ms delay comes before showKeyboardOrHome checks focus.
     */
    public final void focusSearchDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboardOrHome();
            }
        }, 475);
    }

    /**
     * With focus the keyboard is shown; without it the panel comes back instead.
     */
    public final void showKeyboardOrHome() {
        if (searchEdit.hasFocus()) {
            inputManager.showSoftInput(searchEdit, 0);
        } else {
            showSearchPanel();
        }
    }

    /**
     * Skips when mainPager.c is 0 or equals mainPager.b.c() minus one, and when the panel is
     * already visible, so the fade-in runs only on a real change.
     */
    public final void showSearchPanel() {
        if (mainPager.c != 0 && mainPager.c != (mainPager.b.c() - 1)) {
            if (panelLayout.getVisibility() != View.VISIBLE) {
                panelLayout.setVisibility(View.VISIBLE);
                trendLayout.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.VISIBLE);
                updatePagerPadding();
                Animation enterAnim = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_enter);
                panelLayout.startAnimation(enterAnim);
            }
        }
    }

    /**
     * Undoes onCreate's registrations and stops location tracking; mainScreenShown is cleared
     * before the bookmark notification refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mainScreenSettings.mainScreenShown = false;
        BookmarkNotification.getInstance(appContext).update();
        colorListeners.listeners.remove(this);
        LocationTracker.stop(getApplicationContext());

        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        ReturnHomeNotifier.getInstance(appContext).removeListener(this);
    }

    /**
     * Action 1 returns to the start layout and marks returningHome; action 2 moves to the last
     * page after one second. The field is cleared for every action, and any exception is reported
     * instead of thrown.
     */
    @Override
    public final void onHomeAction(int action, boolean smartSuggestions) {
        try {
            searchEdit.setText("");
            // When the engine list is open it is closed, and the header position of the last
            // search is restored if one was saved.
            if (enginesList.getVisibility() == View.VISIBLE) {
                showEngines(false);
                if (lastSearchPage != 0) {
                    headerPager.b(lastSearchPage);
                    lastSearchPage = 0;
                }
            }
            if (action == 1) {
                this.returningHome = true;
                // With smart suggestions the pager reset waits 475 ms; otherwise it runs at once.
                if (smartSuggestions) {
                    headerPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetPagerPosition();
                        }
                    }, 475);
                } else {
                    resetPagerPosition();
                }
                hideKeyboard();
            } else if (action == 2) {
                // Posted on mainPager with a one-second delay.
                Runnable r = new Runnable() {
                    public void run() {
                        mainPager.b(pageCount - 1);
                    }
                };
                final int delay = 1000;
                mainPager.postDelayed(r, delay);
            }
        } catch (Exception e) {
            try {
                // Reporting is wrapped too, so a failure there is swallowed as well.
                YandexMetrica.reportError("MainActivity_ReturnHome", e);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Passes the same searchEngines.size() * 10 value that onCreate used for the header pager, and
     * passes 1 to mainPager.b.
     */
    final void resetPagerPosition() {
        headerPager.a(searchEngines.size() * 10, true);
        mainPager.b(1);
    }

    /**
     * The list is shown only if there are suggestions and the field still has text, so late
     * results for a cleared field do not cover the pager.
     */
    @Override
    public final void showSuggestions(List<String> suggestions, int action) {
        if (suggestions.size() > 0 && searchEdit.getText().length() > 0) {
            mainPagerContainer.setVisibility(View.GONE);
            suggestList.setVisibility(View.VISIBLE);
            suggestList.setAdapter(new SuggestAdapter(getApplicationContext(), suggestions, searchEdit, action));
        } else {
            mainPagerContainer.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The saved header position is restored unless a return home is in progress; both branches
        // leave returningHome false.
        if (headerPager.c != savedPage && !returningHome) {
            headerPager.a(savedPage, false);
        } else {
            returningHome = false;
        }

        try {
            // The tutorial dialog is shown once: its flag is set to false right after showing it.
            if (prefs.getBoolean(tutorialKey, false)) {
                TutorialDialogFragment dialogFragment = new TutorialDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("arg_tutorial_type", 0);

                dialogFragment.setArguments(bundle);
                dialogFragment.a(getSupportFragmentManager(), "tutorial_dialog_fragment");
                prefs.edit().putBoolean(tutorialKey, false).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // A pinned keyboard is reopened at once; otherwise the keyboard is hidden after delayMs.
        if (prefs.getBoolean("pref_show_keyboard", false)) {
            searchEdit.requestFocus();
            inputManager.showSoftInput(searchEdit, 0);
        } else {
            Runnable r50 = new Runnable() {
                @Override
                public void run() {
                    inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            };

            new Handler().postDelayed(r50, delayMs);
        }
    }

    //обновление данных после добавления и удаления закладок
    @Override
    public final void onBookmarksUpdated() {
        // The adapter is detached with null before the bookmarks are reloaded and a new adapter is
        // built with the recomputed pageCount.
        mainPager.a((kb) null);
        ArrayList<Bookmark> bookmarks = loadBookmarks();

        pagerAdapter = new MainPagerAdapter(appContext, getSupportFragmentManager(), bookmarks, pageCount);
        if (bookmarksAdapter != null) {
            refreshTrend();
        }
        mainPager.a(pagerAdapter);
        // Keeps the saved page off the last page and inside range: with 4 pages and currentPage 3
        // it becomes 2; with 3 pages and currentPage 4 it becomes 1.
        if (currentPage == pageCount - 1) {
            currentPage--;
        } else if (currentPage >= pageCount) {
            currentPage = pageCount - 2;
        }
        mainPager.b(currentPage);
    }


    /**
     * Incognito on: Back only turns it off and clears data. Open suggestions: it closes them. On
     * the first or last index it acts as Home. Only on a middle page does the activity handle Back
     * normally, after private data is cleared.
     */
    @Override
    public void onBackPressed() {
        if (incognitoManager.enabled) {
            incognitoManager.setEnabled(false);
            clearPrivateData(appContext);
        } else if (suggestList.getVisibility() == View.VISIBLE) {
            suggestList.setVisibility(View.GONE);
            mainPagerContainer.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            int currentPage = mainPager.c;

            if (currentPage == 0) {
                homeButton.performClick();
            } else if (currentPage == pagerAdapter.pageCount - 1) {
                homeButton.performClick();
            } else {
                clearPrivateData(appContext);
                super.onBackPressed();
            }
        }
    }

    /**
     * Reapplies the orientation lock from the current preference.
     */
    public void onEvent(RotationChangedEvent event) {
        applyRotationSetting();
    }

    /**
     * Style 2 loads the saved image with a toast, 1 sets black, 3 clears the image and reapplies
     * the stored color, and any other style sets white.
     */
    public void onEvent(BackgroundChangedEvent e) {
        switch (e.style) {
            case 2:
                loadBackgroundImage(true);
                break;

            case 1:
                setBackground(R.color.StyleColorBlackPrimary, false);
                break;

            case 3:
                backgroundView.setImageResource(android.R.color.transparent);
                restoreBackgroundColor();
                break;

            default:
                setBackground(android.R.color.white, false);
                break;
        }

        // Every background change also runs the private data cleanup.
        clearPrivateData(this);
    }

    /**
     * res is a color value when color is true and a drawable resource id otherwise.
     */
    private void setBackground(int res, boolean color) {
        // Any saved background image is deleted first, so a solid background also drops the stored
        // picture.
        File imgfilePath = new File(appContext.getFilesDir().getAbsolutePath() + "/msearch_back.jpg");
        if (imgfilePath.exists()) {
            imgfilePath.delete();
        }
        if (color) {
            try {
                backgroundView.setBackgroundColor(res);
            } catch (Exception e) {
            }
        } else {
            backgroundView.setImageResource(res);
        }
        refreshPager();
    }

    /**
     * Positions at or beyond the adapter's page count fall back to 1.
     */
    public final void refreshPager() {
        int position = mainPager.c;
        pagerAdapter.d();
        mainPager.b(position >= pagerAdapter.pageCount ? 1 : position);
    }

    /**
     * Without the saved image file it falls back to the default background at once; with it, the
     * file is decoded at screen size and shown in backgroundView.
     */
    public final void loadBackgroundImage(final boolean showMessage) {
        File imgfile = new File(appContext.getFilesDir().getAbsolutePath() + "/msearch_back.jpg");
        if (imgfile.exists()) {
            // The alx string joins file length and modification time, for example 20480@12345, so
            // a replaced file gives a different string.
            abd.b(appContext).a(imgfile).d().a(Utils.getScreenWidth(this), Utils.getScreenHeight(this))
                   .a(new alx(imgfile.length() + "@" + imgfile.lastModified()))
                   .a(new akt() {

                       @Override
                       public boolean a() {

                           // On the first callback the default background is set, with a failure
                           // toast when showMessage is true.
                           setDefaultBackground(showMessage);
                           return false;
                       }

                       @Override
                       public boolean a(Object o) {
                           // The second callback casts its argument to Bitmap, which then supplies
                           // the theme colors and refreshes the pager.
                           return applyBitmap((Bitmap) o);
                       }

                       private boolean applyBitmap(Bitmap bitmap) {
                           setBackgroundFromBitmap(appContext, bitmap, showMessage);
                           refreshPager();
                           return false;
                       }
                   }).a(backgroundView);
        } else {
            setDefaultBackground(showMessage);
        }
    }

    /**
     * Shows the success toast when asked, then sets theme colors from the bitmap only if
     * pref_get_color_from_image is on; the colors are picked in the callback, not before this
     * method returns.
     */
    public static void setBackgroundFromBitmap(final Context context, Bitmap bitmap, boolean showToastMsg) {
        if (showToastMsg) {
            Toast.makeText(context, R.string.AMImgAppBackgroundSuccess, Toast.LENGTH_SHORT).show();
        }
        final ThemeManager colorPrefs = ThemeManager.getInstance(context);
        //здесь только подбираем цвет.
        if (colorPrefs.prefs.getBoolean("pref_get_color_from_image", true)) {
            td builder = new td(bitmap);
            // цвет подбирается по левому верхнему участку 200x200
            if (builder.a != null) {
                if (builder.b == null) {
                    builder.b = new Rect();
                }
                // The region starts as the whole bitmap and is cut to 200 by 200 at the top left:
                // a 1080 by 1920 bitmap gives 0,0,200,200, while a 150 by 150 bitmap keeps
                // 0,0,150,150.
                builder.b.set(0, 0, builder.a.getWidth(), builder.a.getHeight());
                if (!builder.b.intersect(0, 0, 200, 200)) {
                    throw new IllegalArgumentException("The given region must intersect with the Bitmap's dimensions.");
                }
            }
            tf p = new tf() {
                public void a(tc palette) {
                    int mainColor = context.getResources().getColor(R.color.StyleColorBlackPrimary);
                    // Colors are tried in order: th.e, then palette.e's value, then th.b; a zero
                    // result moves on, and if all are zero the black primary color stays.
                    int c = palette.a(th.e);
                    if (c == 0) {
                        if (palette.e != null) {
                            c = palette.e.a;
                        }
                        if (c == 0) {
                            c = palette.a(th.b);
                            if (c != 0) {
                                mainColor = c;
                            }
                        } else {
                            mainColor = c;
                        }
                    } else {
                        mainColor = c;
                    }
                    // The second color is a darker shade of the main one; notifyChanged then
                    // passes the new colors to listeners.
                    colorPrefs.setColors(mainColor, Utils.darkenColor(mainColor), 77);
                    colorPrefs.notifyChanged(false);
                }
            };
            gy.a(new td$1(builder, p), new Bitmap[]{builder.a});
        }
    }


    /**
     * Sets background style 0 and refreshes the pager; the toast appears only when asked.
     */
    public final void setDefaultBackground(boolean showToastMsg) {
        if (showToastMsg) {
            Toast.makeText(appContext, R.string.AMImgDesktopBackgroundFail, Toast.LENGTH_SHORT).show();
        }
        mainScreenSettings.setBackgroundStyle(0);
        refreshPager();
    }


    /**
     * The bookmark strip layout is refreshed on every rotation; on phones landscape hides the
     * trend layout, and portrait brings the strip back when the field is focused and empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YandexMetrica.reportEvent("MainScreenRotated");
        bookmarksAdapter.updateLayout(this);
        bookmarksAdapter.a.a();
        if (!tabletMode) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (trendLayout.getVisibility() == View.VISIBLE) {
                    trendLayout.setVisibility(View.GONE);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (searchEdit.getText().toString().length() == 0 && searchEdit.hasFocus()) {
                    showBookmarkPanel();
                }
            }
        }
    }

    /**
     * Free rotation follows the sensor only when pref_rotate_main_screen is on; otherwise portrait
     * is locked.
     */
    private void applyRotationSetting() {
        boolean rotatePref = prefs.getBoolean("pref_rotate_main_screen", false);
        if (rotatePref) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Focus stays when the keyboard is pinned, so the keyboard stays open after leaving the
     * screen.
     */
    public final void clearSearchFocus() {
        if ((searchEdit != null) && (prefs != null) && !prefs.getBoolean("pref_show_keyboard", false)) {
            searchEdit.clearFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 and 125 are checked before the result code, so they act on the actual
        // default-browser or assistant state even if the result is not RESULT_OK.
        if (requestCode == 123) {
            if (BrowserHelper.isDefaultBrowser(this)) {
                Toast.makeText(appContext, R.string.DefaultBrowserSuccess, Toast.LENGTH_LONG).show();
                ActivityAnalitics.reportDefaultBrowser("on");
            }
        } else if (requestCode == 125) {
            if (BrowserHelper.isDefaultAssistant(this)) {
                ActivitySettings.updateDefaultAppState(this);
            }
        } else {
            // For other request codes only RESULT_OK with code 15 does anything, and an empty
            // result shows the failure toast.
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case 15:
                            if (data != null && data.getData() != null) {
                                new BackgroundImageCopier(this, data).run();
                            } else {
                                Toast.makeText(appContext, R.string.AMImgDesktopBackgroundFail, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // сворачиваем тренды при новом интенте, если открыты
        if (trendLayout != null && trendLayout.getVisibility() == View.VISIBLE) {
            // A new intent closes the trend layout and keyboard when trends are open.
            hideKeyboard();
        }
    }

    /**
     * Обновляет ленту закладок
     */
    @Override
    protected final void refreshBookmarkSlide() {
        // Skipped until onCreate has created the adapter.
        if (bookmarksAdapter != null) {
            bookmarksAdapter.a.a();
        }
    }

    @Override
    public final void openBookmark(Bookmark bookmark) {
        // Focus is cleared after opening unless the keyboard is pinned.
        new BrowserHelper(MainActivity.this).openBookmark(bookmark);
        clearSearchFocus();
    }

    @Override
    public final void onTrendSelected(String str) {
        // A chosen trend runs through the same path as a typed query, so it is added to history
        // and clears the field.
        performSearch(str);
    }
}
