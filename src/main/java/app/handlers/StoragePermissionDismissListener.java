/*
 * Asks for the external storage write permission whenever the dialog it listens to is dismissed,
 * passing the caller's request code so the activity's permission result callback can tell which
 * request came back.
 */
package app.handlers;

import android.content.DialogInterface;

import fenromex.msearch.ui.activity.ActivityWithAnimation;
import androidx.core.app.ActivityCompat;

public final class StoragePermissionDismissListener implements DialogInterface.OnDismissListener {
    final public ActivityWithAnimation activity;
    final public int requestCode;

    public StoragePermissionDismissListener(ActivityWithAnimation activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }
}
