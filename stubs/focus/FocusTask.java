/*
 * Stand-in for the autofocus task of QRCodeReaderView's camera code (not served by any registry that
 * this build reaches), under the name the tree's camera/AutoFocusManager uses: it waits the
 * manager's autofocus interval in the background and then lets the manager focus again, unless it
 * was cancelled meanwhile.
 */
package focus;

import android.os.AsyncTask;

import camera.AutoFocusManager;

public final class FocusTask extends AsyncTask<Object, Object, Object> {

    private final AutoFocusManager manager;

    public FocusTask(AutoFocusManager manager) {
        this.manager = manager;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            Thread.sleep(manager.autoFocusInterval);
        } catch (InterruptedException e) {
            // cancel(true) interrupts the wait: no new focus then.
            return null;
        }
        manager.start();
        return null;
    }
}
