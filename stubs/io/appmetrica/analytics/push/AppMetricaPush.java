/*
 * Stand-in for io.appmetrica.analytics.push.AppMetricaPush of the AppMetrica push SDK, which no
 * registry that this build reaches serves. Nothing is registered for pushes: it keeps the context
 * that push was activated with, where a test reads it.
 */
package io.appmetrica.analytics.push;

import android.content.Context;

public final class AppMetricaPush {

    private static Context activatedContext;

    private AppMetricaPush() {
    }

    public static synchronized void activate(Context context) {
        activatedContext = context;
    }

    /** The context of the activate call, null before it. */
    public static synchronized Context getActivatedContext() {
        return activatedContext;
    }
}
