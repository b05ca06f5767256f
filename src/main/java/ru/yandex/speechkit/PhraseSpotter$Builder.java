/*
 * Gathers a model path and a listener, plus an optional audio source and a logging flag, and
 * passes them to the PhraseSpotter constructor in build(). The setters return this builder so
 * calls can be chained.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PhraseSpotter$Builder {
    /**
     * Stays off unless setIsLoggingEnabled(true) is called.
     */
    private boolean isLoggingEnabled = false;
    @NonNull
    private final String modelPath;
    @NonNull
    private PhraseSpotterListener listener;
    /**
     * Left null unless set. In that case PhraseSpotter builds its own 16000 Hz auto start/stop
     * source.
     */
    @Nullable
    private AudioSource audioSource;

    /** Device voice input phrase spotter.
     * @param modelPath path to model file
     * @param listener phrase spotter callback listener
     */
    public PhraseSpotter$Builder(@NonNull String modelPath, @NonNull final PhraseSpotterListener listener) {
        this.listener = listener;
        this.modelPath = modelPath;
    }

    @NonNull
    public PhraseSpotter$Builder setAudioSource(@Nullable AudioSource audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public PhraseSpotter$Builder setIsLoggingEnabled(boolean isLoggingEnabled) {
        this.isLoggingEnabled = isLoggingEnabled;
        return this;
    }

    @NonNull
    public PhraseSpotter build() {
        // Each call builds a new PhraseSpotter from the current values.
        return new PhraseSpotter(modelPath, audioSource, listener, this.isLoggingEnabled);
    }

    @NonNull
    @Override
    public String toString() {
        return "PhraseSpotter.Builder{" +
                "listener=" + listener +
                ", modelPath='" + modelPath + "'" +
                ", isLoggingEnabled='" + isLoggingEnabled + "'" +
                ", audioSource=" + audioSource +
                "}";
    }
}
