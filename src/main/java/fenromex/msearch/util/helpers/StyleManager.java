package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

import events.BackgroundChangedEvent;
import events.ListRefreshEvent;
import events.NightModeEvent;
import fenromex.msearch.R;

/**
 * The app's look: main-screen background (main_back_code: 0 white, 1 black, 2 image, 3 colour), the
 * colour theme of the panels (a palette code 1-20, 50 a colour the user or a web page chose, 77
 * colours taken from the background image) and night mode (night_mode_on).
 */
public final class StyleManager {

    /** Colour code of the default theme (blue). */
    private static final int DEFAULT_COLOR_CODE = 6;
    private static final int COLOR_CODE_USER = 50;
    private static final int COLOR_CODE_FROM_BACKGROUND = 77;

    /** Toolbar and status-bar colours of palette codes 1 (red) to 20 (black). */
    private static final int[] PRIMARY_COLORS = {R.color.StyleColorRedPrimary, R.color.StyleColorPinkPrimary,
            R.color.StyleColorPurplePrimary, R.color.StyleColorDeepPurplePrimary, R.color.StyleColorIndigoPrimary,
            R.color.StyleColorBluePrimary, R.color.StyleColorLightBluePrimary, R.color.StyleColorCyanPrimary,
            R.color.StyleColorTealPrimary, R.color.StyleColorGreenPrimary, R.color.StyleColorLightGreenPrimary,
            R.color.StyleColorLimePrimary, R.color.StyleColorYellowPrimary, R.color.StyleColorAmberPrimary,
            R.color.StyleColorOrangePrimary, R.color.StyleColorDeepOrangePrimary, R.color.StyleColorBrownPrimary,
            R.color.StyleColorGreyPrimary, R.color.StyleColorBlueGreyPrimary, R.color.StyleColorBlackPrimary};
    private static final int[] DARK_COLORS = {R.color.StyleColorRedDark, R.color.StyleColorPinkDark,
            R.color.StyleColorPurpleDark, R.color.StyleColorDeepPurpleDark, R.color.StyleColorIndigoDark,
            R.color.StyleColorBlueDark, R.color.StyleColorLightBlueDark, R.color.StyleColorCyanDark,
            R.color.StyleColorTealDark, R.color.StyleColorGreenDark, R.color.StyleColorLightGreenDark,
            R.color.StyleColorLimeDark, R.color.StyleColorYellowDark, R.color.StyleColorAmberDark,
            R.color.StyleColorOrangeDark, R.color.StyleColorDeepOrangeDark, R.color.StyleColorBrownDark,
            R.color.StyleColorGreyDark, R.color.StyleColorBlueGreyDark, R.color.StyleColorBlackDark};

    public static StyleManager instance;

    public final Context context;
    public final SharedPreferences prefs;
    public int backCode;
    public int colorCode;
    public boolean nightMode;
    /** True while the main screen is alive and redraws the background on BackgroundChangedEvent. */
    public boolean eventsEnabled;

    public static StyleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StyleManager.class) {
                if (instance == null) {
                    instance = new StyleManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public StyleManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        backCode = prefs.getInt("main_back_code", 0);
        colorCode = prefs.getInt("style_color_code", DEFAULT_COLOR_CODE);
        nightMode = prefs.getBoolean("night_mode_on", false);
    }

    /**
     * Stores the background code; postEvent tells an open main screen to redraw. A switch to the
     * image also takes the panel colours from files/msearch_back.jpg (WallpaperTarget).
     */
    public final void setBackCode(int code, boolean postEvent) {
        backCode = code;
        prefs.edit().putInt("main_back_code", code).apply();
        if (postEvent) {
            EventBus.getDefault().post(new BackgroundChangedEvent(code));
        }
        File image = new File(context.getFilesDir(), "msearch_back.jpg");
        if (code == 2 && image.exists()) {
            Glide.with(context).load(image).asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(new WallpaperTarget(this));
        }
    }

    /**
     * Switches night mode and applies the app theme it implies (AppSettings.applyAppTheme). The
     * night-mode dialog posts its own NightModeEvents; other callers pass postEvent so open
     * screens change brightness and overlay too.
     */
    public final void setNightMode(Context context, boolean on, boolean postEvent) {
        nightMode = on;
        prefs.edit().putBoolean("night_mode_on", on).commit();
        if (postEvent) {
            EventBus.getDefault().post(new NightModeEvent(on ? 1 : 0, on ? prefs.getInt("brightness_lavel", 40) : 40));
        }
        AppSettings.getInstance(context).applyAppTheme(context);
    }

    /** Selects a colour theme by code; open screens re-apply their colours. */
    public final void setTheme(int code) {
        colorCode = code;
        prefs.edit().putInt("style_color_code", code).apply();
        EventBus.getDefault().post(new ListRefreshEvent());
    }

    /** A colour picked in the colour chooser. */
    public final void onItemClick(int code) {
        setTheme(code);
    }

    /** Own panel colours (code 50: chosen, 77: from the background image). */
    public final void setPanelColors(int toolbarColor, int statusBarColor, int code) {
        prefs.edit().putInt("style_toolbar_color", toolbarColor).putInt("style_status_bar_color", statusBarColor).apply();
        setTheme(code);
    }

    public final void setBackgrounds(int toolbarColor, int statusBarColor, int code) {
        setPanelColors(toolbarColor, statusBarColor, code);
    }

    /** Colour resource of a palette code; unknown codes give the default blue. */
    public final int getColorRes(int code) {
        return code >= 1 && code <= PRIMARY_COLORS.length ? PRIMARY_COLORS[code - 1] : PRIMARY_COLORS[DEFAULT_COLOR_CODE - 1];
    }

    private boolean hasOwnColors() {
        return (colorCode == COLOR_CODE_USER || colorCode == COLOR_CODE_FROM_BACKGROUND)
                && prefs.getInt("style_toolbar_color", 0) != 0;
    }

    public final int getToolbarColor() {
        if (hasOwnColors()) {
            return prefs.getInt("style_toolbar_color", 0);
        }
        return ContextCompat.getColor(context, getColorRes(colorCode));
    }

    public final int getStatusBarColor() {
        if (hasOwnColors()) {
            return prefs.getInt("style_status_bar_color", 0);
        }
        int code = colorCode >= 1 && colorCode <= DARK_COLORS.length ? colorCode : DEFAULT_COLOR_CODE;
        return ContextCompat.getColor(context, DARK_COLORS[code - 1]);
    }

    /** Progress bars and highlights: the panel colour, the app accent on the black theme. */
    public final int getAccentColor() {
        return colorCode == 20 ? ContextCompat.getColor(context, R.color.colorAccent) : getToolbarColor();
    }

    public final int getBackgroundColor() {
        return getToolbarColor();
    }

    public final int getThemeColor() {
        return getToolbarColor();
    }

    public final int getIconColor() {
        return getToolbarColor();
    }

    /** Panel colour as six hex digits without '#', as web pages take it (tcolor). */
    public final String getColorHex() {
        return String.format(Locale.ROOT, "%06X", 0xFFFFFF & getToolbarColor());
    }

    public final String getTextColor() {
        return getColorHex();
    }
}
