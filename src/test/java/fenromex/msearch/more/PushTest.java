/*
 * Robolectric tests of the bookmark reminder and the news notification channel. The setup needs
 * server params that enable smart_reminder and a recorded earlier start. Starring a loaded page in
 * ActivitySearchEngine then stores the page in local_push_settings and enqueues unique work
 * "smart_search_fav", delayed to between 20:00 and 20:40. Running LocalPushFavWorker posts
 * notification 101, whose tap goes through ActivityReceiveBrowserLink back to the browser and
 * reports an AppMetrica event. A second test walks the rules that suppress scheduling, and a third
 * checks the channel created when the main screen starts. Singletons and AppMetrica's recorded
 * reports are reset before each test.
 */
package fenromex.msearch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import fenromex.msearch.FreshProcess;
import fenromex.msearch.browse.BrowserTest;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppParamsUpdateTask;
import fenromex.msearch.util.helpers.NotificationHelper;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.push.LocalPushFavWorker;
import fenromex.stubserver.StubServer;
import io.appmetrica.analytics.AppMetrica;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Job 83 (the bookmark reminder that the reading-list star schedules) and job 85 (the AppMetrica
// news channel with its own sound).
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The rules test appends query strings to this page, so each star applies to a different url.
     */
    private static final String PAGE = "https://feedsite.example/news/page.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void fresh() throws Exception {
        // singletons hold the files and context of the app they were made for: this test's app
        NotificationHelper.instance = null;
        ReadingListManager.instance = null;
        AppParamsManager.instance = null;
        AppMetrica.reset();
    }

    /** The server's app params (smart_reminder on), fetched as SearchApp does, and an app started once before. */
    private void serverParamsAndOneEarlierStart() throws Exception {
        // Order matters: the stub server must be up before the update task runs synchronously. The
        // start counter is set to 1 because a count of 0 blocks the reminder, as the rules test
        // shows.
        StubServer.start();
        new AppParamsUpdateTask(AppParamsManager.getInstance(app), AppParamsManager.UPDATE_INTERVAL, app).run();
        assertTrue(AppParamsManager.getInstance(app).isSmartReminderEnabled());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("count_start_app_general", 1).commit();
    }

    /** The browser as NewMainActivity.openUrl starts it, with the page loaded. */
    private ActivitySearchEngine open(String url) {
        Intent intent = new Intent(app, ActivitySearchEngine.class).putExtra("search_engine_url", url);
        // BrowserTest.loaded returns the activity once this url has loaded, so the star applies to
        // that page.
        return BrowserTest.loaded(Robolectric.buildActivity(ActivitySearchEngine.class, intent).setup().get(), url);
    }

    private void tapStar(ActivitySearchEngine activity) throws InterruptedException {
        // The toast is reset so the loop waits for this tap's own toast: up to 100 rounds of 20
        // ms, idling the main looper each round. Its text must then be the added-to-reading-list
        // string.
        ShadowToast.reset();
        activity.findViewById(R.id.imgBtnBookmark).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.WBVAddedToReadingListFader), ShadowToast.getTextOfLatestToast());
    }

    private List<WorkInfo> reminders() throws Exception {
        // Blocks on the future for the work under unique name "smart_search_fav"; an empty list
        // means nothing was scheduled.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("smart_search_fav").get();
    }

    private Notification shown(int id) {
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications())
            if (n.getId() == id) return n.getNotification();
        return null;
    }

    // Job 83: the star schedules the reminder for 20:00-20:40; the worker shows the page's title,
    // and the tap opens the page and is reported.
    @Test
    public void starSchedulesTheEveningReminderWhoseNotificationOpensThePage() throws Exception {
        FreshProcess.runWorkHere(app);
        serverParamsAndOneEarlierStart();
        tapStar(open(PAGE));
        // Because this time is taken slightly after the app's own, after + initialDelay overshoots
        // the target by only the few milliseconds of the tap, which still falls within minute 40
        // at most.
        long after = System.currentTimeMillis(); // a little after the app took "now"

        List<WorkInfo> scheduled = reminders();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());
        assertTrue(scheduled.get(0).getTags().contains("push_fav"));
        // The WorkSpec is read from WorkManager's own database by the work id, to check the worker
        // class and the initial delay.
        WorkSpec spec = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(scheduled.get(0).getId().toString());
        assertEquals(LocalPushFavWorker.class.getName(), spec.workerClassName);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(after + spec.initialDelay);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(at.get(Calendar.MINUTE) <= 40);
        // The delay must be positive and under 30 hours; for example, starring at 21:00 gives
        // about 23 to 23.7 hours until the next evening's window.
        assertTrue(spec.initialDelay > 0 && spec.initialDelay < 30L * 3600 * 1000);
        SharedPreferences push = app.getSharedPreferences("local_push_settings", 0);
        assertEquals(PAGE, push.getString("fav_local_push_url", ""));

        // the evening comes: the worker runs
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(LocalPushFavWorker.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shown(101);
        assertNotNull(reminder);
        assertEquals("app_server_code", reminder.getChannelId());
        // smart_reminder.show_details is 1 on the server: the page title alone
        assertEquals(push.getString("fav_local_push_title", "?"), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The worker records when it showed the reminder; that time must be within a minute of
        // now, and it is the value the 12-hour rule reads.
        assertTrue(Math.abs(System.currentTimeMillis() - push.getLong("fav_last_show_push_time", 0)) < 60000);

        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(ActivityReceiveBrowserLink.class.getName(), tap.getComponent().getClassName());
        assertEquals("fav_local_push_tag", tap.getStringExtra("local_push_event_name"));
        // Building the router from the tap intent replays the tap. It may first show the licence
        // screen, whose Start button must be clicked before it forwards to the browser with the
        // page url.
        ActivityReceiveBrowserLink router = Robolectric.buildActivity(ActivityReceiveBrowserLink.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (router.findViewById(R.id.btnStart) != null) { // the licence, on a first start
            router.findViewById(R.id.btnStart).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(ActivitySearchEngine.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGE, next.getStringExtra("search_engine_url"));
        // The open must appear among AppMetrica's recorded reports as BookmarkNotifyOpen.
        assertTrue(AppMetrica.getReports().stream().anyMatch(r -> r.name.equals("BookmarkNotifyOpen")));
    }

    // Job 83, the rules: no reminder within 12 hours of the last one, none for the page the
    // browser was opened with from its bookmark, none on the very first start; otherwise one.
    @Test
    public void reminderRulesSkipRecentRemindersTheOpeningBookmarkAndTheFirstStart() throws Exception {
        FreshProcess.runWorkHere(app);
        serverParamsAndOneEarlierStart();
        SharedPreferences push = app.getSharedPreferences("local_push_settings", 0);
        // Eleven hours since the last reminder is inside the 12-hour gap, so starring schedules
        // nothing.
        push.edit().putLong("fav_last_show_push_time", System.currentTimeMillis() - 11L * 3600 * 1000).commit();
        tapStar(open(PAGE + "?a"));
        assertTrue(reminders().isEmpty());

        // Thirteen hours is outside the gap, but the browser was opened with from_bookmark for
        // this very url, so the star still schedules nothing.
        push.edit().putLong("fav_last_show_push_time", System.currentTimeMillis() - 13L * 3600 * 1000).commit();
        Intent fromBookmark = new Intent(app, ActivitySearchEngine.class).putExtra("search_engine_url", PAGE + "?b")
                .putExtra("from_bookmark", true);
        tapStar(BrowserTest.loaded(Robolectric.buildActivity(ActivitySearchEngine.class, fromBookmark).setup().get(), PAGE + "?b"));
        assertTrue(reminders().isEmpty());

        // With the gap passed and a normal open, a start count of 0 alone blocks the reminder, and
        // no url is stored either.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("count_start_app_general", 0).commit();
        tapStar(open(PAGE + "?c"));
        assertTrue(reminders().isEmpty());
        assertNull(push.getString("fav_local_push_url", null));

        // With the count back at one earlier start, the same conditions schedule exactly one
        // reminder, and the ?d url is stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("count_start_app_general", 1).commit();
        tapStar(open(PAGE + "?d"));
        assertEquals(1, reminders().size());
        assertEquals(PAGE + "?d", push.getString("fav_local_push_url", null));
    }

    // Job 85: the news channel the app makes for AppMetrica pushes when the licence's Start activates
    // them plays its own sound as an alarm; the app's other channels keep the default sound.
    @Test
    public void appMetricaNewsChannelHasItsOwnAlarmSound() {
        // MainScreenTest.startMain brings up the main screen, after which the news channel must
        // exist.
        fenromex.msearch.main.MainScreenTest.startMain();
        NotificationChannel news = nm.getNotificationChannel("id_appmetrica_news");
        assertNotNull(news);
        // The sound must be an android.resource uri in the app's own package, played with alarm
        // usage at default importance.
        assertEquals("android.resource", news.getSound().getScheme());
        assertEquals(app.getPackageName(), news.getSound().getAuthority());
        assertEquals(AudioAttributes.USAGE_ALARM, news.getAudioAttributes().getUsage());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, news.getImportance());

        // Another channel made through the helper must not use alarm usage; null audio attributes
        // are accepted too.
        NotificationHelper.createNotificationChannel(app, "app_server_code", app.getString(R.string.LocalPushChannelName));
        NotificationChannel other = nm.getNotificationChannel("app_server_code");
        assertTrue(other.getAudioAttributes() == null || other.getAudioAttributes().getUsage() != AudioAttributes.USAGE_ALARM);
    }
}
