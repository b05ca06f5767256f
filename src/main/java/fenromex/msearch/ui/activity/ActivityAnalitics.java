package fenromex.msearch.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.d_2;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.o_2;
import androidx.appcompat.widget.r2_2;

import b9.e_2;

import e4.c_2;

import events.CloseScreenEvent;

import g0.g_2;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.HashMap;
import java.util.Map;

import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * Base activity. It sets theme in onCreate and registers with e_2.b() for onEvent between onCreate
 * and onDestroy. It also holds static AppMetrica reporting helpers.
 */
@SuppressWarnings("WeakerAccess")
public class ActivityAnalitics extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    static {
        // reading the field initializes that class before vector resources are enabled
        int delegateValue = o_2.a;
        r2_2.b = true;
    }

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

    /**
     * Stored as a number, 1 or 0, rather than a boolean attribute. AdBlock, SmartButton and Zen
     * work the same way.
     */
    public static void reportBookmarksNotify(boolean show) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("BookmarksNotify").withValue(show?1:0)).build());
    }

    public static void reportBrowserMenuClick(String button) {
        d_2.z("button", button, "BrowserMenuClick");
    }

    public static void reportBrowserPanelClick(String button) {
        d_2.z("button", button, "BrowserPanelClick");
    }

    public static void reportExtensionClick(String extensionName, String extensionUrl, String source) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("name", extensionName);
        // "source" is always "browser". The caller's source is sent under "from".
        eventProperties.put("source", "browser");
        eventProperties.put("url", extensionUrl);
        eventProperties.put("from", source);
        AppMetrica.reportEvent("ExtensionClick", eventProperties);

    }

    public static void reportDownloadStarted(String fileType, boolean useOtherDownloader) {
        // A null or empty file type is reported as "unknown".
        if (StringUtils.isEmpty(fileType)) {
            fileType = "unknown";
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("filetype", fileType);
        eventProperties.put("downloader", useOtherDownloader?"alternative":"downloader_def");
        AppMetrica.reportEvent("DownloadStarted", eventProperties);
    }

    public static void reportImportBookmarksFail(String error) {
        d_2.z("error", error, "ImportBookmarksFail");
    }

    /**
     * With a null context nothing is reported.
     */
    public static void reportLoadingError(int errorCode, Context context, String url, String errorText) {

        if (context == null) {
            return;
        }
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
        d_2.z("item", item, "MainMenuClick");
    }

    public static void reportMainScreenClick(String button) {
        d_2.z("button", button, "MainScreenClicks");
    }

    public static void reportNewsFeedSet(String feedName, String from) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("title", feedName);
        eventProperties.put("from", from);
        AppMetrica.reportEvent("NewsFeedSet", eventProperties);
    }

    public static void reportNightmodeOff(String from) {
        d_2.z("from", from, "NightmodeOff");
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
        d_2.z("from", from, "QRCodeButtonTap");
    }

    public static void reportSearchRequest(Context context, String source, String query, String type) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("searchService", source);
        AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
        // The query text is sent when app params are not loaded yet (appInfo null) or when
        // extended logs are on. Otherwise only the service and type go out.
        boolean showQueryText = appInfo == null || appInfo.isExtendedLogs();
        if (showQueryText) {
            eventProperties.put("searchQuery", query);
        }
        eventProperties.put("type", type);
        AppMetrica.reportEvent("SearchRequests", eventProperties);
        // The Searches counter goes up by 1 on every call, whether or not the query text was sent.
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
        d_2.z("from", from, "TrendsPopularsShow");
    }

    public static void reportAdBlock(boolean b) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("AdBlock").withValue(b?1:0)).build());
    }

    /**
     * Unlike the numeric flags, this one is a real boolean attribute.
     */
    public static void reportDownloadsFolderChanged(boolean pathChanged) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customBoolean("DownloadsFolderChangedPath").withValue(pathChanged)).build());
    }

    public static void reportNewsFeed(String currentFeed) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customString("NewsFeed").withValue(currentFeed)).build());
    }

    public static void reportPlayServices(Context context) {
        // "Play Services" is true only when c_2.d.b(...) returns 0.
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customBoolean("Play Services").withValue(c_2.d.b(context, e4.d_2.a) == 0)).build());
    }

    public static void reportSmartButton(boolean smartButtonActive) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customNumber("SmartButton").withValue(smartButtonActive?1:0)).build());
    }

    public static void reportAppVersion() {
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customString("AppVersion").withValue("5.9.4")).build());
    }

    public static void reportTabsMode(Context context) {
        // TabsMode = {OnlyTabsVertical / OnlyTabsHorizontal / VisualVertical / VisualHorizontal}
        SharedPreferences sharedPref = context.getSharedPreferences("visual_history", Context.MODE_PRIVATE);
        boolean onlyTabsEnabled = sharedPref.getBoolean("vis_history_only_tabs", false);
        // The stored flag means vertical, so it is inverted here. With no saved prefs the result
        // is "VisualHorizontal".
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
        AppMetrica.reportUserProfile(UserProfile.newBuilder().apply(Attribute.customCounter("Sessions").withDelta(1)).build());
    }

    public static void reportVisualHistoryClick(String btn) {
        d_2.z("type", btn, "VisualHistoryClick");
    }

    public static void reportVoiceSearch(String from) {
        d_2.z("from", from, "VoiceSearch");
    }

    public StyleManager theme;

    /**
     * Does nothing below API 21. Priority order: force_black, then a non-zero color_id resource,
     * then the theme colour. The last case needs onCreate to have set theme first.
     */
    @SuppressWarnings({"SameParameterValue"})
    public final void updateStatusBarColor(int color_id, boolean force_black) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            // setStatusBarColor only takes effect with this flag set and FLAG_TRANSLUCENT_STATUS
            // cleared. Here that flag is cleared only where AppUtils reports it as broken.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (AppUtils.isTranslucentStatusBroken()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            if (force_black) {
                window.setStatusBarColor(g_2.b(getApplicationContext(), android.R.color.black));
            } else if (color_id != 0) {
                window.setStatusBarColor(g_2.b(getApplicationContext(), color_id));
            } else {
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // theme is set before registration, so an event handled right after never finds theme
        // null.
        theme = StyleManager.getInstance(getApplicationContext());
        e_2.b().i(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate and runs before super.onDestroy.
        e_2.b().k(this);
        super.onDestroy();
    }

    /**
     * A CloseScreenEvent finishes every instance that is still registered, including subclasses.
     */
    public void onEvent(CloseScreenEvent event){
        finish();
    }
}
