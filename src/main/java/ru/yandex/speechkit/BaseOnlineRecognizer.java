package ru.yandex.speechkit;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ru.yandex.speechkit.internal.AudioSourceJniAdapter;
import ru.yandex.speechkit.internal.SKLog;

/**
 * Online recognizer that delegates its work to a recognizer created by a
 * {@link RecognizerCreator} and holds a {@link ru.yandex.speechkit.UniProxySession UniProxySession}.
 */
public class BaseOnlineRecognizer implements Recognizer {

    private final Language language;
    private OnlineModel onlineModel;
    private final boolean finishAfterFirstUtterance;
    private final long recordingTimeoutMs;
    private final long inactiveTimeoutMs;
    private final int soundCacheLength;
    private final boolean waitForConnection;
    private final SoundFormat soundFormat;
    private final int encodingBitrate;
    private final int encodingComplexity;
    private final boolean disableAntimat;
    private final boolean vadEnabled;
    private final long silenceBetweenUtterancesMs;
    private final boolean enablePunctuation;
    private final boolean requestBiometry;
    private final boolean enableMusicRecognition;
    private final AudioSourceJniAdapter audioSourceAdapter;
    private final UniProxySession session;
    private Recognizer recognizerImpl;

    /**
     * Package-private; instances come from Builder subclasses. The recognizer creator is called
     * last, after every field is assigned.
     */
    BaseOnlineRecognizer(AudioSourceJniAdapter audioSourceAdapter,
                         Language language,
                         OnlineModel onlineModel,
                         boolean finishAfterFirstUtterance,
                         long recordingTimeoutMs,
                         long inactiveTimeoutMs,
                         int soundCacheLength,
                         boolean waitForConnection,
                         SoundFormat soundFormat,
                         int encodingBitrate,
                         int encodingComplexity,
                         boolean disableAntimat,
                         boolean vadEnabled,
                         long silenceBetweenUtterancesMs,
                         boolean enablePunctuation,
                         boolean requestBiometry,
                         boolean enableMusicRecognition,
                         UniProxySession session,
                         RecognizerCreator recognizerCreator) {
        // The returned instance is not used; only the call itself happens here.
        SpeechKit.getInstance();
        this.language = language;
        this.onlineModel = onlineModel;
        this.finishAfterFirstUtterance = finishAfterFirstUtterance;
        this.recordingTimeoutMs = recordingTimeoutMs;
        this.inactiveTimeoutMs = inactiveTimeoutMs;
        this.soundCacheLength = soundCacheLength;
        this.waitForConnection = waitForConnection;
        this.soundFormat = soundFormat;
        this.encodingBitrate = encodingBitrate;
        this.encodingComplexity = encodingComplexity;
        this.disableAntimat = disableAntimat;
        this.vadEnabled = vadEnabled;
        this.silenceBetweenUtterancesMs = silenceBetweenUtterancesMs;
        this.enablePunctuation = enablePunctuation;
        this.requestBiometry = requestBiometry;
        this.audioSourceAdapter = audioSourceAdapter;
        this.enableMusicRecognition = enableMusicRecognition;
        this.session = session;
        // A weak reference is passed so the created recognizer does not keep this wrapper
        // reachable. That lets finalize() run and destroy the inner recognizer.
        this.recognizerImpl = recognizerCreator.create(this.audioSourceAdapter, new WeakReference<Recognizer>(this));
    }

    /**
     * Return audio source
     * @return current audio source.
     */
    public AudioSource getAudioSource() {
        // Delegates to the adapter passed at construction, which may differ from what the builder
        // held.
        return this.audioSourceAdapter.getAudioSource();
    }

    /**
     * Return recognition language
     * @return current language.
     */
    public Language getLanguage() {
        return language;
    }

    /**
     * Return online model
     * @return current online model.
     */
    public OnlineModel getOnlineModel() {
        return onlineModel;
    }

    /**
     * Return property that determines if recognition should be finished after first detected utterance
     * @return the finish-after-first-utterance flag.
     */
    public boolean isFinishAfterFirstUtterance() {
        return finishAfterFirstUtterance;
    }

    /**
     * Return maximum recording time
     * @return maximum recording time in ms.
     */
    public long getRecordingTimeoutMs() {
        return recordingTimeoutMs;
    }

    /**
     * Return inactivity timeout
     * @return inactivity timeout in ms.
     */
    public long getInactiveTimeoutMs() {
        return inactiveTimeoutMs;
    }

    /**
     * Return maximum sound cache length.
     * @return maximum sound cache length.
     */
    public int getSoundCacheLength() {
        return soundCacheLength;
    }

    /**
     * Return property that determines if recognizer should wait for connection before recording
     * @return the wait-for-connection flag.
     */
    public boolean isWaitForConnection() {
        return waitForConnection;
    }

    /**
     * Return sound format
     * @return sound format
     */
    public SoundFormat getSoundFormat() {
        return soundFormat;
    }

    /**
     * Returns the bitrate given at construction; the builder default is 24000.
     */
    public int getEncodingBitrate() {
        return encodingBitrate;
    }

    /**
     * Returns the complexity given at construction; the builder default is 0.
     */
    public int getEncodingComplexity() {
        return encodingComplexity;
    }

    /**
     * Return the antimat property
     * @return the disable-antimat flag.
     */
    public boolean isDisableAntimat() {
        return disableAntimat;
    }

    /**
     * Return property that determines if the voice-activity-detection is enabled
     * @return the VAD flag.
     */
    public boolean isVadEnabled() {
        return vadEnabled;
    }

    /**
     * Returns the value in milliseconds, already converted by the builder; the default is 0.
     */
    public long getSilenceBetweenUtterancesMs() {
        return silenceBetweenUtterancesMs;
    }

    /**
     * Returns the punctuation flag; the builder default is true.
     */
    public boolean isEnablePunctuation() {
        return enablePunctuation;
    }

    /**
     * Return property that determines if biometry should be requested
     * @return the request-biometry flag.
     */
    public boolean isRequestBiometry() {
        return requestBiometry;
    }

    /**
     * Return property that determines if music should be recognized.
     * @return the music recognition flag.
     */
    public boolean isEnableMusicRecognition() {
        return enableMusicRecognition;
    }

    /**
     * Return uni proxy session.
     * @return uni proxy session associated with this recognizer.
     */
    public UniProxySession getSession() {
        return session;
    }

    /**
     * Prepares the underlying recognizer. Only logs an error if this recognizer has been destroyed.
     */
    @Override
    public synchronized void prepare() {
        // After destroy() this and the other control methods only log and return; they never
        // throw.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.prepare();
    }

    /**
     * Destroys the underlying recognizer and releases the reference to it.
     */
    @Override
    public synchronized void destroy() {
        // Safe to call repeatedly: once the inner recognizer is null, later calls do nothing.
        if (recognizerImpl != null) {
            recognizerImpl.destroy();
            recognizerImpl = null;
        }
    }

    /**
     * Same destroyed-state guard as prepare().
     */
    @Override
    public synchronized void startRecording() {
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.startRecording();
    }

    /**
     * Same destroyed-state guard as prepare().
     */
    @Override
    public synchronized void stopRecording() {
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.stopRecording();
    }

    /**
     * Cancels current recognition process of the underlying recognizer.
     */
    @Override
    public synchronized void cancel() {
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }
        recognizerImpl.cancel();
    }

    /**
     * Returns the same object as getOnlineModel().
     */
    public OnlineModel getModel() {
        return onlineModel;
    }

    /**
     * Calls destroy() on finalization.
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable
    {
        // Runs on the finalizer thread; destroy() is synchronized, so it cannot interleave with
        // the control methods.
        super.finalize();
        this.destroy();
    }

    @Override
    public String toString() {
        // Omits the audio source adapter and the session.
        return "OnlineRecognizer{" +
                ", language=" + language +
                ", onlineModel=" + onlineModel +
                ", finishAfterFirstUtterance=" + finishAfterFirstUtterance +
                ", recordingTimeoutMs=" + recordingTimeoutMs +
                ", inactiveTimeoutMs=" + inactiveTimeoutMs +
                ", soundCacheLength=" + soundCacheLength +
                ", waitForConnection=" + waitForConnection +
                ", soundFormat=" + soundFormat +
                ", encodingBitrate=" + encodingBitrate +
                ", encodingComplexity=" + encodingComplexity +
                ", disableAntimat=" + disableAntimat +
                ", vadEnabled=" + vadEnabled +
                ", silenceBetweenUtterancesMs=" + silenceBetweenUtterancesMs +
                ", enablePunctuation=" + enablePunctuation +
                ", requestBiometry=" + requestBiometry +
                ", enableMusicRecognition=" + enableMusicRecognition +
                '}';
    }

    /**
     * Called once, from the constructor, with the audio adapter and a weak reference to the new
     * recognizer.
     */
    interface RecognizerCreator {
        Recognizer create(AudioSourceJniAdapter audioSourceAdapter, WeakReference<Recognizer> recognizer);
    }

    /**
     * T is the concrete builder type, so the setters return it and calls can chain without casts.
     */
    public static abstract class Builder<T extends Builder<T>> {

        protected final Language language;
        protected OnlineModel onlineModel;
        protected final RecognizerListener recognizerListener;
        protected boolean finishAfterFirstUtterance = true;
        /**
         * 20 * 1000 = 20000 ms, that is 20 seconds.
         */
        protected long recordingTimeoutMs = 20 * 1000;
        /**
         * 5 * 1000 = 5000 ms, that is 5 seconds.
         */
        protected long inactiveTimeoutMs = 5 * 1000;
        protected int soundCacheLength = -1;
        protected boolean waitForConnection = false;
        /**
         * Built when the builder is created, so SpeechKit must already hold a context. This source
         * is created even if setAudioSource() replaces it later.
         */
        protected AudioSource audioSource = new AutoStartStopAudioSource.Builder(SpeechKit.getInstance().getContext()).build();
        protected SoundFormat soundFormat = SoundFormat.OPUS;
        protected int encodingBitrate = 24000;
        protected int encodingComplexity = 0;
        protected boolean disableAntimat = false;
        protected boolean vadEnabled = true;
        protected long silenceBetweenUtterancesMs = 0;
        protected boolean enablePunctuation = true;
        protected boolean requestBiometry = false;
        protected boolean enableMusicRecognition = false;
        protected UniProxySession session;

        /**
         * Creates new Builder instance.
         * @param language language used for recognition
         * @param onlineModel online model used for recognition
         * @param recognizerListener recognizer listener
         */
        public Builder(Language language, OnlineModel onlineModel, RecognizerListener recognizerListener) {
            this.language = language;
            this.onlineModel = onlineModel;
            this.recognizerListener = recognizerListener;
            // Every builder starts with its own new session unless setUniProxySession() replaces
            // it.
            this.session = new UniProxySession.Builder().build();
        }

        /**
         * Sets the property, that determines if recognition should be finished after first detected utterance
         * @param finishAfterFirstUtterance the finish-after-first-utterance flag
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setFinishAfterFirstUtterance(boolean finishAfterFirstUtterance) {
            this.finishAfterFirstUtterance = finishAfterFirstUtterance;
            return getThis();
        }

        /**
         * Sets the inactivity timeout
         * @param inactiveTimeout the inactivity timeout in the given unit
         * @param timeUnit the unit of the timeout
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setInactiveTimeout(long inactiveTimeout, TimeUnit timeUnit) {
            // Stored in milliseconds. Finer units truncate, e.g. 1500 microseconds becomes 1 ms.
            // Coarser units saturate at Long.MAX_VALUE on overflow. Negative values are not
            // rejected.
            this.inactiveTimeoutMs = TimeUnit.MILLISECONDS.convert(inactiveTimeout, timeUnit);
            return getThis();
        }

        /**
         * Sets the maximum recording time
         * @param recordingTimeout the maximum recording time in the given unit
         * @param timeUnit the unit of the timeout
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setRecordingTimeout(long recordingTimeout, TimeUnit timeUnit) {
            // Same conversion rules as setInactiveTimeout, e.g. 30 seconds becomes 30000 ms.
            this.recordingTimeoutMs = TimeUnit.MILLISECONDS.convert(recordingTimeout, timeUnit);
            return getThis();
        }

        /**
         * Sets the sound cache length
         * @param length the sound cache length
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setSoundCacheLength(int length) {
            // No range check; the value is stored as given, and the default is -1.
            this.soundCacheLength = length;
            return getThis();
        }

        /**
         * Sets the property, that determines if recognizer should wait for connection before recording
         * @param waitForConnection the wait-for-connection flag
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setWaitForConnection(boolean waitForConnection) {
            this.waitForConnection = waitForConnection;
            return getThis();
        }

        /**
         * Sets the used sound format
         * @param soundFormat the used sound format
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setSoundFormat(SoundFormat soundFormat) {
            this.soundFormat = soundFormat;
            return getThis();
        }

        /**
         * Sets the encoding bitrate
         * @param encodingBitrate encoding bitrate
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setEncodingBitrate(int encodingBitrate) {
            this.encodingBitrate = encodingBitrate;
            return getThis();
        }

        /**
         * Sets the encoding complexity
         * @param encodingComplexity encoding complexity
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setEncodingComplexity(int encodingComplexity) {
            this.encodingComplexity = encodingComplexity;
            return getThis();
        }

        /**
         * Sets the antimat property
         * @param disableAntimat the disable-antimat flag
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setDisableAntimat(boolean disableAntimat) {
            this.disableAntimat = disableAntimat;
            return getThis();
        }

        /**
         * Sets the property, that determines if the voice-activity-detection is enabled
         * @param vadEnabled the VAD flag
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setVadEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return getThis();
        }

        /**
         * Sets timeout between different utterances.
         * @param silenceBetweenUtterances new timeout value in the given unit
         * @param timeunit the unit of the timeout
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setSilenceBetweenUtterances(long silenceBetweenUtterances, TimeUnit timeunit) {
            // Converted to milliseconds with the same truncation and saturation rules as the other
            // timeouts.
            this.silenceBetweenUtterancesMs = TimeUnit.MILLISECONDS.convert(silenceBetweenUtterances, timeunit);
            return getThis();
        }

        /**
         * Sets the property, that determines if punctuation is enabled
         * @param enablePunctuation the punctuation flag
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setEnablePunctuation(boolean enablePunctuation) {
            this.enablePunctuation = enablePunctuation;
            return getThis();
        }

        /**
         * Sets the audio source used for recording.
         * @param audioSource audio source used for recording
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setAudioSource(AudioSource audioSource) {
            // Replaces the default source built at field initialization; null is not rejected
            // here.
            this.audioSource = audioSource;
            return getThis();
        }

        /**
         * Sets the property, that determines if biometry should be requested
         * @param requestBiometry the request-biometry flag
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setRequestBiometry(boolean requestBiometry) {
            this.requestBiometry = requestBiometry;
            return getThis();
        }

        public T setEnableMusicRecognition(boolean enableMusicRecognition) {
            this.enableMusicRecognition = enableMusicRecognition;
            return getThis();
        }

        /**
         * Sets uni proxy session for given recognizer.
         * @param session uni proxy session
         * @return this {@link BaseOnlineRecognizer.Builder} instance
         */
        public T setUniProxySession(UniProxySession session) {
            // Stored as given, with no null check; it replaces the session made in the
            // constructor.
            this.session = session;
            return getThis();
        }

        @Override
        public String toString() {
            // Unlike the recognizer's toString, this includes the listener and the audio source.
            return "OnlineRecognizer.Builder{" +
                    "language=" + language +
                    ", onlineModel=" + onlineModel +
                    ", finishAfterFirstUtterance=" + finishAfterFirstUtterance +
                    ", recordingTimeout=" + recordingTimeoutMs +
                    ", inactiveTimeout=" + inactiveTimeoutMs +
                    ", soundCacheLength=" + soundCacheLength +
                    ", waitForConnection=" + waitForConnection +
                    ", recognizerListener=" + recognizerListener +
                    ", audioSource=" + audioSource +
                    ", soundFormat=" + soundFormat +
                    ", encodingBitrate=" + encodingBitrate +
                    ", encodingComplexity=" + encodingComplexity +
                    ", disableAntimat=" + disableAntimat +
                    ", vadEnabled=" + vadEnabled +
                    ", silenceBetweenUtterancesMs=" + silenceBetweenUtterancesMs +
                    ", enablePunctuation=" + enablePunctuation +
                    ", requestBiometry=" + requestBiometry +
                    ", enableMusicRecognition=" + enableMusicRecognition +
                    ", session='" + session + '\'' +
                    '}';
        }

        /**
         * Allows chaining.
         * @return current instance.
         */
        protected abstract T getThis();

        /**
         * Build recognizer.
         * @return recognizer instance.
         */
        public abstract BaseOnlineRecognizer build();
    }
}
