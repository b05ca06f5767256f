package app.dispatch;

import android.content.Context;
import android.widget.Toast;

import app.imagedownload.ContextTask;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * Posted to the main thread when a ContextTask's download is done (mode 10): its loader learns
 * whether the image was too small to use. Mode 9 tells that a legacy home-screen shortcut may not
 * have been added.
 */
public final class ActionRunnable implements Runnable {
    public final Object owner;
    public final int mode;

    public ActionRunnable(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 9) {
            // Posted after a home-screen shortcut went out by the legacy broadcast, which cannot
            // tell whether the launcher took it (IntentHelper.addHomeScreenShortcut).
            Context context = (Context) owner;
            ToastHelper.show(context, context.getString(R.string.SBEVAddDeviceScreenFail), Toast.LENGTH_SHORT);
            return;
        }
        ContextTask task = (ContextTask) owner;
        // Without a loader the result is dropped.
        if (task.loader != null) {
            task.loader.onResult(task.tooSmall);
        }
    }
}
