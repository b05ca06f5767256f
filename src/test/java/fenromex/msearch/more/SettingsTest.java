package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioButton;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import fenromex.msearch.R;
import fenromex.msearch.data.item.DownloadItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivityExtensions;
import fenromex.msearch.ui.activity.ActivitySettingsDownload;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.Before;
import org.junit.Test;
import fenromex.msearch.util.helpers.AppSettings;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 62, 64, 69-72: the settings screens write their prefs and open their sub-screens.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every preference assertion reads the app's default shared preferences.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void browserSwitchesWriteTheirPrefs() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // From a fresh state one click on each switch stores true, and a second click on the
        // images switch stores false.
        activity.findViewById(R.id.switcherImages).performClick();
        activity.findViewById(R.id.switcherHideKeyboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("pref_browser_show_image", false));
        assertTrue(prefs().getBoolean("pref_show_keyboard", false));
        activity.findViewById(R.id.switcherImages).performClick();
        assertFalse(prefs().getBoolean("pref_browser_show_image", true));
    }

    @Before
    public void freshAppState() throws Exception {
        // the app's singletons, and AppCompat's list of live activities, outlive a test
        AppSettings.instance = null;
        fenromex.msearch.FreshProcess.forgetLiveScreens();
    }

    @Test
    public void iconStyleAndThemeChoicesAreStored() {
        ActivitySettingsTheme activity = Robolectric.buildActivity(ActivitySettingsTheme.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rbIconCircle)).performClick();
        assertEquals(2, prefs().getInt("icon_bookmark_style", 0));
        ((RadioButton) activity.findViewById(R.id.rbIconPillow)).performClick();
        assertEquals(1, prefs().getInt("icon_bookmark_style", 0));
        // The global night mode is saved and restored in finally, so the dark choice does not
        // carry into later tests even when an assertion fails.
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        try {
            ((RadioButton) activity.findViewById(R.id.rbThemeDark)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Choosing dark must set AppCompat's default night mode and store the same code as
            // app_theme_code in not_backup_info.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, RuntimeEnvironment.getApplication()
                    .getSharedPreferences("not_backup_info", 0).getInt("app_theme_code", 0));
        } finally {
            AppCompatDelegate.setDefaultNightMode(nightMode);
            shadowOf(Looper.getMainLooper()).idle(); // the recreation, while its activity is still this test's
        }
    }

    /**
     * Clicks the entry and describes what it started: the class name for an explicit intent,
     * otherwise its action and data, so an implicit intent gives a readable mismatch instead of a
     * null dereference.
     */
    private static String opens(ActivitySettings activity, int viewId) {
        activity.findViewById(viewId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void entriesOpenTheirScreensAndTenTapsOnTheVersionToggleTheDebugButton() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals(ActivitySettingsNewsFeed.class.getName(), opens(activity, R.id.layoutNewsFeed));
        assertEquals(ActivitySettingsDownload.class.getName(), opens(activity, R.id.layoutDownloadsSpace));
        assertEquals(ActivitySettingsTheme.class.getName(), opens(activity, R.id.layoutDesign));
        assertEquals(ActivityExtensions.class.getName(), opens(activity, R.id.layoutExtensions));

        // Ten taps on tvCopyRight bring up an AlertDialog, and confirming it must store
        // show_debug_button as true.
        for (int i = 0; i < 10; i++) activity.findViewById(R.id.tvCopyRight).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("show_debug_button", false));
    }

    @Test
    public void downloadSwitchesWriteTheirPrefs() {
        ActivitySettingsDownload activity = Robolectric.buildActivity(ActivitySettingsDownload.class).setup().get();
        activity.findViewById(R.id.switcherFileDownload).performClick();
        activity.findViewById(R.id.switcherDownloadAlt).performClick();
        assertFalse(prefs().getBoolean("pref_load_with_asking", true));
        assertTrue(prefs().getBoolean("alt_downloader", false));
    }

    // Job 70: "Show a dialog when a download finishes" decides whether the browser shows it when the
    // alternative downloader reports a finished file
    @Test
    public void downloadFinishedDialogFollowsItsSwitch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySearchEngine.class)
                .putExtra("search_engine_url", "https://feedsite.example/news/page.html");
        ActivitySearchEngine browser = Robolectric.buildActivity(ActivitySearchEngine.class, intent).setup().get();
        // The broadcast is limited to this package and carries a DownloadItem. With the switch at
        // its starting value, the browser shows DownloadFileDialogFragment, which is dismissed
        // before the second round.
        Intent end = new Intent("org.fenromex.DOWNLOAD_END").setPackage(browser.getPackageName())
                .putExtra("download_item", new DownloadItem(1L, 10L, "report.pdf", "application/pdf", "file:///sdcard/Download/report.pdf"));
        browser.sendBroadcast(end);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("DownloadFileDialogFragment");
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        ActivitySettingsDownload settings = Robolectric.buildActivity(ActivitySettingsDownload.class).setup().get();
        // Turning the prompt switch off stores pref_dialog_after_loading as false, after which the
        // same broadcast must add no dialog.
        settings.findViewById(R.id.switcherDownloadPrompt).performClick();
        assertFalse(prefs().getBoolean("pref_dialog_after_loading", true));
        browser.sendBroadcast(end);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(browser.getSupportFragmentManager().findFragmentByTag("DownloadFileDialogFragment"));
    }

    @Test
    public void newsFeedChoiceIsStoredAndNoneTurnsTheFeedOff() {
        ActivitySettingsNewsFeed activity = Robolectric.buildActivity(ActivitySettingsNewsFeed.class).setup().get();
        // Each radio button stores its feed name; choosing "none" must also turn pref_show_zen
        // off.
        activity.findViewById(R.id.rbYahoo).performClick();
        assertEquals("yahoo", prefs().getString("news_feed_name", ""));
        activity.findViewById(R.id.rbNone).performClick();
        assertEquals("none", prefs().getString("news_feed_name", ""));
        assertFalse(prefs().getBoolean("pref_show_zen", true));
    }
    // Job 64: the switch asks for the browser role; a refusal turns it back off, a grant keeps it on
    @Test
    public void defaultBrowserSwitchAsksForTheBrowserRole() throws Exception {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        android.app.role.RoleManager roles = activity.getSystemService(android.app.role.RoleManager.class);
        // The role is made available but not held, so clicking the switch launches the role
        // request.
        shadowOf(roles).addAvailableRole(android.app.role.RoleManager.ROLE_BROWSER);
        android.widget.CompoundButton sw = activity.findViewById(R.id.switcherDefaultBrowser);
        // There are two rounds. The first is a cancelled request, which must leave the switch off.
        // The second is a granted one, with the role marked as held before the result arrives,
        // which must leave the switch on.
        for (boolean granted : new boolean[] {false, true}) {
            sw.performClick();
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("android.app.role.action.REQUEST_ROLE", request.getAction());
            Thread.sleep(400); // the user's time in the system's role screen
            if (granted) shadowOf(roles).addHeldRole(android.app.role.RoleManager.ROLE_BROWSER);
            // The result is returned for the same request intent, and idling lets the activity's
            // result handling update the switch.
            shadowOf(activity).receiveResult(request, granted ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(granted, sw.isChecked());
        }
        // After the grant, the success toast must show and reset_default_browser_may_show must be
        // stored as true.
        assertEquals(activity.getString(R.string.DefaultBrowserSuccess), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("reset_default_browser_may_show", false));
    }
}
