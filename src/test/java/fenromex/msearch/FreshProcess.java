package fenromex.msearch;

import android.content.Context;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.lang.reflect.Field;
import org.greenrobot.eventbus.EventBus;

/** Statics that outlive a Robolectric test, set back to what a new process starts with. */
public final class FreshProcess {
    private FreshProcess() {
    }

    /**
     * AppCompat's list of live activities: the screens of earlier tests are never destroyed, and
     * a night-mode or theme change would recreate every one on that list.
     */
    public static void forgetLiveScreens() throws Exception {
        Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        live.setAccessible(true);
        ((java.util.Collection<?>) live.get(null)).clear();
    }

    /**
     * Also the default EventBus, to which those screens stay subscribed (they would act on this
     * test's events), and AppCompat's night mode.
     */
    public static void newProcessStatics() throws Exception {
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        forgetLiveScreens();
    }

    /**
     * WorkManager for this app, running work at once on this thread (what work-testing's
     * WorkManagerTestInitHelper sets up; that artifact is not in the build). Robolectric's
     * ApplicationInfo has no processName: the app's process is named, so the in-process scheduler
     * runs the work.
     */
    public static void runWorkHere(Context app) {
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(app.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
