/*
 * Runs speech recognition on an embedded offline model by wrapping a native RecognizerJniImpl. The
 * Builder collects the listener, model path, language, audio source and tuning values on top of
 * defaults, and build() passes them to the package-private constructor. The constructor wraps the
 * audio source in an AudioSourceJniAdapter and creates the impl, filling every online-only
 * argument with a fixed value. The control calls are synchronized and forward to the impl while it
 * exists; after destroy() they only log an error. finalize() also calls destroy.
 */
package ru.yandex.speechkit;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ru.yandex.speechkit.internal.AudioSourceJniAdapter;
import ru.yandex.speechkit.internal.RecognizerJniImpl;
import ru.yandex.speechkit.internal.RecognizerListenerJniAdapter;
import ru.yandex.speechkit.internal.SKLog;

/**
 * Recognizer, working with offline models.
 */
public final class OfflineRecognizer implements Recognizer {

    private final AudioSourceJniAdapter audioSourceAdapter;
    private final boolean finishAfterFirstUtterance;
    private final long recordingTimeoutMs;
    private final long inactiveTimeoutMs;
    private final boolean vadEnabled;
    private final float newEnergyWeight;
    private String embeddedModelPath;
    /**
     * This is the only state that changes after construction. It stays non-null from the
     * constructor until destroy(), and every control method checks it under the instance lock.
     */
    private Recognizer recognizerImpl;

    OfflineRecognizer (RecognizerListener recognizerListener,
                       AudioSource audioSource,
                       Language language,
                       boolean finishAfterFirstUtterance,
                       long recordingTimeoutMs,
                       long inactiveTimeoutMs,
                       boolean vadEnabled,
                       float newEnergyWeight, String embeddedModelPath) {
        SpeechKit.getInstance();
        this.finishAfterFirstUtterance = finishAfterFirstUtterance;
        this.recordingTimeoutMs = recordingTimeoutMs;
        this.inactiveTimeoutMs = inactiveTimeoutMs;
        this.vadEnabled = vadEnabled;
        this.newEnergyWeight = newEnergyWeight;
        this.embeddedModelPath = embeddedModelPath;
        this.audioSourceAdapter = new AudioSourceJniAdapter(audioSource);
        // The arguments are positional. Only the adapter, listener, language, model path, finish
        // flag, timeouts, VAD flag and energy weight come from the caller; PCM format, zeros,
        // falses, null and "" are constants, so their order must match RecognizerJniImpl's
        // constructor. The listener adapter holds this recognizer through a WeakReference, so
        // callbacks do not keep it reachable.
        this.recognizerImpl = new RecognizerJniImpl(
                this.audioSourceAdapter,
                new RecognizerListenerJniAdapter(recognizerListener, new WeakReference<Recognizer>(this)),
                language,
                embeddedModelPath,
                false,
                finishAfterFirstUtterance,
                recordingTimeoutMs,
                inactiveTimeoutMs,
                0,
                false,
                SoundFormat.PCM.getValue(),
                0,
                0,
                false,
                vadEnabled,
                0,
                false,
                false,
                false,
                null,
                newEnergyWeight,
                0,
                ""
        );
    }

    /**
     * This asks the adapter rather than storing the source in a field of its own.
     */
    public final AudioSource getAudioSource() {
        return this.audioSourceAdapter.getAudioSource();
    }

    /**
     * Return property that determines if the recognition process should be finished after first detected utterance
     * @return the finish-after-first-utterance flag.
     */
    public final boolean isFinishAfterFirstUtterance() {
        return finishAfterFirstUtterance;
    }

    /**
     * Returns inactivity timeout
     * @return inactivity timeout in ms.
     */
    public final long getInactiveTimeoutMs() {
        return inactiveTimeoutMs;
    }

    /**
     * Returns maximum recording time
     * @return maximum recording time in ms.
     */
    public final long getRecordingTimeoutMs() {
        return recordingTimeoutMs;
    }

    /**
     * Return property that determines if the voice-activity-detection is enabled
     * @return the VAD flag.
     */
    public final boolean isVadEnabled() {
        return vadEnabled;
    }

    public final float getNewEnergyWeight() {
        return newEnergyWeight;
    }

    public final String getEmbeddedModelPath() {
        return embeddedModelPath;
    }

    /**
     * Prepares the underlying recognizer. Only logs an error if this recognizer has been destroyed.
     */
    @Override
    public final synchronized void prepare() {
        // A destroyed recognizer cannot be prepared again; the call is logged and ignored rather
        // than throwing.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OfflineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.prepare();
    }

    /**
     * Destroys the underlying recognizer and releases the reference to it.
     */
    @Override
    public final synchronized void destroy() {
        // A second call finds null and returns silently, unlike the other methods, which log.
        if (recognizerImpl != null) {
            recognizerImpl.destroy();
            recognizerImpl = null;
        }
    }

    @Override
    public final synchronized void startRecording() {
        // The same guard as prepare, so a call after destroy is logged and dropped.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OfflineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.startRecording();
    }

    @Override
    public final synchronized void stopRecording() {
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OfflineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.stopRecording();
    }

    /**
     * Cancels current recognition process of the underlying recognizer.
     */
    @Override
    public final synchronized void cancel() {
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OfflineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.cancel();
    }

    /**
     * Calls {@link #destroy()} on finalization.
     * @throws Throwable
     */
    @Override
    public final void finalize() throws Throwable {
        // Because destroy() checks for null, this is a no-op for a recognizer that was already
        // destroyed explicitly.
        super.finalize();
        this.destroy();
    }

    @Override
    public final String toString() {
        // recognizerImpl prints as null after destroy, which shows whether the instance is still
        // usable.
        return "OfflineRecognizer{" +
                "recognizerImpl=" + recognizerImpl +
                ", audioSourceAdapter=" + audioSourceAdapter +
                ", finishAfterFirstUtterance=" + finishAfterFirstUtterance +
                ", recordingTimeoutMs=" + recordingTimeoutMs +
                ", inactiveTimeoutMs=" + inactiveTimeoutMs +
                ", vadEnabled=" + vadEnabled +
                ", newEnergyWeight=" + newEnergyWeight +
                ", embeddedModelPath=\'" + embeddedModelPath + '\'' +
                '}';
    }

    /**
     * Defaults are a 20000 ms recording timeout, a 5000 ms inactivity timeout, VAD on, finish
     * after the first utterance, and energy weight 0.9. Each setter returns the same builder for
     * chaining.
     */
    public static class Builder {

        private final RecognizerListener recognizerListener;
        private String embeddedModelPath = "";
        private AudioSource audioSource;
        private boolean finishAfterFirstUtterance = true;
        private final Language language;
        private long recordingTimeoutMs = 20 * 1000;
        private long inactiveTimeoutMs = 5 * 1000;
        private boolean vadEnabled = true;
        private float newEnergyWeight = 0.9f;

        /**
         * @param embeddedModelPath path to embedded model.
         * @param language recognition language.
         * @param recognizerListener recognizer listener
         */
        public Builder(String embeddedModelPath, Language language, RecognizerListener recognizerListener) {
            // A default audio source is always built here from the SpeechKit context, even if
            // setAudioSource later replaces it, so SpeechKit must already have a context.
            this.audioSource = new AutoStartStopAudioSource.Builder(SpeechKit.getInstance().getContext()).build();
            this.embeddedModelPath = embeddedModelPath;
            this.language = language;
            this.recognizerListener = recognizerListener;
        }

        public Builder setFinishAfterFirstUtterance(boolean finishAfterFirstUtterance) {
            this.finishAfterFirstUtterance = finishAfterFirstUtterance;
            return this;
        }

        public Builder setRecordingTimeout(long recordingTimeout, TimeUnit timeUnit) {
            // For example, (30, SECONDS) gives 30000 ms. TimeUnit.convert truncates, so (1500,
            // MICROSECONDS) gives 1 ms, and values that overflow clamp to Long.MAX_VALUE.
            this.recordingTimeoutMs = TimeUnit.MILLISECONDS.convert(recordingTimeout, timeUnit);
            return this;
        }

        public Builder setInactiveTimeout(long inactiveTimeout, TimeUnit timeUnit) {
            // This converts the same way as the recording timeout, so (2, MINUTES) gives 120000
            // ms.
            this.inactiveTimeoutMs = TimeUnit.MILLISECONDS.convert(inactiveTimeout, timeUnit);
            return this;
        }

        public Builder setVadEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return this;
        }

        public Builder setAudioSource(AudioSource audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        /**
         * No range check is made; the float reaches the native impl unchanged.
         */
        public Builder setNewEnergyWeight(float newEnergyWeight) {
            this.newEnergyWeight = newEnergyWeight;
            return this;
        }

        /**
         * Each call creates a new recognizer with its own native impl. The builder can be reused,
         * and every result has to be destroyed separately or left to finalization.
         */
        public OfflineRecognizer build() {
            return new OfflineRecognizer(recognizerListener, audioSource, language, finishAfterFirstUtterance, recordingTimeoutMs, inactiveTimeoutMs, vadEnabled, newEnergyWeight, embeddedModelPath);
        }

        @Override
        public String toString() {
            return "OfflineRecognizer.Builder{" +
                    "recognizerListener=" + recognizerListener +
                    ", embeddedModelPath='" + embeddedModelPath + '\'' +
                    ", audioSource=" + audioSource +
                    ", finishAfterFirstUtterance=" + finishAfterFirstUtterance +
                    ", language=" + language +
                    ", recordingTimeoutMs=" + recordingTimeoutMs +
                    ", inactiveTimeoutMs=" + inactiveTimeoutMs +
                    ", vadEnabled=" + vadEnabled +
                    ", newEnergyWeight=" + newEnergyWeight +
                    '}';
        }
    }

}
