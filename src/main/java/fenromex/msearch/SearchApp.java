/*
 * Sets up the application process. onCreate skips all setup in the analytics processes, calls
 * initServices when the licence need not be shown, clears old data, installs CrashHandler and
 * registers SearchApp$1 for foreground and background changes. initServices runs at most once per
 * process and starts analytics, reads the install referrer, migrates notification settings and
 * reports settings. checkNightMode turns night mode off on the morning after it started.
 * inBackground and time_go_background are shared with SearchApp$1, which sets them.
 */
package fenromex.msearch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.security.ProviderInstaller;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.push.AppMetricaPush;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.network.WebViewInitializer;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppParamsUpdateTask;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.NotificationHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.VisualHistory;

import app.history.SearchRepository;

public class SearchApp extends MultiDexApplication {
    public static final int NO_VALUE = 0;

    public Context appContext;

    public SharedPreferences prefs;

    public final void checkNightMode(boolean force) {
        // Runs only while the app is in the background or when forced; initServices forces it once
        // at start.
        if (inBackground || force) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            long lastTime = prefs.getLong("last_time_start_night_mode", 0);
            boolean isNightModeOn = prefs.getBoolean("night_mode_on", false);

            // Acts only when night mode is on, its start time is stored and more than 42 minutes
            // (2,520,000 ms) have passed.
            if (isNightModeOn && lastTime > 0 && Math.abs(System.currentTimeMillis() - lastTime) > 1000 * 60 * 42) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastTime);
                // The switch-off time is 7:00 on the morning after the start: a start at 22:30
                // gives 7:00 the next day, and a start at 02:00 gives 7:00 the same day.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= 20) {
                    calendar.add(Calendar.DATE, 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 7);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                try {
                    // Once that 7:00 has passed, night mode is turned off and reported; any
                    // exception here is ignored.
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        StyleManager s = StyleManager.getInstance(appContext);

                        s.setNightMode(getApplicationContext(), false, true);
                        ActivityAnalitics.reportNightmodeAutoOff();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public int startCount = 0;
    public boolean inBackground = false;
    public boolean metricaStarted = false;
    public boolean nightChecked = false;
    public String newsFeedName = "homefeed";

    public final boolean isReturnFromBackground() {
        long timeMillis = prefs.getLong("time_go_background", 0);
        // The stored time is reset to 0 at once, so each trip to the background yields at most one
        // return.
        prefs.edit().putLong("time_go_background", 0).apply();

        // True only when a time was stored and more than 5 ms have passed since it.
        return timeMillis > 0 && Math.abs(System.currentTimeMillis() - timeMillis) > 5;
    }

    public final void initServices() {
        // metricaStarted limits this setup to one run per process.
        if (!metricaStarted) {
            metricaStarted = true;

            AppMetricaConfig.Builder builder = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY");
            // Location tracking is enabled only when fine location permission is granted
            // (checkSelfPermission returns 0).
            if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
                builder = builder.withLocationTracking(true)
                        .withLocationTracking(true);
            }
            AppMetrica.activate(appContext, builder.build());
            AppMetrica.enableActivityAutoTracking(this);
            AppMetricaPush.activate(appContext);
            // the channel of AppMetrica's news pushes, with its own sound
            NotificationHelper.createNotificationChannel(appContext, "id_appmetrica_news", getString(R.string.LocalPushChannelName));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            // The referrer is read only while pref_referrer_write is true, its default;
            // AppSettings gets the connection callback, and errors are printed without stopping
            // setup.
            if (prefs.getBoolean("pref_referrer_write", true)) {
                try {
                    InstallReferrerClient mInstallReferrerClient = InstallReferrerClient.newBuilder(this).build();
                    mInstallReferrerClient.startConnection(new AppSettings(getApplicationContext(), mInstallReferrerClient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppUtils.saveInstallVersionCode(appContext);

            // With a saved install version code of 65 or more, both notification settings are
            // switched off once, guarded by update_notification_status. Otherwise, on API 26 or
            // later, each setting is set to false only if not yet present.
            boolean  tryMove = AppUtils.getInstallVersionCode(appContext) >= 65;

            if (tryMove) {
                if (prefs.getBoolean("update_notification_status", true)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("update_notification_status", false);
                    editor.putBoolean("pref_show_notification_bookmark", false);
                    editor.putBoolean("pref_show_notification_search", false);
                    editor.apply();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!prefs.contains("pref_show_notification_bookmark")) {
                    prefs.edit().putBoolean("pref_show_notification_bookmark", false).commit();
                }
                if (!prefs.contains("pref_show_notification_search")) {
                    prefs.edit().putBoolean("pref_show_notification_search", false).commit();
                }
            }

            // Forced here so an expired night mode is switched off at start, although the app is
            // in the foreground.
            checkNightMode(true);

            AppSettings settings = AppSettings.getInstance(appContext);
            settings.applyAppTheme(getApplicationContext());

            // The quota flag is reported once and then cleared.
            if (settings.isBackupLimited()) {
                ActivityAnalitics.reportQuotaExceeded();
                settings.setBackupLimit(false);
            }

            // After a restore, the flag is cleared, the launch counters and default-browser dialog
            // time are reset, and pref_nav_allow is removed.
            if (settings.isBackupRestore()) {
                ActivityAnalitics.reportBackupRestore();

                settings.setBackupRestore(false);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("count_start_app_general", 0);
                editor.putInt("pref_app_open_count", 0);
                editor.putLong("next_time_show_dialog_def_browser", 0);

                if (prefs.contains("pref_nav_allow")) {
                    editor.remove("pref_nav_allow");
                }
                editor.apply();
            }

            ActivityAnalitics.reportAdBlock(prefs.getBoolean("pref_limit_ads", false));

            ActivityAnalitics.reportZen(prefs.getBoolean("pref_show_zen", true));

            ActivityAnalitics.reportPlayServices(appContext);

            ActivityAnalitics.reportSmartButton(prefs.getBoolean("pref_show_smart_button", true));

            ActivityAnalitics.reportAppVersion();

            ActivityAnalitics.reportTabsMode(appContext);

            AppParamsManager params = AppParamsManager.getInstance(appContext);
            boolean enable = params.isSmartReminderEnabled();
            ActivityAnalitics.reportBookmarksNotify(enable);

            ActivityAnalitics.reportSessions();

            WebViewInitializer.init(appContext);

            String deviceId = AppUtils.getDeviceIdOrUndefined(appContext);
            FirebaseCrashlytics.getInstance().setUserId(deviceId);

            // The device id hash arrives later in StartupParamsReceiver, which stores it in these
            // preferences.
            AppMetrica.requestStartupParams(this, new StartupParamsReceiver(prefs), Arrays.asList("appmetrica_device_id_hash"));
        }
    }

    /**
     * Fetches the server params again in the background when they are stale: on each return to
     * the front, and once the licence is accepted.
     */
    public final void updateAppParams() {
        // Runs the update on a new thread, so the resume callback that calls it does not wait for
        // it.
        new Thread(new AppParamsUpdateTask(AppParamsManager.getInstance(appContext),
                AppParamsManager.UPDATE_INTERVAL, appContext)).start();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Finds this process's name by matching its pid in the running process list; with no
        // match, the name stays empty and setup continues.
        Context context = appContext;
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List runningAppProcesses = manager.getRunningAppProcesses();
        for (Object n : runningAppProcesses) {
            ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) n;
            if (process.pid == pid) {
                processName = process.processName;
            }
        }

        // Processes named with the :Metrica or :AppMetrica suffix, for both release and debug
        // package names, skip all further setup.
        boolean isMetricaProcess = processName.equals("fenromex.msearch:Metrica")
                || processName.equals("fenromex.msearch.debug:Metrica")
                || processName.equals("fenromex.msearch.debug:AppMetrica")
                || processName.equals("fenromex.msearch:AppMetrica");
        if (isMetricaProcess) {
            return;
        }

        if (!ActivityReceiveBrowserLink.shouldShowLicense(appContext)) {
            initServices();
        }

        NewMainActivity.clearApplicationData(appContext, true);
        VisualHistory.clearOldHistory(appContext);
        SearchRepository.getInstance(appContext).clearOldBookmarks(appContext);

        // Built here, CrashHandler captures the default handler present now and passes each crash
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));

        // Track the app going to background and returning to foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SearchApp$1(this));

        StatsCounter.getInstance(getApplicationContext()).countSession();

        // The security provider update runs only below API 23; a failure is printed and start-up
        // goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String feedName = prefs.getString("news_feed_name", "");

        // A stored feed name of pulse is rewritten to mail.
        if ("pulse".equals(feedName)) {
            feedName = "mail";
            prefs.edit().putString("news_feed_name", feedName).apply();
        }

        // Replaces the field's initial homefeed with the stored name, or an empty string when none
        // is stored.
        newsFeedName = prefs.getString("news_feed_name", "");
    }
}
