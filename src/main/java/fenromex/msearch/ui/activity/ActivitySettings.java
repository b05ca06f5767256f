/*
 * Runs the browser's main settings screen. onCreate sets each switch from its stored preference
 * and then makes this activity the click and check listener, and onCheckedChanged writes each new
 * value back, usually posting an EventBus event so other screens react. Default-browser handling
 * spans two methods: setDefaultBrowser starts a browser role request (code 137) or a system intent
 * (code 123), and onActivityResult re-reads the real default and brings the switch back in line
 * with it. Notification switches are turned back off and a permission prompt is shown when posting
 * is not allowed, and the permission flags survive recreation through onSaveInstanceState.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.dispatch.TaskRunnable;
import events.RotationEvent;
import events.ZoomModeEvent;
import events.FullScreenEvent;
import app.events.SmartCoinEvent;
import events.GeolocationEvent;
import app.events.LimitAdsChangedEvent;
import events.ListRefreshEvent;
import events.PullToRefreshEvent;
import gb.OrientationEvent;
import events.ImageSettingsEvent;
import events.SmartButtonEvent;
import app.events.VoiceSearchEvent;
import app.extensions.ExtensionsViewModel;
import app.handlers.BackgroundTaskRunnable;
import app.handlers.DialogActionClickListener;
import app.handlers.DialogClickListener;
import app.handlers.DownloadMode;
import app.handlers.SettingsClickListener;
import app.location.LocationSource;
import app.network.ImageRequest;
import app.touch.CallbackAdapter;

import org.greenrobot.eventbus.EventBus;

import com.google.android.material.switchmaterial.SwitchMaterial;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.fragments.ActivateNotificationDialog;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.ClearAppDataDialogFragment;
import fenromex.msearch.ui.fragments.DefaultBrowserDialogFragment;
import fenromex.msearch.ui.fragments.DefaultBrowserDialogFragment2;
import fenromex.msearch.ui.fragments.RateAppDialogFragment;
import fenromex.msearch.ui.fragments.Refreshable;
import fenromex.msearch.util.helpers.AppHelper;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.SearchNotificationHelper;
import fenromex.msearch.util.helpers.ToastHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks and switch changes, dispatched by view id in onClick and
 * onCheckedChanged. A new control therefore needs its id added there as well as a listener set in
 * onCreate. As a Refreshable, refresh() asks again for notification permission.
 */
public class ActivitySettings extends ActivityImport implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Refreshable {
    public static final int ZERO_CONSTANT = 0;
    /**
     * Default shared preferences, assigned in onCreate; every setting read or written here goes
     * through this store.
     */
    public SharedPreferences prefs;
    /**
     * A single editor created in onCreate and reused; each put on it is followed by commit, so
     * those writes reach disk synchronously one at a time.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Switches that other methods change after onCreate, kept as fields; the others are only
     * looked up locally in onCreate.
     */
    public SwitchMaterial switchGeolocation, switchBookmarkNotification, switchSearchNotification, switchDefaultBrowser;
    // false while the default browser switch is being synced from code, so the change is not handled as a user action
    public boolean ignoreBrowserSwitch = true;
    public ScrollView scrollView;
    /**
     * Whether this app was already the default when setDefaultBrowser last resolved one;
     * onActivityResult reads it to decide whether to reopen the default-browser intent.
     */
    public boolean wasDefaultBrowser = false;
    /**
     * Set when the geolocation switch starts a permission request; onResume checks it once and
     * then clears it.
     */
    public boolean locationPermissionShown = false;
    public ActivityResultLauncher<String> permissionLauncher;
    public View layoutTitle;
    /**
     * Time the browser role request was sent; onActivityResult measures how fast the answer came
     * back against it.
     */
    public long roleRequestTime = 0L;
    /**
     * Records which notification switch last hit a missing permission: true for the search switch,
     * false for the bookmark switch. It is saved and restored across recreation.
     */
    public boolean lastSearchNotifChecked = false;
    public int pendingResultCode = 0;
    // time of the last tap on the version text, for the debug-button tap counter
    public long lastVersionClickTime = 0L;

    /**
     * Stores the flag with commit so it is on disk before the in-memory ImageRequest singleton is
     * updated. When enabling, it reports the source to AppMetrica and deletes the
     * "webviewCache.db" database, ignoring any error. The change event and the analytics call run
     * for both values.
     */
    public static void setLimitAds(Context context, String from, boolean showAd) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_limit_ads", showAd).commit();
        final ImageRequest instance = ImageRequest.getInstance(context);
        instance.limitAds = showAd;
        if (showAd) {
            AppMetrica.reportEvent("ActiveAdBlock", Collections.singletonMap("from", (Object) from));
            try {
                context.deleteDatabase("webviewCache.db");
            } catch (Exception ex) {
            }
        }
        EventBus.getDefault().post(new LimitAdsChangedEvent());
        ActivityAnalitics.reportAdBlock(showAd);
    }

    /**
     * Fires a browsable VIEW intent for a web URL under request code 123, so the system resolves a
     * handler for it. The answer comes back to onActivityResult, which checks whether the default
     * changed. A hint toast is shown right after the intent starts.
     */
    public static void openDefaultBrowserSettings(Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://browser-check.example"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivityForResult(intent, 123);
        DefaultBrowserDialogFragment2.showDefaultBrowserToast(context);
    }

    public static void showRemoveDefaultBrowserDialog(FragmentActivity activity, ResolveInfo resolveInfo) {
        DefaultBrowserDialogFragment fragment = new DefaultBrowserDialogFragment();
        Bundle args = new Bundle();
        // The dialog receives the package of the currently resolved default browser as its
        // argument.
        args.putString("arg_browser_package", resolveInfo.activityInfo.packageName);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "DialogFragmentRemoveDefBrowser");
    }

    @Override
    public final void refresh() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions
        // nothing is asked. The answer goes to the CallbackAdapter registered in onCreate.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the code used by openDefaultBrowserSettings and 137 the code used by the role
        // requests in setDefaultBrowser; 125 is handled on the same path.
        if (requestCode == 123 || requestCode == 125 || requestCode == 137) {
            // An OK from the role request that arrives within 300 ms of sending leads to
            // setDefaultBrowser(false) instead of a re-check, which opens the default-browser
            // intent or the removal dialog. For example, a request sent at t and answered at t+120
            // ms takes this branch, while an answer at t+900 ms re-reads the default below.
            if (requestCode == 137 && resultCode == Activity.RESULT_OK && !(System.currentTimeMillis() - roleRequestTime > 300L)) {
                setDefaultBrowser(false);
            } else {
                boolean isDefaultBrowser = IntentHelper.isDefaultBrowser(getApplicationContext());
                // The switch can differ from the real default, for example when the user turned it
                // on but picked another browser.
                if (isDefaultBrowser != switchDefaultBrowser.isChecked()) {
                    // Clearing the flag makes onCheckedChanged swallow the setChecked call below
                    // instead of starting another request.
                    ignoreBrowserSwitch = false;
                    switchDefaultBrowser.setChecked(isDefaultBrowser);
                    // The default-browser intent is opened again only when this app was not
                    // default before and the result carries code 125.
                    if (!wasDefaultBrowser) {
                        if (requestCode == 125) {
                            openDefaultBrowserSettings(this);
                        }
                    }
                } else {
                    // The switch already matches the real state: success is confirmed when this
                    // app is now default, and the final state is reported either way.
                    if (isDefaultBrowser) {
                        ToastHelper.show(R.string.DefaultBrowserSuccess, 1, getApplicationContext());
                        prefs.edit().putBoolean("reset_default_browser_may_show", true).apply();
                    }
                    AppMetrica.reportEvent("Settings", Collections.singletonMap("DefaultBrowser", (Object) (isDefaultBrowser ? "on" : "off")));
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Result code 1 (the value of RESULT_FIRST_USER) goes to the caller on every back press,
        // including the close and tutorial buttons, which route through here.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public final void onCheckedChanged(CompoundButton switcher, boolean enable) {
        // Each case stores one preference and, where other screens must react at once, posts the
        // matching EventBus event. A setChecked call made in code also lands here unless the
        // listener is detached first.
        switch (switcher.getId()) {
            case R.id.switcherFullScreenByGesture:
                prefs.edit().putBoolean("pref_full_screen_by_gesture", enable).commit();
                EventBus.getDefault().post(new FullScreenEvent(enable));
                break;
            case R.id.switcherLimitAds:
                setLimitAds(getApplicationContext(), "settings", enable);
                break;
            case R.id.switcherPullToRefresh:
                prefsEditor.putBoolean("pref_pull_to_refresh", enable).commit();
                EventBus.getDefault().post(new PullToRefreshEvent());
                break;
            case R.id.switcherImages:
                prefsEditor.putBoolean("pref_browser_show_image", enable).commit();
                EventBus.getDefault().post(new ImageSettingsEvent());
                break;
            case R.id.switcherGeolocationUse:
                // Turning off clears the stored location on the dispatcher's fallback target and
                // posts a disabled event. Turning on only starts the permission request, and
                // onResume turns the switch back off if access was not granted.
                if (!enable) {
                    ((LocationSource) HelperDispatcher.getFallbackInstance(getApplicationContext()).target).clearLocation();
                    EventBus.getDefault().post(new GeolocationEvent(false));
                } else {
                    locationPermissionShown = true;
                    requestLocationPermission();
                }
                // The preference follows the switch in both cases, even before the permission
                // outcome is known.
                prefsEditor.putBoolean("pref_nav_allow", enable).commit();
                break;
            case R.id.switcherHideKeyboard:
                prefsEditor.putBoolean("pref_show_keyboard", enable).commit();
                break;
            case R.id.switcherDefaultBrowser:
                // Any user change, on or off, calls setDefaultBrowser(true), which then chooses
                // between a role request and the removal dialog. A change made by onActivityResult
                // only resets the flag.
                if (ignoreBrowserSwitch)
                    setDefaultBrowser(true);
                else
                    ignoreBrowserSwitch = true;
                break;
            case R.id.switcherBookmarkNotification:
                // Enabling with permission stores the flag and shows the bookmark notification. It
                // also shows the search notification if that preference (default true) is still
                // on.
                if (enable) {
                    if (AppUtils.canPostNotifications(getApplicationContext())) {
                        prefs.edit().putBoolean("pref_show_notification_bookmark", true).apply();
                        AppHelper.getInstance(getApplicationContext()).showBookmarkNotification();
                        if (prefs.getBoolean("pref_show_notification_search", true )) {
                            SearchNotificationHelper.getInstance(getApplicationContext()).showSearchNotification();
                        }
                    } else {
                        // Without permission the switch is set back to off with its listener
                        // detached, so the revert does not re-enter this handler and the
                        // preference is not written.
                        lastSearchNotifChecked = false;
                        switchBookmarkNotification.setOnCheckedChangeListener(null);
                        switchBookmarkNotification.setChecked(false);
                        switchBookmarkNotification.setOnCheckedChangeListener(this);
                        requestNotificationPermission();
                    }
                } else {
                    // Disabling writes the flag and cancels notification 516 through the system
                    // notification service.
                    prefs.edit().putBoolean("pref_show_notification_bookmark", enable).commit();
                    AppHelper bookmarkHelper = AppHelper.getInstance(getApplicationContext());
                    NotificationManager notificationManager = (NotificationManager) bookmarkHelper.context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(516);
                }
                break;
            case R.id.switcherSearchNotification:
                // Mirrors the bookmark case: when allowed it shows both notifications, otherwise
                // it marks the search switch as the one that needed permission.
                if (enable) {
                    if (AppUtils.canPostNotifications(getApplicationContext())) {
                        prefs.edit().putBoolean("pref_show_notification_search", true).apply();
                        if (prefs.getBoolean("pref_show_notification_bookmark", true)) {
                            AppHelper.getInstance(getApplicationContext()).showBookmarkNotification();
                        }
                        SearchNotificationHelper.getInstance(getApplicationContext()).showSearchNotification();
                    } else {
                        lastSearchNotifChecked = true;
                        switchSearchNotification.setOnCheckedChangeListener(null);
                        switchSearchNotification.setChecked(false);
                        switchSearchNotification.setOnCheckedChangeListener(this);
                        requestNotificationPermission();
                    }
                } else {
                    // Disabling cancels notification 418 first and then stores the flag.
                    NotificationManager notificationManager = (NotificationManager) SearchNotificationHelper.getInstance(getApplicationContext()).context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(418);
                    prefs.edit().putBoolean("pref_show_notification_search", enable).commit();
                }
                break;
            case R.id.switcherClearVisHistoryExit:
                prefs.edit().putBoolean("pref_clear_history_after_exit", enable).commit();
                AppMetrica.reportEvent("Settings", Collections.singletonMap("AutoCloseTabs", (Object) (enable ? "on" : "off")));
                break;
            case R.id.switcherRotateMainScreen:
                prefs.edit().putBoolean("pref_rotate_main_screen", enable).commit();
                EventBus.getDefault().post(new OrientationEvent());
                break;
            case R.id.switcherAutoRotateVideo:
                prefs.edit().putBoolean("pref_auto_rotate_video_full", enable).commit();
                EventBus.getDefault().post(new RotationEvent(enable));
                break;
            case R.id.switcherClearWhileExit:
                AppMetrica.reportEvent("Settings", Collections.singletonMap("AutoClearHistory", (Object) (enable ? "on" : "off")));
                prefs.edit().putBoolean("pref_clear_while_exit", enable).commit();
                break;
            case R.id.switcherSSlError:
                prefs.edit().putBoolean("pref_show_ssl_error", enable).commit();
                break;
            case R.id.switcherSmartButton:
                prefs.edit().putBoolean("pref_show_smart_button", enable).commit();
                EventBus.getDefault().post(new SmartButtonEvent(enable));
                ActivityAnalitics.reportSmartButton(enable);
                break;
            case R.id.switcherLeftSwipeCloseTab:
                prefs.edit().putBoolean("swipe_close_tab", enable).apply();
                break;
            case R.id.switcherMainVoiceSearch:
                EventBus.getDefault().post(new VoiceSearchEvent(enable));
                prefs.edit().putBoolean("voice_search_on_main", enable).apply();
                break;
            case R.id.switcherFastScroll:
                prefs.edit().putBoolean("fast_scroll", enable).apply();
                break;
            case R.id.switcherGamification:
                prefs.edit().putBoolean("gamefication", enable).apply();
                EventBus.getDefault().post(new SmartCoinEvent(enable));
                break;
            case R.id.switcherForceScale:
                prefs.edit().putBoolean("force_enable_zoom", enable).apply();
                EventBus.getDefault().post(new ZoomModeEvent(enable));
                // The forced-zoom state is also sent as a numeric user-profile attribute: 1 for
                // on, 0 for off.
                AppMetrica.reportUserProfile(
                        UserProfile.newBuilder()
                                .apply(Attribute.customNumber("ForcedScale").withValue(enable ? 1 : 0))
                                .build()
                );
                break;
            default:
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        // Dispatches by view id; any other id does nothing.
        final int id = v.getId();
        if (id == R.id.btnClose) {
            onBackPressed();
        } else if (id == R.id.layoutFavSites) {
            // Both bookmark entries open the same screen, with the extra choosing fragment 1 for
            // sites or 2 for pages. Only the sites path tags the source as settings.
            Intent intent = new Intent(this, ActivityBookmarks.class);
            intent.putExtra("choose_bookmark_fragment", 1);
            intent.putExtra("extra_edit_bookmark_from_main", false);
            intent.putExtra("from_form", "settings");
            startActivity(intent);
        } else if (id == R.id.layoutFavPages) {
            Intent intent = new Intent(this, ActivityBookmarks.class);
            intent.putExtra("choose_bookmark_fragment", 2);
            intent.putExtra("extra_edit_bookmark_from_main", false);
            startActivity(intent);
        } else if (id == R.id.btnResetBookmark) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.SVSRDefaultBookmarksConfirmationTitle).setCancelable(true);
            builder.setPositiveButton(R.string.SVSRDefaultBookmarksConfirmationButton, new DialogClickListener(this, 0));
            builder.setNegativeButton(R.string.Cancel, new DialogActionClickListener(this, 0));
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Any exception from show is only printed, so the settings screen stays open.
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (id == R.id.btnResetHistory) {
            ClearAppDataDialogFragment dialog = new ClearAppDataDialogFragment();
            dialog.show(getSupportFragmentManager(), "DialogFragmentClearAppData");
        }
        else if (id == R.id.btnWriteToDeveloper) {
            IntentHelper.sendEmail(this, "support@vendor.example", AppUtils.buildFeedbackEmailSubject(getApplicationContext()), "");
        }
        else if (id == R.id.btnRateApp) {
            RateAppDialogFragment dialog = new RateAppDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("arg_with_neutral_btn", false);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "rateAppDialogFragment");
        } else if (id == R.id.btnTutorial) {
            int tutorialMode = BrowserPageFragment.DEFAULT_MODE;
            // Each of the three tutorial flags is committed, then the screen closes through
            // onBackPressed with result 1.
            prefsEditor.putBoolean("with_tutorial_browser", true).commit();
            prefsEditor.putBoolean("with_tutorial_result", true).commit();
            prefsEditor.putBoolean("with_tutorial_main", true).commit();
            onBackPressed();
        }
        else if (id == R.id.btnShareApp) {
            IntentHelper.shareReadingItem(this, new ReadingItem(getString(R.string.app_name), getString(R.string.SVShareAppLinkText), ""));
        } else if (id == R.id.layoutNewsFeed) {
            startActivity(new Intent(this, ActivitySettingsNewsFeed.class));
        }else if (id == R.id.layoutDownloadsSpace) {
            startActivity(new Intent(this, ActivitySettingsDownload.class));
        } else if (id == R.id.btnImportBookmark) {
            openFilePicker();
        }
        else if (id == R.id.btnExportBookmark) {
            // Request code 9 brings the permission answer to onRequestPermissionsResult, which
            // runs the export when access is granted.
            requestStoragePermission(9, new BackgroundTaskRunnable(this, 3 ));
        } else if (id == R.id.layoutExtensions) {
            ActivityExtensions.start(this, "settings");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Restores the two permission flags written by onSaveInstanceState.
        if (savedInstanceState != null) {
            locationPermissionShown = savedInstanceState.getBoolean("location_permission_show", false);
            lastSearchNotifChecked = savedInstanceState.getBoolean("last_notif_search", false);
        }

        // -1 means there is no element to reveal. Otherwise the view with that id, if this layout
        // has one, is handed to a runnable posted to the scroll view, so it runs later on the UI
        // thread.
        int scrollToElementId = getIntent().getIntExtra("scroll_to_element_id", -1);

        scrollView = findViewById(R.id.svSettings);
        if (scrollToElementId != -1) {
            View viewById = findViewById(scrollToElementId);
            if(viewById != null) {
                scrollView.post(new TaskRunnable(10, this, viewById));
            }
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.layoutFavSites).setOnClickListener(this);
        findViewById(R.id.layoutFavPages).setOnClickListener(this);
        findViewById(R.id.btnResetBookmark).setOnClickListener(this);
        findViewById(R.id.btnResetHistory).setOnClickListener(this);
        findViewById(R.id.btnShareApp).setOnClickListener(this);
        findViewById(R.id.layoutDownloadsSpace).setOnClickListener(this);
        findViewById(R.id.layoutExtensions).setOnClickListener(this);
         findViewById(R.id.layoutNewsFeed).setOnClickListener(this);

        layoutTitle = findViewById(R.id.layoutTitle);
        switchGeolocation = findViewById(R.id.switcherGeolocationUse);
        // The switch shows on only if the preference is set and fine location is actually granted;
        // a stored true without the permission shows off.
        boolean checked = prefs.getBoolean("pref_nav_allow", false)
                && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Each switch gets its saved value before its listener is attached, so setting the initial
        // state does not fire onCheckedChanged and rewrite preferences.
        switchGeolocation.setChecked(checked);
        switchGeolocation.setOnCheckedChangeListener(this);
        SwitchMaterial switchMaterial = findViewById(R.id.switcherImages);
        switchMaterial.setChecked(prefs.getBoolean("pref_browser_show_image", false));
        switchMaterial.setOnCheckedChangeListener(this);
        switchMaterial = findViewById(R.id.switcherPullToRefresh);
        switchMaterial.setChecked(prefs.getBoolean("pref_pull_to_refresh",false));
        switchMaterial.setOnCheckedChangeListener(this);
        switchBookmarkNotification = findViewById(R.id.switcherBookmarkNotification);
        // Both notification defaults are true, matching the defaults read in onCheckedChanged.
        switchBookmarkNotification.setChecked(prefs.getBoolean("pref_show_notification_bookmark", true));
        switchBookmarkNotification.setOnCheckedChangeListener(this);
        switchSearchNotification = findViewById(R.id.switcherSearchNotification);
        switchSearchNotification.setChecked(prefs.getBoolean("pref_show_notification_search", true));
        switchSearchNotification.setOnCheckedChangeListener(this);
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();

        // Registered during onCreate, before the activity starts, as the activity result API
        // requires; refresh() launches it.
        permissionLauncher = registerForActivityResult(permissionContract, new CallbackAdapter(this,10));

        switchDefaultBrowser = findViewById(R.id.switcherDefaultBrowser);
        // Reflects the real system default, not a stored preference.
        switchDefaultBrowser.setChecked(IntentHelper.isDefaultBrowser(getApplicationContext()));
        switchDefaultBrowser.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherHideKeyboard);
        switchMaterial.setChecked(prefs.getBoolean("pref_show_keyboard", false));
        switchMaterial.setOnCheckedChangeListener(this);
        switchMaterial = findViewById(R.id.switcherLimitAds);
        switchMaterial.setChecked(prefs.getBoolean("pref_limit_ads", false));
        switchMaterial.setOnCheckedChangeListener(this);
        switchMaterial = findViewById(R.id.switcherFullScreenByGesture);
        switchMaterial.setChecked(prefs.getBoolean("pref_full_screen_by_gesture", false));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherClearVisHistoryExit);
        switchMaterial.setChecked(prefs.getBoolean("pref_clear_history_after_exit", false));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherClearWhileExit);
        switchMaterial.setChecked(prefs.getBoolean("pref_clear_while_exit", false));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherRotateMainScreen);
        switchMaterial.setChecked(prefs.getBoolean("pref_rotate_main_screen", false));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherAutoRotateVideo);
        switchMaterial.setChecked(prefs.getBoolean("pref_auto_rotate_video_full", true));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherSSlError);
        switchMaterial.setChecked(prefs.getBoolean("pref_show_ssl_error", false));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherSmartButton);
        switchMaterial.setChecked(prefs.getBoolean("pref_show_smart_button", true));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherLeftSwipeCloseTab);
        switchMaterial.setChecked(prefs.getBoolean("swipe_close_tab", false));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherFastScroll);
        switchMaterial.setChecked(prefs.getBoolean("fast_scroll", true));
        switchMaterial.setOnCheckedChangeListener(this);

        switchMaterial = findViewById(R.id.switcherGamification);
        switchMaterial.setChecked(prefs.getBoolean("gamefication", true));
        switchMaterial.setOnCheckedChangeListener(this);


        switchMaterial = findViewById(R.id.switcherForceScale);
        switchMaterial.setChecked(prefs.getBoolean("force_enable_zoom", false));
        switchMaterial.setOnCheckedChangeListener(this);


        // The voice-search row and its description appear only when voice search is available;
        // otherwise that switch is never bound.
        if (IntentHelper.isVoiceSearchAvailable(getApplicationContext())) {
            findViewById(R.id.layoutVoiceSearch).setVisibility(View.VISIBLE);
            switchMaterial = findViewById(R.id.switcherMainVoiceSearch);
            switchMaterial.setChecked(prefs.getBoolean("voice_search_on_main", true));
            switchMaterial.setOnCheckedChangeListener(this);
            findViewById(R.id.tvDescVoiceSearch).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btnWriteToDeveloper).setOnClickListener(this);
        findViewById(R.id.btnRateApp).setOnClickListener(this);
        Intent intent = getIntent();

        // The tutorial button is shown and wired only when the caller asks for it.
        if (intent.getBooleanExtra("extra_show_tutorials", false)) {
            View btnTutorial = findViewById(R.id.btnTutorial);
            btnTutorial.setOnClickListener(this);
            btnTutorial.setVisibility(View.VISIBLE);
        }


         TextView textView2 =  findViewById(R.id.tvDownloadSettingsDesc);
         // The description depends on whether any download mode other than None is set.
         DownloadMode downloadMode = ActivitySettingsDownload.getDownloadMode();
         if (downloadMode != DownloadMode.None)
             textView2.setText(R.string.SVDownloadSettingDesc);
         else
             textView2.setText(R.string.SVDownloadSettingDescNoDir);

        String dateTest = getString(R.string.app_version_data);
        // The resource string stays as the date if formatting the fixed timestamp throws.
        String appReleaseDate = dateTest;
        try {
            appReleaseDate = DateFormat.getDateInstance( DateFormat.SHORT).format(1760894559971L);
        } catch (Exception ignore){
        }

        TextView tvCopyRight = findViewById(R.id.tvCopyRight);

        String htmlText = getString(R.string.SVAppVersionInfoFormat,
                getString(R.string.app_name), AppUtils.getAppVersion(getApplicationContext()),
                210,
                appReleaseDate);

        tvCopyRight.setText(new StringBuilder().append(htmlText).append(getString(R.string.SVCopyright)).toString());
        tvCopyRight.setOnClickListener(new SettingsClickListener(this, 0));

        // The title colour follows the current theme; onEvent repeats these colour steps when a
        // ListRefreshEvent arrives.
        overridePendingTransition(R.anim.activity_slide_down_up, R.anim.activity_stand);
        layoutTitle.setBackgroundColor(theme.getBackgroundColor());

        updateStatusBarColor(0, false);

        final String privacyPolicyTitle = getString(R.string.SVLicenseEULA);
        final String privacyPolicyLinkText = getString(R.string.SVLicensePrivacy);
        // Two substrings of the description become links through createLinkedText, and
        // LinkMovementMethod is needed for taps on them to work.
        String textString = getString(R.string.SVLicenseDesc, privacyPolicyTitle, privacyPolicyLinkText);
        TextView privacyPolicyTextView = findViewById(R.id.tvPrivacy);
        privacyPolicyTextView.setText(ActivityReceiveBrowserLink.createLinkedText(this, privacyPolicyTitle, privacyPolicyLinkText, textString, R.color.dim_grey, 2));
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btnImportBookmark).setOnClickListener(this);
        findViewById(R.id.btnExportBookmark).setOnClickListener(this);
        findViewById(R.id.layoutDesign).setOnClickListener(new SettingsClickListener(this, 1) );

        ExtensionManager extensionsManager = ExtensionManager.getInstance(getApplicationContext());
        // Extensions load only when the manager reports a check is due, through a view model
        // scoped to this activity.
        if (extensionsManager.isCheckDue()) {
            ViewModelProvider provider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));
            ExtensionsViewModel extensionsViewModel = provider.get(ExtensionsViewModel.class);
            extensionsViewModel.loadExtensions(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        // Reapplies the title and status bar colours on the main thread after a list refresh
        // event.
        layoutTitle.setBackgroundColor(theme.getBackgroundColor());
        updateStatusBarColor(0, false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the export request (code 9) is handled, and an empty result array from a cancelled
        // request is ignored.
        if (requestCode == 9 && grantResults.length > 0) {
            int result = grantResults[ZERO_CONSTANT];
            if (result == PackageManager.PERMISSION_GRANTED) {

                exportBookmarksToHtml();
            } else if ((permissions.length > ZERO_CONSTANT)
                    && (result == PackageManager.PERMISSION_DENIED)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    && (!shouldShowRequestPermissionRationale(permissions[ZERO_CONSTANT]))) {
                // A denial with no rationale to show, as after the user chose not to be asked
                // again, gets an error toast; a plain denial stays silent.
                ToastHelper.show(R.string.PermissionStorageFileError, 1, getApplicationContext());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs once after the geolocation switch asked for location. If fine location is still
        // denied, turning the switch off calls onCheckedChanged with false, which clears the
        // location, posts the disabled event and stores false.
        if (locationPermissionShown) {
            int permissionCheckResult;
            permissionCheckResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                switchGeolocation.setChecked(false);
            }
            locationPermissionShown = false;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putBoolean("location_permission_show", locationPermissionShown);
        outState.putBoolean("last_notif_search", lastSearchNotifChecked);
    }

    public final void exportBookmarksToHtml() {
        ReadingListManager readingListManager = ReadingListManager.getInstance(getApplicationContext());
        // Reads the manager's live item list; a null list also counts as empty, since isEmpty
        // starts true.
        List<ReadingItem> bookmarks = readingListManager.items;
        boolean isEmpty = true;
        if (bookmarks != null) {
            // a list holding only the test entry counts as empty
            if ((bookmarks.size() == 0)
                    || ((bookmarks.size() == 1)
                    && ("https://app.example/testReadingList".equals(bookmarks.get(0).getUrl())))) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        }
        // An empty list, or one holding only the test URL, shows the nothing-to-export toast. A
        // list with two items starts a new thread running task 11 with it, which keeps the work
        // off the UI thread.
        if (isEmpty) {
            ToastHelper.show(R.string.SVExportToHtmlNotFind, 1, getApplicationContext());
        } else {
            Thread t = new Thread(new TaskRunnable(11, this, bookmarks));
            t.start();
        }
    }

    /**
     * Shows the activation dialog and returns its result only when the permission is missing and
     * no rationale is due. In every other case, including when permission is already granted, it
     * shows a toast and returns false.
     */
    public final boolean requestNotificationPermission() {
        boolean checkResult = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        if (!checkResult && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
            return ActivateNotificationDialog.showActivateNotificationDialog(this, true);
        } else {
            ToastHelper.show(R.string.NotificationActivateError, 1, getApplicationContext());
            return false;
        }
    }

    public final void setDefaultBrowser(boolean enable) {
        // Resolves which app currently handles browser links.
        ResolveInfo resolveInfo = IntentHelper.resolveDefaultBrowser(getApplicationContext());
        // A null result or the "android" package means no single default app is resolved. Then
        // enabling on Android Q or later requests the browser role with code 137, and any other
        // call opens the default-browser intent.
        if (resolveInfo == null || resolveInfo.activityInfo.packageName.equals("android")) {
            if (enable && IntentHelper.isAndroidQOrLater()) {
                // The send time is stored before starting so onActivityResult can measure how fast
                // the answer came.
                roleRequestTime = System.currentTimeMillis();
                if (IntentHelper.isAndroidQOrLater()) {
                    RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
                    startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER), 137);
                }
            } else {
                openDefaultBrowserSettings(this);
            }
        } else {
            // Any IllegalStateException here, such as a fragment dialog throws when shown after
            // state is saved, is swallowed, and nothing appears.
            try {
                // Saved for onActivityResult, which uses it to decide whether to reopen the
                // default-browser intent.
                wasDefaultBrowser = IntentHelper.isDefaultBrowser(getApplicationContext());
                // Another app is default. Enabling on Q or later requests the role; when this app
                // is already default, when enable is false, or below Q, the removal dialog names
                // the current default package.
                if (enable && !wasDefaultBrowser && IntentHelper.isAndroidQOrLater()) {
                    roleRequestTime = System.currentTimeMillis();
                    if (IntentHelper.isAndroidQOrLater()) {
                        RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
                        startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER), 137);
                    }
                } else {
                    showRemoveDefaultBrowserDialog(this, resolveInfo);
                }
            } catch (IllegalStateException ignore) {
            }
        }
    }
}
