/*
 * Keeps app-wide theme and backup flags in the "not_backup_info" preferences, applies the saved or
 * forced night mode through AppCompatDelegate, and parses the Play install referrer into referrer
 * preferences. Theme changes go from setAppTheme or applyAppTheme into AppCompatDelegate and then
 * into StyleManager's background code, while setNightTheme posts a ThemeChangedEvent for
 * listeners. The two fields are untyped and shared by both roles. The one-argument constructor
 * fills them with preferences for the settings methods. The two-argument constructor fills them
 * with a Context and an InstallReferrerClient for the referrer callback, so each instance serves
 * only one of these roles.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import events.ThemeChangedEvent;

public final class AppSettings implements InstallReferrerStateListener {

    /**
     * Holds the default preferences when built from a Context alone, or the Context itself when
     * built with an InstallReferrerClient; the referrer code casts it back to Context.
     */
    public final Object appPrefs;
    /**
     * Every getter and setter below casts this to SharedPreferences, while the referrer callback
     * casts it to InstallReferrerClient, so the constructor used decides which of them can run.
     */
    public final Object backupInfo;

    public static AppSettings instance;

    /**
     * Builds the shared instance lazily with the one-argument constructor, so it always serves the
     * settings role; the Context of the first call is the one kept and later Contexts are ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
       return instance; 
    }
    
    public final boolean isBackupLimited() {
        return ((SharedPreferences) this.backupInfo).getBoolean("backup_limit", false);
        
    }
    
    public final boolean isBackupRestore() {
        return ((SharedPreferences) this.backupInfo).getBoolean("backup_restore", false);
        
    }
    
    public final boolean isNightTheme() {
        return ((SharedPreferences) this.backupInfo).getBoolean("night_theme", false);
    }
    
    /**
     * True when the permanent night theme is on; otherwise both night_mode_on in the default
     * preferences and night_theme_temp here must be set, so either one alone gives false.
     */
    public final boolean isNightModeActive(Context context) {
        if (isNightTheme()) {
            return true;
        }
        return (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("night_mode_on", false)) && ((SharedPreferences) this.backupInfo).getBoolean("night_theme_temp", false);
    }

    /** The theme chosen in the theme settings is Dark, so night mode needs no temporary dark theme. */
    public final boolean isSystemDarkTheme() {
        return ((SharedPreferences) this.backupInfo).getInt("app_theme_code", 1) == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /**
     * apply updates the in-memory preferences before returning, so subscribers that read
     * isNightTheme on the event see the new value even while the disk write is pending.
     */
    public final void setNightTheme(boolean nightTheme) {
        ((SharedPreferences) this.backupInfo).edit().putBoolean("night_theme", nightTheme).apply();
        EventBus.getDefault().post(new ThemeChangedEvent());
    }

    public final void setGoogleAdsId(String adsId) {
        ((SharedPreferences) this.backupInfo).edit().putString("google_ads_id", adsId).apply();
        
    }
    
     public final void setBackupLimit(boolean val) {
       ((SharedPreferences) this.backupInfo).edit().putBoolean("backup_limit", val).apply();
        
    }

    public final void setBackupRestore(boolean val) {
        ((SharedPreferences) this.backupInfo).edit().putBoolean("backup_restore", val).apply();
       
    }
    
    /**
     * StyleManager's night mode forces 2 (MODE_NIGHT_YES); otherwise the stored code is used,
     * defaulting to 1 (MODE_NIGHT_NO).
     */
    public final void applyAppTheme(Context context) {
        StyleManager styleManager = StyleManager.getInstance(context);

        int themeCode;
        if (styleManager.nightMode) {
            themeCode = 2;
        } else {
            themeCode = ((SharedPreferences) this.backupInfo).getInt("app_theme_code", 1);
        }

        // Only -1 to 2 are passed on; a stored code outside that range, such as 3, returns here
        // and leaves the current default night mode unchanged.
        if (themeCode < -1 || themeCode > 2) {
            return;
        }

        AppCompatDelegate.setDefaultNightMode(themeCode);
    }

    /**
     * Applies a night-mode code at once and stores it only when save is true, so a temporary
     * switch can be shown without becoming the saved choice; the same -1 to 2 range check guards
     * both the write and the call.
     */
    public final void setAppTheme(Context context, int nightMode, boolean save) {
        if (nightMode < -1 || nightMode > 2) {
            return;
        }

        if (save) {
            ((SharedPreferences) this.backupInfo).edit().putInt("app_theme_code", nightMode).apply();
        }

        // After the mode change, main_back_changed_force is reset to false and the background is
        // matched to the mode: 2 selects the dark background, 1 the light one, and -1 or 0 leave
        // it as it is.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        
        
        ((SharedPreferences) this.backupInfo).edit().putBoolean("main_back_changed_force", false).apply();
       
        
        switch (nightMode) {
            case 2:
                applyDayNightMode(context, true);
                break;
            case 1:
                applyDayNightMode(context, false);
                break;
            default:

        }

    }

    /**
     * Swaps only between background codes 0 and 1: 0 becomes 1 when dark is wanted and 1 becomes 0
     * when light is wanted; a code already matching, or any other code, stays. The second argument
     * of setBackCode is always false here.
     */
    public static void applyDayNightMode(Context context, boolean isDark) {

        StyleManager styleManager = StyleManager.getInstance(context);

        switch (styleManager.backCode) {
            case 0:
                if (isDark) {
                    styleManager.setBackCode(1, false);
                }
                break;
            case 1:
                if (!isDark) {
                    styleManager.setBackCode(0, false);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Writes at most once. It stops if a URL is already stored, the written flag is set, or the
     * install version code is under 95. commit is used so the write finishes before this returns.
     */
    public final void writeReferrerUrl(SharedPreferences prefs, final String referrerArg) {

        if (!StringUtils.isEmpty(prefs.getString("pref_referrer_open_url", "")) ||
                prefs.getBoolean("pref_referrer_open_url_written", false) ||
                AppUtils.getInstallVersionCode((Context) this.appPrefs) < 95) {
            return;
        }
        String url;
        // Takes the text after the first "url_" up to the next underscore, e.g. "xurl_abc_7" gives
        // "abc"; with no later underscore the rest is kept, and an empty result writes nothing.
        int pos = referrerArg.indexOf("url_");
        if (pos == -1) {
            return;
        }
        url = referrerArg.substring(pos + 4);
        pos = url.indexOf("_");
        if (pos != -1) {
            url = url.substring(0, pos);
        }
        
        if (!StringUtils.isEmpty(url)) {
            prefs.edit().putString("pref_referrer_open_url", url).putBoolean("pref_referrer_open_url_written", true).commit();
        }
    }
    
    /**
     * Only the OK response is handled; the other codes just break. On OK the client connection is
     * ended in finally whether parsing succeeds or throws.
     */
    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                try {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) this.appPrefs);

                    boolean writeRefferer = prefs.getBoolean("pref_referrer_write", true);
                    if (writeRefferer) {
                        ReferrerDetails response = ((InstallReferrerClient) this.backupInfo).getInstallReferrer();
                        String referrer = response.getInstallReferrer();
                        if (referrer != null) {

                            // Partner referrers keep only their last two characters, e.g.
                            // "partner07" stores "07" as both the search and the bookmark string;
                            // a non-digit ending stores nothing.
                            if (referrer.startsWith("partner")) {
                                referrer = referrer.substring(referrer.length() - 2);

                                if (TextUtils.isDigitsOnly(referrer)) {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString("pref_referrer_search_str", referrer);
                                    edit.putString("pref_referrer_bookmark_str", referrer);
                                    edit.commit();
                                }

                            } else {

                                // Splits referrers shaped like s, search digits, underscore, b,
                                // local digits. For "s12_b34" the underscore is at 3 and the b at
                                // 4, so searchStr is "12" and localStr is "34"; both are digits,
                                // so they are stored and pref_refferer_replace_initial_clid is
                                // set.
                                if (referrer.startsWith("s")) {
                                    int pos = referrer.indexOf("_");
                                    if (pos != -1) {

                                        int isLocalCode = referrer.indexOf("b");
                                        if (isLocalCode != -1) {
                                            String searchStr = referrer.substring(1, pos);
                                            String localStr = referrer.substring(isLocalCode + 1);
                                            // An underscore after the local code ends it, and
                                            // writeReferrerUrl is also given the referrer's tail
                                            // starting at that underscore's index within localStr,
                                            // to look for a url_ part.
                                            pos = localStr.indexOf("_");

                                            if (pos != -1) {
                                                localStr = localStr.substring(0, pos);
                                                writeReferrerUrl(prefs, referrer.substring(pos));
                                            }

                                            // TextUtils.isDigitsOnly is true for an empty string,
                                            // so "s_b" gives two empty codes and stores them.
                                            if (TextUtils.isDigitsOnly(searchStr) && TextUtils.isDigitsOnly(localStr)) {
                                                SharedPreferences.Editor edit = prefs.edit();
                                                edit.putString("pref_referrer_search_str", searchStr);
                                                edit.putString("pref_referrer_bookmark_str", localStr);
                                                edit.putBoolean("pref_refferer_replace_initial_clid", true);
                                                edit.commit();
                                            }

                                        }
                                    }
                                } else if (referrer.startsWith("url_")) {
                                    writeReferrerUrl(prefs, referrer);
                                }

                            }

                        }
                    }

                    // pref_referrer_write defaults to true and is cleared after any completed
                    // pass, even for a null or unrecognised referrer, so later connections skip
                    // the read; an exception thrown earlier skips this line and leaves the flag
                    // set for another attempt.
                    prefs.edit().putBoolean("pref_referrer_write", false).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ((InstallReferrerClient) this.backupInfo).endConnection();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app

                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established

                break;
        }
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Referrer-role instance: the Context serves the default preferences and install version
     * lookup, the client serves reading the referrer and ending the connection.
     */
    public AppSettings(Context context, InstallReferrerClient client) {
        this.appPrefs = context;
        this.backupInfo = client;
    }

    /**
     * backupInfo holds the "not_backup_info" preferences and appPrefs holds the preferences
     * returned by PreferenceManager.getDefaultSharedPreferences.
     */
    public AppSettings(Context context) {
        this.backupInfo = context.getSharedPreferences("not_backup_info", 0);
        this.appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

}
