/*
 * Collects settings for a ManualStartStopAudioSource and returns itself from each setter so calls
 * can be chained. build passes context, sample rate and capture timeout to the source's
 * package-private constructor. Unset values default to 16000 Hz and a capture timeout of 150.
 */
package ru.yandex.speechkit;

import android.content.Context;

/**
 * Builder for ManualStartStopAudioSource instances.
 */
public class ManualStartStopAudioSource$Builder {
    private Context context;

    /**
     * buffer capture timeout
     */
    private int bufferCaptureTimeout = 150;

    /**
     * sample rate of the audio signal in hertz
     */
    private int sampleRateHz = 16000;

    public ManualStartStopAudioSource$Builder(final Context context) {
        this.context = context;
    }

    /**
     * No range check is done here or in build, so the value reaches the source exactly as given.
     */
    public ManualStartStopAudioSource$Builder setBufferCaptureTimeout(int bufferCaptureTimeout) {
        this.bufferCaptureTimeout = bufferCaptureTimeout;
        return this;
    }

    public ManualStartStopAudioSource$Builder setSampleRateHz(int sampleRateHz) {
        this.sampleRateHz = sampleRateHz;
        return this;
    }

    /**
     * Each call creates a new source, so one builder can produce several sources with the same
     * settings.
     */
    public ManualStartStopAudioSource build() {
        return new ManualStartStopAudioSource(context, sampleRateHz, bufferCaptureTimeout);
    }

    @Override
    public String toString() {
        return "Builder{" +
                "context=" + context +
                ", bufferCaptureTimeout=" + bufferCaptureTimeout +
                ", sampleRateHz=" + sampleRateHz +
                '}';
    }
}
