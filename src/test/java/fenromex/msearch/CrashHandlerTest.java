/*
 * Checks CrashHandler against two uncaught exceptions in a row. Both must raise the
 * pref_app_was_crash flag and add to pref_app_crash_count in the AnalyticsPreference preferences,
 * and each must still reach the default handler that was in place before the CrashHandler was
 * built.
 */
package fenromex.msearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Job 6 (crash flag). SearchApp is not in the build yet: a plain Application hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {
    @Test
    public void eachCrashSetsTheFlagCountsAndChainsToTheEarlierHandler() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<>();
        // This is set before the CrashHandler is created because the test expects it to be the
        // handler each crash is passed on to. It records the exception instead of ending the
        // process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        try {
            CrashHandler handler = new CrashHandler(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom");
            handler.uncaughtException(Thread.currentThread(), crash);
            handler.uncaughtException(Thread.currentThread(), crash);

            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AnalyticsPreference", 0);
            assertTrue(prefs.getBoolean("pref_app_was_crash", false));
            assertEquals(2, prefs.getInt("pref_app_crash_count", 0));
            assertEquals(2, chained.size());
            assertSame(crash, chained.get(0));
        } finally {
            // Puts back the JVM-wide default handler so later tests in the same process keep their
            // own.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
