/*
 * Phrase spotter that feeds audio from an AudioSource into a PhraseSpotterJniImpl loaded with the
 * given model, and reports results through a listener adapter. The constructor wires three
 * objects: a listener adapter with a weak reference back to this spotter, an audio source adapter,
 * and the implementation that takes both. The control calls are synchronized and only log after
 * destroy(). destroy() stops the implementation if it still has a handle, destroys it and the
 * listener adapter, and drops all three references.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.yandex.speechkit.internal.AudioSourceJniAdapter;
import ru.yandex.speechkit.internal.PhraseSpotterJniImpl;
import ru.yandex.speechkit.internal.PhraseSpotterListenerJniAdapter;
import ru.yandex.speechkit.internal.SKLog;

public final class PhraseSpotter {
    private PhraseSpotterJniImpl phraseSpotterImpl;
    private PhraseSpotterListenerJniAdapter phraseSpotterListenerJniAdapter;
    private AudioSourceJniAdapter audioSourceJniAdapter;

    @NonNull
    private final String modelPath;

    private final boolean isLoggingEnabled;

    /**
     * Sample rate for the default audio source. It is applied only when the builder supplies no
     * source.
     */
    private static final int MODEL_SAMPLE_RATE = 16000;

    PhraseSpotter(String modelPath, @Nullable AudioSource audioSource, @NonNull PhraseSpotterListener phraseSpotterListener, boolean isLoggingEnabled) {
        SKLog.logMethod();
        this.modelPath = modelPath;
        this.isLoggingEnabled = isLoggingEnabled;

        // Uses a weak reference so the adapter does not keep this spotter strongly reachable.
        this.phraseSpotterListenerJniAdapter = new PhraseSpotterListenerJniAdapter(phraseSpotterListener, new WeakReference<PhraseSpotter>(this));
        // A null source is replaced by an auto start/stop source at 16000 Hz, built from the
        // context held by the SpeechKit singleton.
        AudioSource actualAudioSource = audioSource != null
                ? audioSource
                : new AutoStartStopAudioSource$Builder(SpeechKit.getInstance().getContext())
                        .setSampleRateHz(PhraseSpotter.MODEL_SAMPLE_RATE)
                        .build();
        this.audioSourceJniAdapter = new AudioSourceJniAdapter(actualAudioSource);

        // Both adapters must be created first, because the implementation takes them as arguments.
        phraseSpotterImpl = new PhraseSpotterJniImpl(
                audioSourceJniAdapter,
                phraseSpotterListenerJniAdapter,
                modelPath,
                isLoggingEnabled
        );
    }

    /**
     * Prepares the phrase spotter.
     */
    public final synchronized void prepare() {
        if (phraseSpotterImpl == null) {
            SKLog.e("Illegal usage: PhraseSpotter has been destroyed");
            return;
        }
        phraseSpotterImpl.prepare();
    }

    /**
     * Spotter's model path as given to the builder.
     *
     * @return model file path
     */
    @NonNull
    public final String getModelPath() {
        return modelPath;
    }

    /**
     * Model wrapper console logging flag.
     *
     * @return true if logging is enabled
     */
    public final boolean isLoggingEnabled() {
        return isLoggingEnabled;
    }

    /**
     * @return phrase spotter audio source, or null after destroy()
     */
    @Nullable
    public final AudioSource getAudioSource() {
        // Copies the field to a local so the null check and the call read the same value. This
        // method is not synchronized, so destroy() may null the field at the same time.
        AudioSourceJniAdapter audioSourceJniAdapter = this.audioSourceJniAdapter;
        if (audioSourceJniAdapter != null) {
            return audioSourceJniAdapter.getAudioSource();
        }
        return null;
    }

    /**
     * Starts phrase spotting.
     */
    public final synchronized void start() {
        if (phraseSpotterImpl == null) {
            SKLog.e("Illegal usage: PhraseSpotter has been destroyed");
            return;
        }
        phraseSpotterImpl.start();
    }

    /**
     * Stops phrase spotting.
     */
    public final synchronized void stop() {
        if (phraseSpotterImpl == null) {
            SKLog.e("Illegal usage: PhraseSpotter has been destroyed");
            return;
        }
        phraseSpotterImpl.stop();
    }

    /**
     * Destroy NativeHandle and release Listener/AudioSource references
     */
    public final synchronized void destroy() {
        if (phraseSpotterImpl != null) {
            // stop() is sent only while the implementation still reports a non-zero native handle.
            // destroy() is called either way.
            if (phraseSpotterImpl.getNativeHandle() != 0) {
                phraseSpotterImpl.stop();
            }
            phraseSpotterImpl.destroy();
            phraseSpotterImpl = null;
            phraseSpotterListenerJniAdapter.destroy();
            phraseSpotterListenerJniAdapter = null;
            // The audio source adapter is only dropped, not destroyed. From here on,
            // getAudioSource() returns null.
            audioSourceJniAdapter = null;
        }
    }

    /**
     * Destroy NativeHandle and release Listener/AudioSource references
     */
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    @Override
    @NonNull
    public final String toString() {
        return "PhraseSpotter{" +
                "phraseSpotterImpl=" + phraseSpotterImpl +
                ", phraseSpotterListenerJniAdapter=" + phraseSpotterListenerJniAdapter +
                ", audioSourceJniAdapter=" + audioSourceJniAdapter +
                ", modelPath='" + modelPath + "'" +
                ", isLoggingEnabled='" + isLoggingEnabled + "'" +
                '}';
    }
}
