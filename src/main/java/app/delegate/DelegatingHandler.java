/*
 * Decides whether a measurement receiver component inside the app's own package is currently
 * enabled, using the package manager. It also serves as a scroll listener that ignores every
 * event, wraps an object given at construction and can hand out a fresh empty deque.
 */
package app.delegate;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayDeque;
import java.util.Objects;

public final class DelegatingHandler implements NestedScrollView.OnScrollChangeListener {
    public static DelegatingHandler instance;
    public final Object delegate;

    public DelegatingHandler(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns true only when the receiver, looked up by class name within the context's package,
     * is found and its enabled flag is set; a null package manager or an unknown component yields
     * false.
     */
    public static boolean isMeasurementReceiverEnabled(Context context) {
        Objects.requireNonNull(context);
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return false;
            ActivityInfo receiverInfo = packageManager.getReceiverInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0);
            if (receiverInfo != null && receiverInfo.enabled) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
        return false;
    }

    /**
     * Scroll changes are accepted but ignored.
     */
    @Override
    public final void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /**
     * Each call returns a new, empty deque.
     */
    public final Object n() {
        return new ArrayDeque<>();
    }
}
