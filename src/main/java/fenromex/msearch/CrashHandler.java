/*
 * Uncaught-exception handler that sets a crash flag and increments a crash count in the
 * AnalyticsPreference file. It then hands the exception to the handler that was the default when
 * it was built.
 */
package fenromex.msearch;

import android.content.Context;
import android.content.SharedPreferences;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  public final Context context;
  public final Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandler(Context context) {
    this.context = context;
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    SharedPreferences analyticsPrefs = context.getSharedPreferences("AnalyticsPreference", 0);

    SharedPreferences.Editor editor = analyticsPrefs.edit();

    editor.putBoolean("pref_app_was_crash", true);
    int prefValue = analyticsPrefs.getInt("pref_app_crash_count", 0);
    editor
      .putInt("pref_app_crash_count", prefValue + 1)
      .commit();

    if (this.defaultHandler != null) {
      this.defaultHandler.uncaughtException(t, e);
    }
  }
}
