/*
 * Edits one speed-dial bookmark, received as the "reading_item" extra: it can add it as a new
 * entry, change its name and URL, hide or show it, delete it, hand it to the bookmark picker or
 * pin it to the home screen. onCreate reads the intent flags that pick the mode, shows the
 * matching buttons, and keeps a copy of the incoming bookmark in originalBookmark. onClick copies
 * the form text into the working bookmark, checks it, and reports changes to the shared
 * MultiTypeAdapter store with an action code and a list position. In add mode with an empty name,
 * a page-title request is started, and applyTitle later starts a favicon request. When the screen
 * was opened from the main screen, onDestroy writes the outcome into the shared bookmark list,
 * requests a sync and posts a BookmarksChangedEvent.
 */
package fenromex.msearch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.database.MultiTypeAdapter;
import app.favicon.FaviconLoader;
import app.handlers.BookmarkIconCallback;
import app.handlers.CheckedChangeListener;
import app.handlers.TextSetClickListener;
import app.handlers.VisualHistoryAdapter;

import sync.SyncManager;

import org.greenrobot.eventbus.EventBus;
import events.BookmarksChangedEvent;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.fragments.ChooseShareAppDialogFragment;
import fenromex.msearch.ui.view.ImageViewWithLoadListener;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

import viewutil.ActivityInteractionListener;


/**
 * Extends ActivityEdit, whose fields (searchEdit, addressEdit, loadingFlag, autoFocus,
 * faviconView, sessionStore and the text views) this class assigns in onCreate before it calls
 * super.onCreate.
 */
public class ActivityChangeBookmark  extends ActivityEdit implements View.OnClickListener, ActivityInteractionListener{
    public BookmarkManager bookmarkList;
    /**
     * bookmark is the working copy that save edits in place; originalBookmark is a copy made in
     * onCreate before any edit, so indexOf can still find the list entry and onDestroy can tell
     * whether anything changed.
     */
    public Bookmark bookmark, originalBookmark;
    /**
     * The list returned by BookmarkManager.getBookmarks; this class adds and removes entries on it
     * directly and then calls startLoading and requests a sync.
     */
    public ArrayList bookmarks;
    public static final int DEFAULT_RESULT = 0;
    /**
     * Read from the "bookmark_hide" extra only in edit mode; when set, the remove button is hidden
     * and save takes the same duplicate-check-and-append path as adding from the browser.
     */
    public boolean hideMode;
    // 1 - bookmark edited, 2 - hidden state toggled, 3 - bookmark removed
    public int resultAction = 1;
    /**
     * Only when true does onDestroy write changes back into the list and post the change event.
     */
    public boolean openedFromMain = false;
    public MultiTypeAdapter bookmarkStore;
    public Button removeButton;
    public Button fullRemoveButton;
    public Button moveEditButton;
    /**
     * Set by the "from_browser_add_extra" extra; together with loadingFlag it hides the remove,
     * move and shortcut buttons.
     */
    public boolean fromBrowser;
    public View iconFavColorLayout;
    public RecyclerView iconColorList;
    public SharedPreferences prefs;
    public SwitchMaterial homepageSwitch;
    /**
     * Homepage state at open, so save changes the news feed only when the switch was flipped.
     */
    public boolean wasHomepage = false;

    @Override
    public final void onBackPressed() {
        // Back leaves with the same result code 1 as every other exit from this screen.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        String url;
        boolean homeChecked;
        switch (v.getId()) {
            case R.id.btnSave:

                // An empty URL field keeps the bookmark's previous URL rather than clearing it.
                if (searchEdit.getText().length() > 0) {
                    url = searchEdit.getText().toString();
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme() == null) {
                        url = "http://" + url;
                    }
                    bookmark.setUrl(url);
                }
                if (addressEdit.getText().length() > 0)
                    bookmark.setName(addressEdit.getText().toString());

                // Ad bookmarks skip URL validation, because onCreate hides their URL field.
                if (!StringUtils.isValidUrl(bookmark.getUrl()) && !bookmark.isAdvBookmark()) {
                    ToastHelper.showAlert(this, getString(R.string.SBEVIncorrectURLAlert));
                } else {
                    if (homepageSwitch != null) {
                        homeChecked = homepageSwitch.isChecked();
                        // A switched-on homepage saves this bookmark as the own feed and reports a
                        // share; a switched-off one restores the default feed name from
                        // AppParamsManager.
                        if (wasHomepage != homeChecked) {
                            if (homeChecked) {
                                ActivitySettingsNewsFeed.saveOwnFeed(this.getApplicationContext(), this.bookmark);
                                ChooseShareAppDialogFragment.shareAndReport(this, "bookmark", this.bookmark.getUrl());
                            }
                            else {
                                Context applicationContext = this.getApplicationContext();
                                AppParamsManager appParams = AppParamsManager.getInstance(applicationContext);
                                String defaultFeed = appParams.getDefaultNewsFeed();
                                ActivitySettingsNewsFeed.saveFeedName(appParams,
                                        PreferenceManager.getDefaultSharedPreferences(applicationContext), defaultFeed);
                            }
                        }
                    }
                    // Add mode: a bookmark whose URL key already exists is either unhidden or
                    // rejected with an alert by restoreHiddenBookmark, instead of being added
                    // twice.
                    if (loadingFlag) {
                        Map<String, Object> eventAttributes = new HashMap<>();
                        eventAttributes.put("action", "save");
                        AppMetrica.reportEvent("CustomSpeedDial", eventAttributes);
                        // This local variable shadows the field; this.bookmark below is still the
                        // working copy.
                        Bookmark bookmark = findExistingBookmark();
                        if (bookmark != null) {
                            restoreHiddenBookmark(bookmark);
                        } else {
                            // applyTitle does nothing unless autoFocus is set, so this must come
                            // before the title is applied.
                            autoFocus = true;
                            showLoadingDialog();
                            String title = addressEdit.getText().toString();
                            // With no name typed, a page-title request is started and its
                            // BookmarkIconCallback (mode 0) holds this activity; a typed name goes
                            // straight to applyTitle.
                            if (StringUtils.isEmpty(title)) {
                                app.network.FaviconLoader pageInfo = new app.network.FaviconLoader(this.bookmark.getUrl(), "get_page_title");
                                pageInfo.callback = new BookmarkIconCallback(this, 0);
                            } else {
                                applyTitle(title);
                            }
                        }
                    } else if (!hideMode && !fromBrowser) {
                        // Plain edit. A hidden original is passed one position further on: a
                        // hidden bookmark at index 4 is reported at position 5.
                        int oldPos = bookmarks.indexOf(originalBookmark);
                        if (originalBookmark.isHidden()) {
                            oldPos++;
                        }
                        bookmarkStore.updateBookmarks(bookmark, 1, oldPos);
                        resultAction = 1;
                        setResult(1);
                        finish();
                    } else {
                        // Hide mode and adding from the browser both append the bookmark unless
                        // its URL key is already present.
                        Bookmark oldBookmark = findExistingBookmark();
                        if (oldBookmark != null) {
                            restoreHiddenBookmark(oldBookmark);
                        } else {
                            // Appends to the end of the shared list, reloads the manager, requests
                            // a sync, shows a toast and reports the saved URL.
                            bookmarks.add(this.bookmark);
                            bookmarkList.startLoading();
                            SyncManager.getInstance(this.getApplicationContext()).requestSync();
                            String dialFader = getString(R.string.WBVAddedToBookmarksFader);
                            ToastHelper.showToast(this, dialFader, Toast.LENGTH_SHORT);
                            String url2 = bookmark.getUrl();
                            Map<String, Object> eventAttributes = new HashMap<>();
                            eventAttributes.put("SpeedDialURL", url2);
                            AppMetrica.reportEvent("SavedToSpeedDial", eventAttributes);
                            setResult(1);
                            finish();
                        }

                    }
                }
                break;
            case R.id.btnCancel:
                setResult(1);
                finish();
                break;
            case R.id.btnRemove:
                // Toggles hidden; onCreate labelled this button "show" or "remove" from the
                // current state, and the store gets action code 2 with the same position rule as
                // an edit.
                int oldPos = bookmarks.indexOf(originalBookmark);
                if (originalBookmark.isHidden()){
                    oldPos++;
                }
                bookmark.setHidden(!bookmark.isHidden());
                bookmarkStore.updateBookmarks(bookmark, 2, oldPos);
                resultAction = 2;
                setResult(1);
                finish();
                break;
            case R.id.imgBtnClearName:
                addressEdit.setText("");
                break;
            case R.id.imgBtnClearURL:
                searchEdit.setText("");
                break;
            case R.id.btnMoveEdit:
                // Hands the working bookmark to the bookmark picker and closes this screen without
                // saving anything here.
                Intent moveEdit = new Intent(this, ActivityBookmarks.class);
                moveEdit.putExtra("choose_bookmark_fragment", 1 );
                moveEdit.putExtra("extra_edit_bookmark_from_main", false);
                moveEdit.putExtra("from_form", "change_bookmark");
                moveEdit.putExtra("bookmark_edit", bookmark);
                startActivity(moveEdit);
                setResult(1);
                finish();
                break;
            case R.id.btnFullRemove:
                // Full removal edits the shared list itself, then tells the store with action 3;
                // with resultAction 3, onDestroy only reloads and syncs again.
                oldPos = bookmarks.indexOf(originalBookmark);
                if (originalBookmark.isHidden()){
                    oldPos++;
                }
                bookmarks.remove(originalBookmark);
                bookmarkStore.updateBookmarks(bookmark, 3, oldPos);
                resultAction = 3;
                bookmarkList.startLoading();
                SyncManager.getInstance(this.getApplicationContext()).requestSync();
                setResult(1);
                finish();
                break;
            case R.id.btnAddIconToDeviceScreen:
                boolean isOk;
                // On versions below Android 8.0 (API 26), a successful shortcut closes the screen;
                // on newer versions it stays open.
                isOk = IntentHelper.addHomeScreenShortcut(this.getApplicationContext(), "manual", bookmark, true);
                if (isOk && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    this.finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        String urlView;
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_change_bookmark);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        bookmarkList = BookmarkManager.getInstance(this.getApplicationContext());
        bookmarks = bookmarkList.getBookmarks(this.getApplicationContext());
        final Intent intent = getIntent();
        loadingFlag = intent.getBooleanExtra("add_new_element", false);
        fromBrowser = intent.getBooleanExtra("from_browser_add_extra", false);
        // The bookmark extra is used at once with no null check, so callers must always supply it.
        bookmark = intent.getParcelableExtra("reading_item");

        // Ad bookmarks cannot have their URL edited.
        if (bookmark.isAdvBookmark()) {
            findViewById(R.id.layoutChangeUrl).setVisibility(View.GONE);
            findViewById(R.id.tvUrl).setVisibility(View.GONE);
        }

        searchEdit = (EditText) findViewById(R.id.etURLEdit);
        searchEdit.setInputType(524432);
        iconFavColorLayout = findViewById(R.id.layoutIconFavColor);
        iconColorList = findViewById(R.id.rvIconColor);
        iconColorList.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        VisualHistoryAdapter visualHistoryAdapter = new VisualHistoryAdapter(this, this.getApplicationContext(), 0);
        iconColorList.setAdapter(visualHistoryAdapter);
        View layoutMainFeed = findViewById(R.id.layoutMainFeed);
        // The homepage switch exists only for bookmarks that are neither ads nor set to open in a
        // native app; otherwise homepageSwitch stays null, and onClick checks for that.
        if (!bookmark.isAdvBookmark() && !bookmark.isOpenNativeAppForBookmark()) {
            homepageSwitch = findViewById(R.id.switcherBookmarkHomepage);
            //switch if it's homepage
            Bookmark mainPage = ActivitySettingsNewsFeed.loadOwnFeed(prefs);

            // Counts as the homepage only if an own feed is saved, its URL equals this bookmark's
            // URL, and the feed name preference is "custom".
            wasHomepage = mainPage != null && bookmark.getUrl().equals(mainPage.getUrl()) && "custom".equals(prefs.getString("news_feed_name", ""));

            homepageSwitch.setChecked(wasHomepage);
            layoutMainFeed.setVisibility(View.VISIBLE);
        } else {
            layoutMainFeed.setVisibility(View.GONE);
        }
        // The icon color row shows only when the bookmark has a background color.
        iconFavColorLayout.setVisibility(StringUtils.isEmpty(bookmark.getBackColor())?View.GONE:View.VISIBLE);

        // Add mode: builds host suggestions from recent history, leaving out hosts that some
        // bookmark already points to.
        if (loadingFlag) {
            ArrayList<String> historyList = ToastHelper.getRecentHistory(this.getApplicationContext());
            ArrayList<String> groupHistoryList = new ArrayList<>();
            Iterator<String> itt = historyList.iterator();
            Uri uri;
            while (itt.hasNext()) {
                String urlStr = itt.next();
                try {
                    uri = Uri.parse(urlStr);
                } catch (Exception e) {
                    uri = null;
                }
                if (StringUtils.isValidUrl(uri != null && uri.getScheme() != null ? urlStr : "http://" + urlStr)) {
                    String urlViewGroup;
                    if (Uri.parse(urlStr).getScheme() == null) {
                        urlStr = "http://" + urlStr;
                    }
                    uri = Uri.parse(urlStr);
                    urlViewGroup = uri.getHost();
                    if (!StringUtils.isEmpty(urlViewGroup) && groupHistoryList.indexOf(urlViewGroup) == -1) {
                        if (urlViewGroup != null && urlViewGroup.startsWith("www.")) {
                            urlViewGroup = urlViewGroup.substring(4);
                        }
                        boolean isExist = false;
                        Iterator<Bookmark> iterator = bookmarks.iterator();
                        while (iterator.hasNext()) {
                            Bookmark book = iterator.next();
                            // Bookmarks without a URL or host never match.
                            if (book.getUrl() == null){
                                continue;
                            }
                            String nUlr = Uri.parse(book.getUrl()).getHost();
                            if (StringUtils.isEmpty(nUlr)){
                                continue;
                            }
                            if (nUlr != null && nUlr.startsWith("www.")) {
                                nUlr = nUlr.substring(4);
                            }
                            if (urlViewGroup.equals(nUlr)){
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            groupHistoryList.add(urlViewGroup);
                        }
                    }
                }
            }
            // One row per host: tapping the row and tapping its icon use TextSetClickListener with
            // modes 0 and 1, and the last row hides its divider.
            if (groupHistoryList.size() > 0) {
                ViewGroup parent = findViewById(R.id.layoutRecentHistory);
                parent.setVisibility(View.VISIBLE);
                for (int i = 0; i < groupHistoryList.size(); i++) {
                    String key = groupHistoryList.get(i);
                    ViewGroup historyItem = (ViewGroup) getLayoutInflater().inflate(R.layout.bookmark_histoty_item, null);
                    historyItem.setOnClickListener(new TextSetClickListener(this, key, 0));
                    TextView hTitleT = historyItem.findViewById(R.id.tvHistoryName);
                    hTitleT.setText(key);
                    final ImageView isEditTextView = historyItem.findViewById(R.id.imgViewSetQuery);
                    isEditTextView.setOnClickListener(new TextSetClickListener(this, key, 1));
                    if (i == groupHistoryList.size() - 1) {
                        ((ViewGroup) historyItem).findViewById(R.id.historyDivider).setVisibility(View.GONE);
                    }
                    parent.addView(historyItem);
                }
            }
        }
        // The keyboard stays closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        bookmarkStore = MultiTypeAdapter.getInstance();

        sessionStore = FaviconLoader.getInstance(this.getApplicationContext());
        backgroundView = findViewById(R.id.layoutTitle);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        removeButton = (Button) findViewById(R.id.btnRemove);
        removeButton.setOnClickListener(this);
        moveEditButton = findViewById(R.id.btnMoveEdit);
        moveEditButton.setOnClickListener(this);
        clearButton = (ImageButton) findViewById(R.id.imgBtnClearName);
        clearButton.setOnClickListener(this);
        searchButton = (ImageButton) findViewById(R.id.imgBtnClearURL);
        searchButton.setOnClickListener(this);

        fullRemoveButton = findViewById(R.id.btnFullRemove);
        fullRemoveButton.setOnClickListener(this);

        // The home-screen shortcut is offered only when editing an existing bookmark.
        if (loadingFlag || fromBrowser) {
            findViewById(R.id.btnAddIconToDeviceScreen).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAddIconToDeviceScreen).setOnClickListener(this);
        }

        errorView = (TextView) findViewById(R.id.tvNameEdit);
        hintView = (TextView) findViewById(R.id.tvURLEdit);
        addressEdit = (EditText) findViewById(R.id.etNameEdit);

        addressEdit.setInputType(524432);

        faviconView = (ImageViewWithLoadListener) findViewById(R.id.ivFavIcon);
        // This activity receives the favicon view's load events.
        faviconView.loadListener = this;


        // The copy must be taken before any field of bookmark changes, or the equals check in
        // onDestroy could not see the edit.
        originalBookmark = new Bookmark(bookmark);
        TextView titleView = (TextView) findViewById(R.id.tvBookmarkDesc);
        TextView titleViewAdv = (TextView) findViewById(R.id.tvBookmarkDescAdv);

        openedFromMain = intent.getBooleanExtra("extra_edit_bookmark_from_main", false);
        String title = bookmark.getName();
        errorView.setText(title);
        addressEdit.setText(bookmark.getName());
        urlView = bookmark.getUrl();
        hintView.setText(urlView);
        searchEdit.setText(bookmark.getUrl());
        // Edit mode only.
        if (!loadingFlag && !fromBrowser) {
            // hideMode is read only on the next lines, so here it still has its default false, and
            // the move button shows whenever the screen was opened from the main screen.
            if (openedFromMain && !hideMode){
                moveEditButton.setVisibility(View.VISIBLE);
            }
            hideMode = intent.getBooleanExtra("bookmark_hide", false);
            // In hide mode the title changes and there is no remove button; otherwise a user
            // bookmark also gets the full-remove button.
            if (hideMode) {
                removeButton.setVisibility(View.GONE);
                TextView changeTitle = findViewById(R.id.tvTitle);
                changeTitle.setText(R.string.SBEVNewTitle);
            }
            else if (bookmark.isUserBookmark()){
                fullRemoveButton.setVisibility(View.VISIBLE);
            }
            // The toggle button reads as "show" in green for a hidden bookmark and as "remove" in
            // red for a visible one.
            if (bookmark.isHidden()) {
                removeButton.setText(R.string.SBEVShowListTitle);
                removeButton.setBackgroundResource(R.drawable.selector_btn_green_simple);
            }
            else {
                removeButton.setText(R.string.SBEVRemoveFromListTitle);
                removeButton.setBackgroundResource(R.drawable.selector_simple_red_btn);
            }
        } else {
            // Add and browser modes offer no remove or move; add mode opens the search input,
            // while browser mode shows the description texts.
            removeButton.setVisibility(View.GONE);
            moveEditButton.setVisibility(View.GONE);
            if (loadingFlag) {
                showSearchInput();
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleViewAdv.setVisibility(View.VISIBLE);
            }
        }
        // super.onCreate runs only after all inherited view fields are bound.
        super.onCreate(savedInstanceState);

        if (openedFromMain){
            this.overridePendingTransition(R.anim.activity_slide_down_up, R.anim.activity_stand);
        }
        if (loadingFlag) {
            faviconView.setImageResource(R.drawable.default_favicon);
        } else {
            // icon name without its four-character file extension
            loadIcon(bookmark.getIcon().substring(0, bookmark.getIcon().length() >= 4 ? bookmark.getIcon().length() - 4 : 0));
        }

        ViewGroup openNative  = findViewById(R.id.layoutOpenNativeApp);

        boolean isOpenNativeApp = false;
        // The native-app switch shows only if the bookmark allows it, has a native URL, and that
        // URL maps to an installed package with a launch intent.
        if (bookmark.showOpenNativeApp()) {
            String browserInfoUrl = bookmark.getNativeUrl();
            if (!StringUtils.isEmpty(browserInfoUrl)) {
                String appPackage = IntentHelper.getNativeAppPackage(browserInfoUrl);
                if (!StringUtils.isEmpty(appPackage) && getPackageManager().getLaunchIntentForPackage(appPackage) !=null){
                    isOpenNativeApp = true;
                }
            }
        }

        if (isOpenNativeApp) {
            openNative.setVisibility(View.VISIBLE);
            SwitchMaterial nativeSwitch = openNative.findViewById(R.id.switcherOpenNativeApp);
            // The switch is on for any stored value other than 2.
            nativeSwitch.setChecked(bookmark.getOpenNativeApp() != 2);
            nativeSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        }else {
            openNative.setVisibility(View.GONE);
        }


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closes the keyboard that may still be open for the name field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
        // Only a screen opened from the main screen writes back here; after a full removal the
        // list is already edited, so it only reloads and syncs.
        if (openedFromMain) {
            if (resultAction == 3) {
                bookmarkList.startLoading();
                SyncManager.getInstance(this.getApplicationContext()).requestSync();
            }
            else {
                // Skipped when nothing differs from the snapshot. An edit (action 1) puts the new
                // bookmark back at the same position, so an unhidden original at index 2 is
                // replaced at index 2; a hide toggle (action 2) moves it to the end.
                if (!bookmark.equals(originalBookmark)) {
                    int oldPos = bookmarks.indexOf(originalBookmark);
                    if (originalBookmark.isHidden()){
                        oldPos++;
                    }
                    if (oldPos != -1) {
                        bookmarks.remove(originalBookmark);
                        if (resultAction == 1) {
                            bookmarks.add(oldPos, bookmark);
                        } else {
                            if (resultAction == 2) {
                                bookmarks.add(bookmark);
                            }
                        }
                        bookmarkList.startLoading();
                    }
                    SyncManager.getInstance(this.getApplicationContext()).requestSync();
                }
            }
            // The main grid rebuilds its copy of the list if a change was saved above.
            EventBus.getDefault().post(new BookmarksChangedEvent());
        }
    }

    /**
     * Compares the URL key of the working bookmark with that of each list entry in order, and
     * returns the first match or null; the key is built only by StringUtils.getUrlKey.
     */
    public final Bookmark findExistingBookmark() {
        String key = StringUtils.getUrlKey(this.bookmark.getUrl());
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark book = (Bookmark) bookmarks.get(i);
            String bookmarksKey = StringUtils.getUrlKey(book.getUrl());
            if (bookmarksKey.equals(key)) {
                return book;
            }
        }
        return null;
    }

    /**
     * User bookmarks load their stored icon through sessionStore, unless it is the default icon;
     * other bookmarks use the bundled drawable named by path.
     */
    public final void loadIcon(String path) {
        if (bookmark.isUserBookmark()) {
            if (!bookmark.getIcon().equals("default_favicon.png")) {
                sessionStore.load(bookmark.getIcon(), faviconView, true, bookmark);
            } else {
                faviconView.setImageResource(R.drawable.default_favicon);
            }
        } else {
            faviconView.setImageResource(
                    getApplicationContext().getResources().getIdentifier(path,
                            "drawable",
                            getApplicationContext().getPackageName()));
        }
    }

    /**
     * Used only after save set autoFocus. An empty title falls back to the URL, then the title
     * goes into the bookmark and both text views, and a favicon request with BookmarkIconCallback
     * mode 1 is started.
     */
    public final void applyTitle(String title) {
        if (autoFocus) {
            if (StringUtils.isEmpty(title)) {
                title = bookmark.getUrl();
            }
            bookmark.setName(title);
            addressEdit.setText(title);
            errorView.setText(title);
            app.network.FaviconLoader pageInfo = new app.network.FaviconLoader(bookmark.getUrl(), "get_page_fav_icon");
            pageInfo.callback = new BookmarkIconCallback(this, 1);
        }
    }

    /**
     * Receives a list entry with the same URL key. A hidden one is shown again and reported with
     * action 2; a visible one is a true duplicate and gets an alert.
     */
    public final void restoreHiddenBookmark(Bookmark bookmark) {
        if (bookmark.isHidden()) {
            // The inner check always holds here, so the position always gets one added: a match at
            // index 7 is reported as 8.
            int oldPos = bookmarks.indexOf(bookmark);
            if (bookmark.isHidden()) {
                oldPos++;
            }
            bookmark.setHidden(false);
            bookmarkStore.updateBookmarks(bookmark, 2, oldPos);
            resultAction = 2;
            setResult(1);
            finish();
        } else {
            ToastHelper.showAlert(this, getString(R.string.SBEURLExistsInBookmarksListFormat, this.bookmark.getUrl()));
        }
    }

}
