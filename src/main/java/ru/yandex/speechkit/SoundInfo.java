/*
 * Value holder for a sound format: a SoundFormat plus channel count, sample rate and sample size,
 * set once in the constructor and only read afterwards.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;

/**
 * Describes the format of sound data.
 */
public class SoundInfo {
    @NonNull
    private SoundFormat format;
    private int channelCount;
    private int sampleRate;
    private int sampleSize;

    /**
     * No range checks are made, so zero or negative values are stored exactly as given.
     */
    public SoundInfo(@NonNull SoundFormat format, int channelCount, int sampleRate, int sampleSize) {
        this.format = format;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
    }

    @NonNull
    public SoundFormat getFormat() {
        return format;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @NonNull
    @Override
    public String toString() {
        return "SoundInfo{" +
                "format=" + format +
                ", channelCount=" + channelCount +
                ", sampleRate=" + sampleRate +
                ", sampleSize=" + sampleSize +
                '}';
    }
}
