package app.dispatch;

import app.imagedownload.ContextTask;

/**
 * Posted to the main thread when a ContextTask's download is done (mode 10): its loader learns
 * whether the image was too small to use.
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
        ContextTask task = (ContextTask) owner;
        // Without a loader the result is dropped.
        if (task.loader != null) {
            task.loader.onResult(task.tooSmall);
        }
    }
}
