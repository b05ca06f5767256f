/*
 * Stand-in for io.appmetrica.analytics.AppMetrica of the AppMetrica analytics SDK, which no
 * registry that this build reaches serves. It sends nothing anywhere: it keeps in process what the
 * app gives it (the activation config, the events with their attributes, the errors, the user
 * profile as its updates leave it, the activities resumed while auto-tracking is on), where a test
 * reads it through the getters at the bottom. Startup params are answered from the activation:
 * the device id hash is derived from the activated API key and the app's package.
 */
package io.appmetrica.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.appmetrica.analytics.profile.UserProfile;
import io.appmetrica.analytics.profile.UserProfileUpdate;

public final class AppMetrica {

    /** One reported event or error, as the app reported it. */
    public static final class Report {
        public final String name;
        /** The event's attributes (empty when it had none). */
        public final Map<String, Object> attributes;
        /** The reported throwable of an error, null for an event. */
        public final Throwable error;

        Report(String name, Map<String, Object> attributes, Throwable error) {
            this.name = name;
            this.attributes = attributes;
            this.error = error;
        }
    }

    private static AppMetricaConfig config;
    private static Context appContext;
    private static final List<Report> reports = new ArrayList<>();
    private static final Map<String, Object> profile = new LinkedHashMap<>();
    private static final List<String> trackedActivities = new ArrayList<>();

    private AppMetrica() {
    }

    public static synchronized void activate(Context context, AppMetricaConfig config) {
        AppMetrica.appContext = context;
        AppMetrica.config = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (AppMetrica.class) {
                    trackedActivities.add(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void reportEvent(String eventName) {
        reportEvent(eventName, null);
    }

    public static synchronized void reportEvent(String eventName, Map<String, Object> attributes) {
        // A copy, so later changes of the caller's map do not alter what was reported.
        Map<String, Object> copy = attributes == null
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
        reports.add(new Report(eventName, copy, null));
    }

    public static synchronized void reportError(String message, Throwable error) {
        reports.add(new Report(message, Collections.<String, Object>emptyMap(), error));
    }

    public static synchronized void reportUserProfile(UserProfile userProfile) {
        for (UserProfileUpdate update : userProfile.updates) {
            update.applyTo(profile);
        }
    }

    /**
     * Answers on the main thread, as the real SDK answers later than the call. Before activation
     * there is nothing to answer from, so the callback gets an error.
     */
    public static void requestStartupParams(Context context, final StartupParamsCallback callback, final List<String> params) {
        final AppMetricaConfig activated;
        final Context activatedContext;
        synchronized (AppMetrica.class) {
            activated = config;
            activatedContext = appContext;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activated == null) {
                    callback.onRequestError(StartupParamsCallback.Reason.NOT_ACTIVATED, null);
                    return;
                }
                String hash = params.contains("appmetrica_device_id_hash")
                        ? deviceIdHash(activated.apiKey, activatedContext.getPackageName())
                        : null;
                callback.onReceive(new StartupParamsCallback.Result(hash));
            }
        });
    }

    /** The first 8 bytes of SHA-256(apiKey "/" package), as an unsigned decimal number. */
    static String deviceIdHash(String apiKey, String packageName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((apiKey + "/" + packageName).getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (digest[i] & 0xff);
            }
            return Long.toUnsignedString(value);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what a test reads ----

    /** The config of the last activate call, null before activation. */
    public static synchronized AppMetricaConfig getActivationConfig() {
        return config;
    }

    /** The events and errors in the order reported. */
    public static synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    /** The user profile's attributes as the reported updates left them. */
    public static synchronized Map<String, Object> getUserProfileAttributes() {
        return new HashMap<>(profile);
    }

    /** Class names of the activities resumed since auto-tracking was enabled, in order. */
    public static synchronized List<String> getTrackedActivities() {
        return new ArrayList<>(trackedActivities);
    }

    /** Forgets everything kept so far (for tests that start from nothing). */
    public static synchronized void reset() {
        config = null;
        appContext = null;
        reports.clear();
        profile.clear();
        trackedActivities.clear();
    }
}
