package ru.yandex.speechkit;

import android.content.Context;

public class AutoStartStopAudioSource$Builder {
    protected Context context;
    /**
     * With the defaults of 150 ms and 16000 Hz, the minimum read buffer is 150 * 2 * 16000 / 1000
     * = 4800 bytes.
     */
    private int bufferCaptureTimeout = 150;
    private int sampleRateHz = 16000;

    /**
     * Создание билдера для AutoStartStopAudioSource
     *
     * @param context контекст
     */
    public AutoStartStopAudioSource$Builder(Context context) {
        this.context = context;
    }

    /**
     * Установка таймаута захвата буфера
     *
     *  @param bufferCaptureTimeout таймаут для чтения из буфера
     */
    public AutoStartStopAudioSource$Builder setBufferCaptureTimeout(int bufferCaptureTimeout) {
        this.bufferCaptureTimeout = bufferCaptureTimeout;
        return this;
    }

    /**
     * Установка частоты дискретизации
     *
     *  @param sampleRateHz частота дискретизации
     */
    public AutoStartStopAudioSource$Builder setSampleRateHz(int sampleRateHz) {
        this.sampleRateHz = sampleRateHz;
        return this;
    }

    /**
     * Создание AutoStartStopAudioSource
     * @return сконфигурированный AutoStartStopAudioSource
     */
    public AutoStartStopAudioSource build() {
        // Every build creates a new source that starts its own working thread.
        return new AutoStartStopAudioSource(context, sampleRateHz, bufferCaptureTimeout);
    }

}
