/*
 * Static helpers shared across the app: unit and colour conversions, screen sizes, device and
 * locale facts, and small readers of values kept in shared preferences. The screen-size helpers
 * switch between the old display metrics and the window metrics API at Android 11. The device id
 * and the install version code are cached in preference stores reached through StatsCounter and
 * AppSettings, so later calls reuse the first value found. Several methods are thin aliases that
 * delegate to another method here, so changing the target changes every alias too.
 */
package fenromex.msearch.util.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import app.dispatch.TaskRunnable;

import androidx.core.content.ContextCompat;

import fenromex.msearch.R;

public abstract class AppUtils {
    /** Whether Google Play is installed, looked up once by the widgets page. */
    public static Boolean googlePlayAvailable;

    /**
     * Returns "" for null or empty input and upper-cases only the first character, leaving the
     * rest as given; "pixel 7" becomes "Pixel 7", and a string that already starts upper-case is
     * returned as is.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Converts with the display density and truncates toward zero: 10 dp at density 2.75 gives
     * 27.5, returned as 27.
     */
    public static int dpToPx(float dp, Context context) {
        return ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static float pxToDp(float px, Context context) {
        // Divides by densityDpi / 160, the density scale: at 480 dpi the scale is 3, so 1080 px
        // gives 360 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Looks in three places in order: the StatsCounter preferences, then the AppSettings backup
     * preferences (copied into the first store when found), then the system ANDROID_ID. The last
     * step's outcome is stored even when it is the "undefined" marker, so the system setting is
     * read at most once while that store keeps a value.
     */
    public static String getDeviceId(Context context) {
        StatsCounter statsCounter = StatsCounter.getInstance(context);
        SharedPreferences prefs = statsCounter.prefs;
        String device_id = prefs.getString("android_device_id", "");
        if (StringUtils.isEmpty(device_id)) {
            AppSettings appSettings = AppSettings.getInstance(context);
            device_id = ((SharedPreferences)appSettings.backupInfo).getString("android_device_id", "");
            if(!StringUtils.isEmpty(device_id)) {
                prefs.edit().putString("android_device_id", device_id).apply();
            }
        }
        // Reached only when neither store had a value; "undefined" stays if the lookup throws or
        // returns nothing.
        if (StringUtils.isEmpty(device_id)) {
            device_id = "undefined";
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                device_id = StringUtils.isEmpty(androidId) ? "undefined" : androidId;
            } catch (Exception ignore) {
            }
            prefs.edit().putString("android_device_id", device_id).apply();
        }
        // The stored marker becomes "" for callers, so an empty result means no id could be found.
        if (device_id.equals("undefined"))
            return "";
        else
            return device_id;
    }

    public static String getDeviceIdOrUndefined(Context context) {
        String result = getDeviceId(context);
        // Turns the empty result back into the literal "undefined", for callers such as the
        // feedback subject that need non-empty text.
        return StringUtils.isEmpty(result) ? "undefined" : result;
    }

    public static String getLocale(Context context) {
        String localeLanguage;
        try {
            // From Android 7 the first entry of the locale list is joined as language_country,
            // e.g. "en_US"; older versions use Locale.toString, which has the same form but may
            // carry a variant or lack the country.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale locale = context.getResources().getConfiguration().getLocales().get(0);
                localeLanguage = locale.getLanguage() + "_" + locale.getCountry();
            } else {
                localeLanguage = context.getResources().getConfiguration().locale.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to "en_US" when the configuration cannot be read.
            localeLanguage = "en_US";
        }
        return localeLanguage;
    }

    public static String getLocaleWithOverride(Context context) {
        String locale = getLocale(context);
        try {
            AppParamsManager appParamsManager = AppParamsManager.instance;
            // When the user_from_india preference is set, "en_IN" replaces the device locale
            // whatever it is.
            boolean user_from_india = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("user_from_india", false);
            if (user_from_india) {
                locale = "en_IN";
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return locale;
    }

    /** The device's local date and time, e.g. "2024-05-01 18:30:00", sent with server requests. */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getAppVersion(Context context) {
        // "3.3" is the result both when the package lookup fails and when versionName is null or
        // empty.
        String versionName = "3.3";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return StringUtils.isEmpty(versionName) ? "3.3" : versionName;
    }

    public static String getCurrentHourMinute() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Date time = calendar.getTime();
            // Uses the default locale with hour and minute joined by an underscore, so 09:05 gives
            // "09_05"; "0" is returned if anything throws.
            return new SimpleDateFormat("HH_mm").format(time);
        } catch (Exception e) {
            return "0";
        }
    }

    public static void setAutoRotateOrientation(Activity activity) {
        boolean autoRotateOn = true;
        try {
            PackageManager pm = activity.getPackageManager();
            // Full sensor rotation is requested only when the device has an accelerometer and the
            // system auto-rotate setting is 1; otherwise the screen turns only between the two
            // portrait directions. If reading the setting throws, autoRotateOn stays true.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                    || Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
                autoRotateOn = false;
            }
        } catch (Exception ignored) {
        }

        activity.setRequestedOrientation(autoRotateOn ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void tintFavicon(ImageView imageView, int color) {
        Drawable buttonR = ContextCompat.getDrawable(imageView.getContext(), R.drawable.offline_favicon);
        if(buttonR != null) {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // views that load the same resource.
            buttonR = buttonR.mutate();
            buttonR.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(buttonR);
        }
    }

    public static boolean isCisLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // The device language code is looked up by a substring search in this single listed
        // string.
        if ("ru, az, be, ka, kk, tk, uk, uz".contains(language)) {
            return true;
        }
        return false;
    }

    public static boolean isRussian(Context context) {
        // Exact match, unlike the list check in isCisLanguage.
        return "ru".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value is scaled, so hue and saturation stay: a value of 0.8 becomes 0.6.
        // HSVToColor returns an opaque colour.
        hsv[2] = hsv[2] * 0.75f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * @return width of the screen in pixels
     */
    public static int getScreenWidth(Activity activity) {
        // Before Android 11 the display metrics width is used; from Android 11 the current window
        // bounds minus the left and right system bar insets. Insets are taken ignoring visibility,
        // so hiding the bars does not change the result: a 1080 px wide window with no side insets
        // gives 1080.
        if(isBelowAndroid11()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
        WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
        WindowInsets insets = metrics.getWindowInsets();
        Insets safeInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        return metrics.getBounds().width() - safeInsets.left - safeInsets.right;
    }

    /**
     * @return height of the screen in pixels
     */
    public static int getScreenHeight(Activity activity) {
        // Same approach as the width, minus the top and bottom system bar insets: a 2400 px window
        // with a 63 px status bar and a 42 px navigation bar gives 2295.
        if(isBelowAndroid11()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
        WindowInsets insets = metrics.getWindowInsets();
        Insets safeInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        return metrics.getBounds().height() - safeInsets.top - safeInsets.bottom;
    }

    /**
     * @return height of the display in pixels
     */
    public static int getDisplayHeight(Activity activity) {
        // Before Android 11 Display.getSize gives the app's usable area; from Android 11 the value
        // is computed exactly as in getScreenHeight.
        if(isBelowAndroid11()) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            return size.y;
        }
        WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
        WindowInsets insets = metrics.getWindowInsets();
        Insets safeInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        return metrics.getBounds().height() - safeInsets.top - safeInsets.bottom;
    }

    public static int dpToPixels(Context context, int value) {
        // Same result as dpToPx for whole-number input: value times density, truncated, so 8 at
        // density 1.5 gives 12.
        float scale = context.getResources().getDisplayMetrics().density;
        int finalValue = (int) (value * scale);
        return finalValue;
    }

    public static boolean isTablet(Activity activity) {
        // Pixel sizes go back to dp through pxToDp, and either side at 630 dp or more counts as a
        // tablet; a 1000 by 1600 px window at 320 dpi is 500 by 800 dp and counts.
        float screenHeight = pxToDp(getScreenHeight(activity), activity);
        float screenWidth = pxToDp(getScreenWidth(activity), activity);
        return screenHeight >= 630 || screenWidth >= 630;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "abc" with model "abc Z1" gives "Abc
        // Z1", with model "Z1" also "Abc Z1", but with model "ABC Z1" gives "Abc ABC Z1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String buildFeedbackEmailSubject(Context context) {
        // The format string receives, in this order, the app name, the version name, the device
        // model, the OS release and the device id or "undefined".
        return context.getString(R.string.SVFeedbackEmailSubjectFormat, context.getString(R.string.app_name),
                AppUtils.getAppVersion(context), AppUtils.getDeviceModel(), Build.VERSION.RELEASE, AppUtils.getDeviceIdOrUndefined(context));
    }

    public static String getGoogleAdsId(Context context) {
        AppSettings appSettings = AppSettings.getInstance(context);
        // An empty value means no id is stored yet: a background task is started with the context
        // and the settings, and this call still returns "". The stored marker "undefined" also
        // comes back as "".
        String googleAdsId = ((SharedPreferences)appSettings.backupInfo).getString("google_ads_id", "");
        if(StringUtils.isEmpty(googleAdsId)) {
            new Thread(new TaskRunnable(26, context, appSettings)).start();
        } else if(googleAdsId.equals("undefined")) {
            googleAdsId = "";
        }
        return googleAdsId;
    }

    public static boolean isBelowAndroid11() {
        // API level 30 is Android 11, the first level with the WindowMetrics calls used by the
        // screen-size helpers.
        return Build.VERSION.SDK_INT < 30;
    }

    public static boolean isIntervalElapsed(final long timeOfLastCheck, final long interval) {
        // Times are compared with System.currentTimeMillis, so both arguments are milliseconds.
        // The absolute value makes a clock set backwards count as elapsed: last check 10,000, now
        // 4,000 and interval 5,000 give 6,000, so true.
        return Math.abs(System.currentTimeMillis() - timeOfLastCheck) >= interval;
    }

    public static boolean hasGestureNavigation(Context context) {
        int navigationBarInteractions = 0;
        // From Android 10 the framework integer config_navBarInteractionMode is read, where 2
        // means gesture navigation; a missing resource, an exception or an older version leaves 0
        // and gives false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
                if (resourceId > 0) {
                    navigationBarInteractions = resources.getInteger(resourceId);
                }
            } catch (Exception e) {
            }
        }
        return navigationBarInteractions == 2;
    }

    public static boolean canPostNotifications(Context context) {
        // Before Android 13 there is no runtime notification permission, so the result is true
        // there.
        return
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isTimePassed(final long timeOfLastCheck, final long interval) {
        // isTimePassed, isTimeElapsed and hasElapsed all delegate unchanged to isIntervalElapsed.
        return isIntervalElapsed(timeOfLastCheck, interval);
    }

    public static boolean isTimeElapsed(final long timeOfLastCheck, final long interval) {
        return isIntervalElapsed(timeOfLastCheck, interval);
    }

    public static boolean hasElapsed(final long timeOfLastCheck, final long interval) {
        return isIntervalElapsed(timeOfLastCheck, interval);
    }

    /**
     * Version code the app had when it was first set up on this device (stored by
     * saveInstallVersionCode once the licence is accepted); 0 until then.
     */
    public static int getInstallVersionCode(Context context) {
        return ((SharedPreferences) AppSettings.getInstance(context).backupInfo).getInt("install_version_code", 0);
    }

    /** Stores the current version code as the install version, once. */
    public static void saveInstallVersionCode(Context context) {
        SharedPreferences backupInfo = (SharedPreferences) AppSettings.getInstance(context).backupInfo;
        // The contains check keeps the first stored code, so updates never overwrite it; a failed
        // package lookup stores nothing and the getter keeps returning 0.
        if (!backupInfo.contains("install_version_code")) {
            try {
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                backupInfo.edit().putInt("install_version_code", versionCode).apply();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getVersionName(Context context) {
        // Alias of getAppVersion, with its "3.3" fallback.
        return getAppVersion(context);
    }

    /** Number of app starts (count_start_app_general). */
    public static long getLaunchCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("count_start_app_general", 0L);
    }

    public static String getUid(Context context) {
        // Same as getDeviceId, so "" when no id is known.
        return getDeviceId(context);
    }

    public static String getAdvertisingId(Context context) {
        // Same as getGoogleAdsId, including the background fetch while nothing is stored.
        return getGoogleAdsId(context);
    }

    /** Language of the app's locale, e.g. "en". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** Yandex services (images, Mail and Zen feeds) are offered in CIS languages. */
    public static boolean isYandexPreferred(Context context) {
        return isCisLanguage(context);
    }

    public static boolean hasLocalFeeds(Context context) {
        // Same language test as isYandexPreferred.
        return isCisLanguage(context);
    }

    /** Country of the SIM card, else of the locale, in lower case; "" when neither is known. */
    public static String getRegion(Context context) {
        // The SIM country is tried first; a null manager or an empty code falls back to the
        // locale's country.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager != null ? manager.getSimCountryIso() : null;
        if (StringUtils.isEmpty(iso)) {
            iso = context.getResources().getConfiguration().locale.getCountry();
        }
        // Lower-cased with Locale.ROOT so the result does not depend on the device language: "US"
        // becomes "us".
        return iso == null ? "" : iso.toLowerCase(Locale.ROOT);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getDisplayWidth(Activity activity) {
        // Alias of getScreenWidth, which subtracts the side system bar insets from Android 11 on.
        return getScreenWidth(activity);
    }

    /** The build has the main-screen news feed (bool ForMainFeed). */
    public static boolean supportsMainFeed(Context context) {
        return context.getResources().getBoolean(R.bool.ForMainFeed);
    }

    /** The main screen shows the feed below the speed dial: feed builds in portrait. */
    public static boolean isFullLayout(Activity activity) {
        // Evaluated on each call, so the answer changes with rotation.
        return supportsMainFeed(activity) && !isLandscape(activity);
    }

    /** Either notification panel (bookmarks or search) is switched on. */
    public static boolean isNotificationPanelEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both preferences default to false when never set.
        return prefs.getBoolean("pref_show_notification_bookmark", false) || prefs.getBoolean("pref_show_notification_search", false);
    }

    /** A status-bar shade for a panel colour: darker for light colours, lighter for dark ones. */
    public static int getContrastColor(int color) {
        // Relative luminance above 0.5 goes through darkenColor (HSV value times 0.75); darker
        // colours are blended a quarter of the way toward white, so black becomes a dark grey.
        return ColorUtils.calculateLuminance(color) > 0.5 ? darkenColor(color) : ColorUtils.blendARGB(color, Color.WHITE, 0.25f);
    }

    /** From Lollipop the status-bar colour only shows with FLAG_TRANSLUCENT_STATUS cleared. */
    public static boolean isTranslucentStatusBroken() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void tintImage(ImageView imageView, int color) {
        // Unlike tintFavicon, the filter is set on the view, so the drawable itself is left
        // untouched.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /** Back to the orientation the activity declares, after a fullscreen video locked it. */
    public static void restoreOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
