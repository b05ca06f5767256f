/*
 * Adds an explicit start call to the base audio source. Instances come from the Builder, because
 * the constructor is package-private.
 */
package ru.yandex.speechkit;

import android.content.Context;

import ru.yandex.speechkit.internal.SKLog;

public final class ManualStartStopAudioSource extends BaseAudioSource {

    /**
     * @param sampleRateHz sample rate of the audio signal in hertz
     * @param bufferCaptureTimeout buffer capture timeout
     */
    ManualStartStopAudioSource(final Context context, final int sampleRateHz, final int bufferCaptureTimeout) {
        super(context, sampleRateHz, bufferCaptureTimeout);
    }

    /**
     * Starts audio recording.
     */
    public final void start() {
        SKLog.logMethod();
        // The flag check runs as a task handed to post rather than on the caller's thread. Only
        // when isStartedFlagChanged returns true is the start notification put at the front of the
        // main handler's queue, ahead of work already waiting there.
        post(new Runnable() {
            @Override
            public final void run() {
                if (isStartedFlagChanged()) {
                    getMainHandler().postAtFrontOfQueue(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    notifyOnDetectedStartRecording();
                                }
                            });
                }
            }
        });
    }
}
