/*
 * Runs work on a new thread and posts results to the main looper; state goes from 0 when built, to
 * 1 after startThread, to 2 after a post.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

public abstract class ThreadRunner {
    public Thread worker;
    public int state;

    public ThreadRunner() {
        this.state = 0;
    }

    public final void startThread(Runnable runnable) {
        this.worker = new Thread(runnable);
        this.worker.start();
        this.state = 1;
    }

    public final void postToMainThread(Runnable runnable) {
        this.state = 2;
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
