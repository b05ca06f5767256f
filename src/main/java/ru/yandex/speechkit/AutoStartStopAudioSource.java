/*
 * Audio source that starts recording when it gains a listener and stops when the last listener
 * leaves. Both changes happen on the working thread, and unsubscribe blocks its caller until any
 * resulting stop has completed.
 */
package ru.yandex.speechkit;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import ru.yandex.speechkit.internal.SKLog;

public class AutoStartStopAudioSource extends BaseAudioSource {
    AutoStartStopAudioSource(Context context, int sampleRate, int bufferCaptureTimeout) {
        super(context, sampleRate, bufferCaptureTimeout);
    }

    //called in workingThread
    @Override
    protected void subscribeLocked(AudioSourceListener listener) {
        SKLog.logMethod();
        super.subscribeLocked(listener);
        // Recording starts here only when a listener was actually added and no record thread is
        // running.
        if (hasListeners() && !isStarted()) startLocked();
    }

    @Override
    public void unsubscribe(final AudioSourceListener listener) {
        SKLog.logMethod();
        final CountDownLatch latch = new CountDownLatch(1);
        boolean posted = post(new Runnable() {
            @Override
            public void run() {
                unsubscribeLocked(listener);
                if (!hasListeners()) {
                    stopLocked(latch);
                } else {
                    latch.countDown();
                }
            }
        });

        // The latch is counted down at once if listeners remain, or by fireAndResetStopEvents once
        // the record thread has finished. If the post is refused, there is no wait. Listener
        // callbacks run on the working thread, so a call from inside one would wait on a runnable
        // that cannot run.
        if (posted) {
            try {
                latch.await();
            } catch (InterruptedException e) {/*Do nothing*/}
        }
    }

}
