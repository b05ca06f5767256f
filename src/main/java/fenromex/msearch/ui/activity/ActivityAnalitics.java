/*
 * Base activity whose subclasses get a StyleManager theme after onCreate and close themselves when
 * a CloseScreenEvent is posted. The static helpers each send either one AppMetrica event with a
 * small property map or one user-profile attribute. For profile attributes, booleans are usually
 * sent as the number 1 or 0, except where customBoolean is used. Some helpers adjust their input
 * before reporting: an empty file type, an offline loading error, or a search query that extended
 * logging hides. updateStatusBarColor relies on theme, which is set in onCreate, when no explicit
 * colour is given.
 */
package fenromex.msearch.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import com.google.android.gms.common.GoogleApiAvailability;

import events.CloseScreenEvent;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.ToastHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity. It sets theme in onCreate and registers on EventBus for onEvent between onCreate
 * and onDestroy. It also holds static AppMetrica reporting helpers.
 */
@SuppressWarnings("WeakerAccess")
public class ActivityAnalitics extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    static {
        // reading the field initializes that class before vector resources are enabled
        int delegateValue = AppCompatDelegate.getDefaultNightMode();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The boolean goes under "active" and the caller's source under "from".
     */
    public static void reportPrivateMode(String from, boolean active) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("active", active);
        eventProperties.put("from", from);
        AppMetrica.reportEvent("ActivatePrivateMode", eventProperties);
    }

    public static void reportQuotaExceeded() {
        AppMetrica.reportEvent("Backup/QuotaExceeded");
    }

    public static void reportBackupRestore() {
        AppMetrica.reportEvent("Backup/Restore");
    }

    public static void reportBookmarksNotify(boolean show) {
        // The attribute is stored as a number, with true sent as 1 and false as 0. reportAdBlock,
        // reportSmartButton and reportZen use the same mapping.
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("BookmarksNotify").withValue(show?1:0)).build());
    }

    public static void reportBrowserMenuClick(String button) {
        // The cast gives the singleton map an Object value type, matching the property maps used
        // by the other reports.
        AppMetrica.reportEvent("BrowserMenuClick", Collections.singletonMap("button", (Object) button));
    }

    public static void reportBrowserPanelClick(String button) {
        AppMetrica.reportEvent("BrowserPanelClick", Collections.singletonMap("button", (Object) button));
    }

    public static void reportExtensionClick(String extensionName, String extensionUrl, String source) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("name", extensionName);
        eventProperties.put("source", "browser");
        eventProperties.put("url", extensionUrl);
        eventProperties.put("from", source);
        AppMetrica.reportEvent("ExtensionClick", eventProperties);

    }

    public static void reportDownloadStarted(String fileType, boolean useOtherDownloader) {
        // An empty file type is reported as "unknown", so the property is never blank.
        if (StringUtils.isEmpty(fileType)) {
            fileType = "unknown";
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("filetype", fileType);
        // The flag becomes "alternative" when another downloader is used and "downloader_def"
        // otherwise.
        eventProperties.put("downloader", useOtherDownloader?"alternative":"downloader_def");
        AppMetrica.reportEvent("DownloadStarted", eventProperties);
    }

    public static void reportImportBookmarksFail(String error) {
        AppMetrica.reportEvent("ImportBookmarksFail", Collections.singletonMap("error", (Object) error));
    }

    public static void reportLoadingError(int errorCode, Context context, String url, String errorText) {

        // Without a context the online state cannot be checked, so nothing is reported.
        if (context == null) {
            return;
        }
        // When the device is offline, the caller's code and text are replaced. For example, a 404
        // is reported as -111 with "No Internet", so all offline failures fall under one code.
        if (!ToastHelper.isOnline(context)) {
            // убираем ошибку, так как она из-за отсутствия сети
            errorCode = -111;
            errorText = "No Internet";
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("from", url);
        eventProperties.put("errorCode", errorCode);
        eventProperties.put("error", errorText);
        AppMetrica.reportEvent("LoadingError", eventProperties);


    }

    public static void reportMainMenuClick(String item) {
        AppMetrica.reportEvent("MainMenuClick", Collections.singletonMap("item", (Object) item));
    }

    public static void reportMainScreenClick(String button) {
        AppMetrica.reportEvent("MainScreenClicks", Collections.singletonMap("button", (Object) button));
    }

    public static void reportNewsFeedSet(String feedName, String from) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("title", feedName);
        eventProperties.put("from", from);
        AppMetrica.reportEvent("NewsFeedSet", eventProperties);
    }

    public static void reportNightmodeOff(String from) {
        AppMetrica.reportEvent("NightmodeOff", Collections.singletonMap("from", (Object) from));
    }

    public static void reportNightmodeAutoOff() {
        AppMetrica.reportEvent("NightmodeAutoOff");
    }

    public static void reportPopularIconClick(int iconCode, String from, String iconType, String iconText) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("from", from);
        eventProperties.put("type", iconType);
        eventProperties.put("title", iconText);
        eventProperties.put("position", iconCode);
        AppMetrica.reportEvent("PopularIconClick", eventProperties);
    }

    public static void reportQrCodeButtonTap(String from) {
        AppMetrica.reportEvent("QRCodeButtonTap", Collections.singletonMap("from", (Object) from));
    }

    public static void reportSearchRequest(Context context, String source, String query, String type) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("searchService", source);
        // A null appInfo counts as extended logging, so the query text is included until params
        // say otherwise.
        AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
        boolean showQueryText = appInfo == null || appInfo.isExtendedLogs();
        if (showQueryText) {
            eventProperties.put("searchQuery", query);
        }
        eventProperties.put("type", type);
        AppMetrica.reportEvent("SearchRequests", eventProperties);
        // Each call also adds 1 to the Searches profile counter.
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customCounter("Searches").withDelta(1)).build());
    }

    public static void reportSmartSuggestClick(String iconType, String iconText) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("type", iconType);
        eventProperties.put("title", iconText);
        AppMetrica.reportEvent("SmartSuggestClick", eventProperties);
    }

    public static void reportTopPanelClick(String from, String button) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("from", from);
        eventProperties.put("button", button);
        AppMetrica.reportEvent("TopPanelClicks", eventProperties);
    }

    public static void reportTrendsPopularsShow(String from) {
        AppMetrica.reportEvent("TrendsPopularsShow", Collections.singletonMap("from", (Object) from));
    }

    public static void reportAdBlock(boolean b) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("AdBlock").withValue(b?1:0)).build());
    }

    public static void reportDownloadsFolderChanged(boolean pathChanged) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customBoolean("DownloadsFolderChangedPath").withValue(pathChanged)).build());
    }

    public static void reportNewsFeed(String currentFeed) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customString("NewsFeed").withValue(currentFeed)).build());
    }

    public static void reportPlayServices(Context context) {
        // "Play Services" is true only when isGooglePlayServicesAvailable returns 0 (SUCCESS).
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customBoolean("Play Services").withValue(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0)).build());
    }

    public static void reportSmartButton(boolean smartButtonActive) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("SmartButton").withValue(smartButtonActive?1:0)).build());
    }

    public static void reportAppVersion() {
        // The version string is fixed here and is not read from the package.
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customString("AppVersion").withValue("5.9.4")).build());
    }

    public static void reportTabsMode(Context context) {
        // TabsMode = {OnlyTabsVertical / OnlyTabsHorizontal / VisualVertical / VisualHorizontal}
        SharedPreferences sharedPref = context.getSharedPreferences("visual_history", Context.MODE_PRIVATE);
        // With neither preference set, onlyTabs is false and horizontal is true, so
        // "VisualHorizontal" is reported.
        boolean onlyTabsEnabled = sharedPref.getBoolean("vis_history_only_tabs", false);
        // Horizontal mode is the negation of the stored vertical flag.
        boolean horizontalModeEnabled = !sharedPref.getBoolean("vis_history_vertical", false);
        String tabsModeMetrica;
        if (horizontalModeEnabled) {
            if (onlyTabsEnabled) {
                tabsModeMetrica = "OnlyTabsHorizontal";
            } else {
                tabsModeMetrica = "VisualHorizontal";
            }
        } else {
            if (onlyTabsEnabled) {
                tabsModeMetrica = "OnlyTabsVertical";
            } else {
                tabsModeMetrica = "VisualVertical";
            }
        }
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customString("TabsMode").withValue(tabsModeMetrica)).build());
    }

    public static void reportZen(boolean zen) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("Zen").withValue(zen?1:0)).build());
    }

    public static void reportSessions() {
        // Each call adds 1 to the Sessions counter.
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customCounter("Sessions").withDelta(1)).build());
    }

    public static void reportVisualHistoryClick(String btn) {
        AppMetrica.reportEvent("VisualHistoryClick", Collections.singletonMap("type", (Object) btn));
    }

    public static void reportVoiceSearch(String from) {
        AppMetrica.reportEvent("VoiceSearch", Collections.singletonMap("from", (Object) from));
    }

    public static void logSearchTap(String from) {
        AppMetrica.reportEvent("SearchTap", Collections.singletonMap("from", (Object) from));
    }

    public static void logInputSource(String source) {
        AppMetrica.reportEvent("InputSource", Collections.singletonMap("source", (Object) source));
    }

    public static void reportScreen(String screen) {
        AppMetrica.reportEvent("ScreenOpen", Collections.singletonMap("screen", (Object) screen));
    }

    public static void reportSearchFocus(String from) {
        AppMetrica.reportEvent("SearchFocus", Collections.singletonMap("from", (Object) from));
    }

    /**
     * This is null until onCreate assigns it.
     */
    public StyleManager theme;

    @SuppressWarnings({"SameParameterValue"})
    public final void updateStatusBarColor(int color_id, boolean force_black) {
        // Below API 21 this method does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            // The window draws its own status bar background only with this flag, and
            // setStatusBarColor has a visible effect only then.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The translucent status flag is cleared only when AppUtils.isBelowAndroid11 returns
            // true.
            if (AppUtils.isBelowAndroid11()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // force_black takes precedence over everything. Otherwise a non-zero color_id is used,
            // and 0 falls through to the theme colour.
            if (force_black) {
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
            } else if (color_id != 0) {
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color_id));
            } else {
                // This branch dereferences theme, so it must run after onCreate.
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that pass color_id 0 to updateStatusBarColor must call it after this super
        // call.
        theme = StyleManager.getInstance(getApplicationContext());
        // Registration succeeds because onEvent is a @Subscribe method, and it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity,
        // and it allows a new instance to register again without error.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A single posted CloseScreenEvent finishes every registered instance. MAIN mode runs finish
     * on the UI thread even when the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseScreenEvent event){
        finish();
    }
}
