/*
 * When the dialog it is attached to is dismissed, by any route, asks for the camera permission on
 * the given activity; the activity's permission result callback receives request code 11.
 */
package app.handlers;

import android.content.DialogInterface;

import fenromex.msearch.ui.activity.ActivityWithAnimation;
import androidx.core.app.ActivityCompat;

public final class CameraPermissionDismissListener implements DialogInterface.OnDismissListener {
    final public ActivityWithAnimation activity;

    public CameraPermissionDismissListener(ActivityWithAnimation activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 11);
    }
}
