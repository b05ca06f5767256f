/*
 * Robolectric tests of the app's notifications. The settings switches post or cancel the ongoing
 * search and bookmark panels, whose buttons start ActivityReceiveBrowserLink with a page code.
 * Without the POST_NOTIFICATIONS grant the switch stays off and a dialog shows instead.
 * WorkManager runs DownloadWorker and LocalPushWorker, which post their own notifications. Helper
 * singletons are cleared before each test; shown() finds an active notification by id, and tap()
 * inflates a panel, clicks one of its views and returns the intent that was started.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import fenromex.msearch.data.item.DownloadItem;
import fenromex.msearch.util.helpers.DownloadWorker;
import java.util.ArrayList;
import java.util.List;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import fenromex.msearch.FreshProcess;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.util.helpers.AppHelper;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppParamsUpdateTask;
import fenromex.msearch.util.helpers.LocalPushWorker;
import fenromex.msearch.util.helpers.NotificationHelper;
import fenromex.msearch.util.helpers.SearchNotificationHelper;
import fenromex.stubserver.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Jobs 63, 80, 81 (notification panels from the settings switches), 82 and 84 (the workers).
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * JUnit creates a new instance for each test method, so these fields are taken from the
     * application of the test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void freshHelpers() {
        // the helpers hold the context of the app they were made for: this test's app
        SearchNotificationHelper.instance = null;
        AppHelper.instance = null;
        NotificationHelper.instance = null;
    }

    /**
     * Returns the posted notification with that id, or null when none is active; the tests use
     * null to check that a panel was cancelled.
     */
    private Notification shown(int id) {
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications())
            if (n.getId() == id) return n.getNotification();
        return null;
    }

    /**
     * Inflates the notification's content RemoteViews into a throwaway parent, clicks the given
     * view and idles the looper so its pending intent fires. The started activity must be
     * ActivityReceiveBrowserLink, and its intent is returned for the extras checks. Each call
     * consumes one entry from the shadow's queue of started activities.
     */
    private Intent tap(Notification n, int viewId) {
        View panel = n.contentView.apply(app, new FrameLayout(app));
        panel.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityReceiveBrowserLink.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void searchPanelSwitchShowsTheOngoingPanelAndOffCancelsIt() {
        // Granting the permission first lets the switch stay on; the case without the grant is
        // covered by the next test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        android.widget.CompoundButton toggle = activity.findViewById(R.id.switcherSearchNotification);
        if (toggle.isChecked()) toggle.performClick(); // off (on or off at start, by the app's first-start rules)
        // Turning the switch on must store the preference and post notification 418 on channel
        // id_search, flagged as an ongoing event.
        toggle.performClick(); // on
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_show_notification_search", false));
        Notification panel = shown(418);
        assertNotNull(panel);
        assertEquals("id_search", panel.getChannelId());
        assertTrue((panel.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        toggle.performClick(); // off
        assertNull(shown(418));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_show_notification_search", true));
        // The panel object kept from before the cancel still holds its RemoteViews, so its buttons
        // can be tapped after the switch is off. Each button sends its own extra_open_page value,
        // and the search field also asks for the keyboard.
        assertEquals(106, tap(panel, R.id.ivQrCode).getIntExtra("extra_open_page", 0));
        assertEquals(104, tap(panel, R.id.ivMicroPhone).getIntExtra("extra_open_page", 0));
        Intent field = tap(panel, R.id.searchPanel);
        assertEquals(107, field.getIntExtra("extra_open_page", 0));
        assertTrue(field.getBooleanExtra("extra_open_keyboard", false));
        assertEquals(10, tap(panel, R.id.NotifLayoutPref).getIntExtra("extra_open_page", 0));
    }

    @Test
    public void withoutThePermissionTheSwitchStaysOffAndTheActivateDialogShows() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        android.widget.CompoundButton toggle = activity.findViewById(R.id.switcherSearchNotification);
        if (toggle.isChecked()) toggle.performClick(); // off
        toggle.performClick(); // on: no POST_NOTIFICATIONS
        // Without the grant the app refuses: the switch flips back, the preference stays false,
        // nothing is posted, and DialogFragmentActivateNotification is added once the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_show_notification_search", true));
        assertNull(shown(418));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentActivateNotification"));
    }

    @Test
    public void bookmarkPanelShowsBookmarksThatOpenPage11() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        android.widget.CompoundButton toggle = activity.findViewById(R.id.switcherBookmarkNotification);
        if (toggle.isChecked()) toggle.performClick();
        toggle.performClick(); // on
        // The bookmark panel uses id 516 on channel id_bookmark; its first slot opens page 11 and
        // carries an extra_notification_bookmark_num extra.
        Notification panel = shown(516);
        assertNotNull(panel);
        assertEquals("id_bookmark", panel.getChannelId());
        Intent open = tap(panel, R.id.NotifLayoutFirst);
        assertEquals(11, open.getIntExtra("extra_open_page", 0));
        assertNotNull(open.getExtras().get("extra_notification_bookmark_num"));
        toggle.performClick();
        assertNull(shown(516));
    }

    // Job 84
    @Test
    public void downloadWorkerFetchesTheFileNotifiesAndBroadcastsTheItemAFailureOnlyNotifies() throws Exception {
        fenromex.stubserver.StubServer.start();
        // WorkManager is prepared through FreshProcess.runWorkHere before the first enqueue, and
        // the work is expected to have finished once the main looper is idled.
        FreshProcess.runWorkHere(app);
        // The input carries url, file_name, mime_type and file_size; the broadcast DownloadItem
        // must echo the name and the size of 10.
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(DownloadWorker.class).setInputData(new Data.Builder()
                .putString("url", "https://app.example/policies/privacy/").putString("file_name", "privacy.html")
                .putString("mime_type", "text/html").putLong("file_size", 10L).build()).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Notification 202 belongs to the download; after success its title is the DownloadDesc
        // string.
        assertEquals(app.getString(R.string.DownloadDesc), String.valueOf(shown(202).extras.getCharSequence(Notification.EXTRA_TITLE)));
        List<Intent> ends = new ArrayList<>();
        // Only DOWNLOAD_END broadcasts are collected, and exactly one must follow the first job.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("org.fenromex.DOWNLOAD_END".equals(i.getAction())) ends.add(i);
        assertEquals(1, ends.size());
        DownloadItem item = ends.get(0).getParcelableExtra("download_item");
        assertEquals("privacy.html", item.fileName);
        assertEquals(10L, item.fileSize);

        // Clearing the posted notifications means the next check sees only the failure's
        // notification.
        nm.cancelAll();
        // The second request points at an unresolvable host and leaves out the mime type and size.
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(DownloadWorker.class).setInputData(new Data.Builder()
                .putString("url", "https://nowhere.invalid/f.bin").putString("file_name", "f.bin").build()).build());
        shadowOf(Looper.getMainLooper()).idle();
        // A failure sets the title to LoadFileFail and sends no further DOWNLOAD_END, so the
        // running total stays at one.
        assertEquals(app.getString(R.string.LoadFileFail), String.valueOf(shown(202).extras.getCharSequence(Notification.EXTRA_TITLE)));
        int count = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("org.fenromex.DOWNLOAD_END".equals(i.getAction())) count++;
        assertEquals(1, count);
    }

    @Test
    public void localPushWorkerShowsTheStoredPushThatOpensItsUrl() {
        // The push is stored as JSON under smart_search_local_push in local_push_settings. The
        // worker must post it as notification 100 on app_server_code with that title, and its tap
        // must pass the url to ActivityReceiveBrowserLink as the intent data.
        app.getSharedPreferences("local_push_settings", 0).edit().putString("smart_search_local_push",
                "{\"id\":\"p1\",\"title\":\"Hot news\",\"message\":\"Read it\",\"url\":\"https://portal.example/news\","
                        + "\"hours\":9,\"minutes\":0,\"status_icon_id\":2}").commit();
        FreshProcess.runWorkHere(app);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(LocalPushWorker.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification push = shown(100);
        assertNotNull(push);
        assertEquals("app_server_code", push.getChannelId());
        assertEquals("Hot news", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The shadow of the content PendingIntent exposes the intent it wraps without sending it.
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(ActivityReceiveBrowserLink.class.getName(), open.getComponent().getClassName());
        assertEquals("https://portal.example/news", open.getDataString());
    }

    // Job 82: the server's local_notify, fetched with the app params, is kept for the worker, whose
    // notification carries the server's colour
    @Test
    public void serverLocalPushIsShownInTheServersColour() throws Exception {
        StubServer.start();
        AppParamsManager.instance = null; // the params of this test's app, fetched as SearchApp does
        FreshProcess.runWorkHere(app);
        // Running the update task synchronously fetches the params from the stub server, including
        // localNotify, before the worker is queued.
        new AppParamsUpdateTask(AppParamsManager.getInstance(app), AppParamsManager.UPDATE_INTERVAL, app).run();
        AppInfo.LocalNotify sent = AppParamsManager.getInstance(app).appInfo.localNotify;
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(LocalPushWorker.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification push = shown(100);
        assertEquals(sent.title, push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // icon_color is held without '#', so the expected colour is parsed with one prefixed; for
        // example "ff0000" becomes Color.parseColor("#ff0000").
        assertEquals(android.graphics.Color.parseColor("#" + sent.icon_color), push.color);
    }
}
