/*
 * Wraps one speech recognizer behind a fixed set of settings. The Builder collects options and
 * their defaults, and build passes all of them to the constructor. The constructor picks one
 * delegate, once: either a platform recognizer or a native one fed through an audio-source
 * adapter. The prepare, startRecording, stopRecording and cancel calls go to that delegate under
 * the instance monitor. destroy releases the delegate and clears the reference, after which those
 * calls only log an error. The static helpers return the fixed list of supported languages and ask
 * the platform for its own list.
 */
package ru.yandex.speechkit;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.yandex.speechkit.internal.AudioSourceJniAdapter;
import ru.yandex.speechkit.internal.GoogleRecognitionHelper;
import ru.yandex.speechkit.internal.GoogleRecognizerImpl;
import ru.yandex.speechkit.internal.RecognizerJniImpl;
import ru.yandex.speechkit.internal.RecognizerListenerAdapter;
import ru.yandex.speechkit.internal.RecognizerListenerJniAdapter;
import ru.yandex.speechkit.internal.SKLog;

/**
 * Every getter returns the value captured at construction, so changing the Builder after build
 * does not affect an existing instance; the listener adapters get only a weak reference to this
 * wrapper.
 */
public final class OnlineRecognizer implements Recognizer {
    private final Language language;
    private OnlineModel onlineModel;
    private final boolean finishAfterFirstUtterance;
    private final long recordingTimeoutMs;
    private final long inactiveTimeoutMs;
    private final long waitForResultTimeoutMs;
    private final boolean waitForConnection;
    private final SoundFormat soundFormat;
    private final int encodingBitrate;
    private final int encodingComplexity;
    private final boolean disableAntimat;
    private final boolean vadEnabled;
    private final long silenceBetweenUtterancesMs;
    private final boolean enablePunctuation;
    private final boolean enableManualPunctuation;
    private final boolean requestBiometry;
    private final boolean enableMusicRecognition;
    private final boolean usePlatformRecognizer;
    /**
     * Wraps the caller's audio source. The same adapter is handed to the native delegate, and
     * getAudioSource reads the source back through it, so it is created even when the platform
     * delegate is chosen and never uses it.
     */
    private final AudioSourceJniAdapter audioSourceAdapter;
    private final String grammar;
    private final UniProxySession session;
    private final float newEnergyWeight;
    private final long reachabilityTimeoutMs;
    /**
     * The current delegate, set once by the constructor and cleared by destroy. Each lifecycle
     * method reads it while holding this object's monitor, so a null check and the call after it
     * cannot interleave with destroy on another thread.
     */
    private Recognizer recognizerImpl;

    /**
     * Возвращает пул языков, которые SpeechKit умеет распознавать
     */
    public static Language[] getSKRecognitionLanguages() {
        // A new array is built on each call, so a caller that changes the result does not change
        // what later calls return; exactly four languages are listed.
        return new Language[]{
                Language.RUSSIAN,
                Language.TURKISH,
                Language.UKRAINIAN,
                Language.ENGLISH
        };
    }

    /**
     * Запрашивает набор языков, доступных для распознавания на платформе
     */
    public static void requestPlatformRecognitionLanguages(Context context, GetPlatformLanguagesListener listener) {
        // Only a weak reference to the listener is passed on, so the caller must keep its own
        // strong reference until a callback arrives, or the listener may be garbage-collected
        // before the helper can reach it.
        GoogleRecognitionHelper.requestLanguageSettings(context, new WeakReference<>(listener));
    }

    /**
     * Builds the delegate from the shared audio adapter and a weak reference to the wrapper; its
     * only use is the anonymous instance that the constructor creates and calls at once.
     */
    interface RecognizerCreator {
        Recognizer create(AudioSourceJniAdapter jniAdapter, WeakReference<Recognizer> selfReference);
    }

    OnlineRecognizer(
            final RecognizerListener recognizerListener,
            AudioSource audioSource,
            final Language language,
            OnlineModel onlineModel,
            boolean finishAfterFirstUtterance,
            long recordingTimeoutMs,
            long inactiveTimeoutMs,
            long waitForResultTimeoutMs,
            boolean waitForConnection,
            SoundFormat soundFormat,
            int encodingBitrate,
            int encodingComplexity,
            boolean disableAntimat,
            final boolean vadEnabled,
            long silenceBetweenUtterancesMs,
            boolean enablePunctuation,
            boolean requestBiometry,
            boolean enableMusicRecognition,
            String grammar,
            UniProxySession session,
            float newEnergyWeight,
            long reachabilityTimeoutMs,
            boolean usePlatformRecognizer,
            boolean enableManualPunctuation
    ) {
        SKLog.logMethod();

        this.language = language;
        this.onlineModel = onlineModel;
        this.finishAfterFirstUtterance = finishAfterFirstUtterance;
        this.recordingTimeoutMs = recordingTimeoutMs;
        this.inactiveTimeoutMs = inactiveTimeoutMs;
        this.waitForResultTimeoutMs = waitForResultTimeoutMs;
        this.waitForConnection = waitForConnection;
        this.soundFormat = soundFormat;
        this.encodingBitrate = encodingBitrate;
        this.encodingComplexity = encodingComplexity;
        this.disableAntimat = disableAntimat;
        this.vadEnabled = vadEnabled;
        this.silenceBetweenUtterancesMs = silenceBetweenUtterancesMs;
        this.enablePunctuation = enablePunctuation;
        this.enableManualPunctuation = enableManualPunctuation;
        this.requestBiometry = requestBiometry;
        // The adapter must be assigned before the delegate is created, because the constructor's
        // last step passes this.audioSourceAdapter into the creator; moving this line below it
        // would hand the creator null.
        this.audioSourceAdapter = new AudioSourceJniAdapter(audioSource);
        this.enableMusicRecognition = enableMusicRecognition;
        this.grammar = grammar;
        this.session = session;
        this.newEnergyWeight = newEnergyWeight;
        this.reachabilityTimeoutMs = reachabilityTimeoutMs;
        this.usePlatformRecognizer = usePlatformRecognizer;

        // The anonymous creator captures the constructor parameters, not the fields, and runs at
        // once; its result becomes the delegate. Passing new WeakReference(this) lets the listener
        // adapters point back at this wrapper without the adapters themselves keeping it
        // reachable.
        this.recognizerImpl = new RecognizerCreator() {
            @Override
            public Recognizer create(AudioSourceJniAdapter jniAdapter, WeakReference<Recognizer> selfReference) {
                // The platform path uses only the language value, the listener and vadEnabled. The
                // audio adapter, model, timeouts, encoding, grammar, session and every other
                // setting are dropped. language must be non-null here because getValue is called
                // on it.
                if (usePlatformRecognizer) {
                    return new GoogleRecognizerImpl(
                            language.getValue(),
                            new RecognizerListenerAdapter(recognizerListener, selfReference),
                            vadEnabled
                    );
                }

                // The native path receives every setting. A null onlineModel becomes an empty
                // model name, and soundFormat must be non-null because getValue is called on it;
                // the Builder default arrives as SoundFormat.OPUS.getValue().
                return new RecognizerJniImpl(
                        jniAdapter,
                        new RecognizerListenerJniAdapter(recognizerListener, selfReference),
                        language,
                        (onlineModel != null ? onlineModel.getName() : ""),
                        true,
                        finishAfterFirstUtterance,
                        recordingTimeoutMs,
                        inactiveTimeoutMs,
                        waitForResultTimeoutMs,
                        waitForConnection,
                        soundFormat.getValue(),
                        encodingBitrate,
                        encodingComplexity,
                        disableAntimat,
                        vadEnabled,
                        silenceBetweenUtterancesMs,
                        enablePunctuation,
                        requestBiometry,
                        enableMusicRecognition,
                        grammar,
                        session,
                        newEnergyWeight,
                        reachabilityTimeoutMs,
                        enableManualPunctuation
                );
            }
        }.create(this.audioSourceAdapter, new WeakReference<Recognizer>(this));
    }

    /**
     * Read back through the adapter; no separate field stores the source.
     */
    public final AudioSource getAudioSource() {
        return audioSourceAdapter.getAudioSource();
    }

    public final Language getLanguage() {
        return language;
    }

    public final OnlineModel getOnlineModel() {
        return onlineModel;
    }

    public final boolean isFinishAfterFirstUtterance() {
        return finishAfterFirstUtterance;
    }

    public final long getRecordingTimeoutMs() {
        return recordingTimeoutMs;
    }

    public final long getInactiveTimeoutMs() {
        return inactiveTimeoutMs;
    }

    public final long getWaitForResultTimeoutMs() {
        return waitForResultTimeoutMs;
    }

    public final boolean isWaitForConnection() {
        return waitForConnection;
    }

    public final SoundFormat getSoundFormat() {
        return soundFormat;
    }

    public final int getEncodingBitrate() {
        return encodingBitrate;
    }

    public final int getEncodingComplexity() {
        return encodingComplexity;
    }

    public final boolean isDisableAntimat() {
        return disableAntimat;
    }

    public final boolean isVadEnabled() {
        return vadEnabled;
    }

    public final long getSilenceBetweenUtterancesMs() {
        return silenceBetweenUtterancesMs;
    }

    public final boolean isEnablePunctuation() {
        return enablePunctuation;
    }

    public final boolean isEnableManualPunctuation() {
        return enableManualPunctuation;
    }

    public final boolean isRequestBiometry() {
        return requestBiometry;
    }

    public final boolean isEnableMusicRecognition() {
        return enableMusicRecognition;
    }

    /**
     * This is the empty string unless the Builder was created with the grammar constructor, since
     * no setter changes it.
     */
    public final String getGrammar() {
        return grammar;
    }

    /**
     * This is null unless setUniProxySession was called on the Builder.
     */
    public final UniProxySession getSession() {
        return session;
    }

    public final float getNewEnergyWeight() {
        return newEnergyWeight;
    }

    public final long getReachabilityTimeoutMs() {
        return reachabilityTimeoutMs;
    }

    /**
     * When true, the delegate was built on the platform path, so most other getters report
     * settings the delegate never received.
     */
    public final boolean isUsePlatformRecognizer() {
        return usePlatformRecognizer;
    }

    @Override
    public final synchronized void prepare() {
        // After destroy the delegate is null. The call is then logged as illegal usage and ignored
        // rather than throwing, so callers get no error signal apart from the log.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }

        recognizerImpl.prepare();
    }

    @Override
    public final synchronized void destroy() {
        // destroy can be called repeatedly. The first call destroys the delegate and clears the
        // field. Any later call, including the one made from finalize, finds null and does
        // nothing.
        if (recognizerImpl != null) {
            recognizerImpl.destroy();
            // Clearing the reference is what sends prepare, startRecording, stopRecording and
            // cancel down their logged early-return branch from now on.
            recognizerImpl = null;
        }
    }

    @Override
    public final synchronized void startRecording() {
        // This is the same destroyed-instance guard as in prepare: log and return without touching
        // the delegate.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }

        recognizerImpl.startRecording();
    }

    @Override
    public final synchronized void stopRecording() {
        // If the recognizer was already destroyed, stopping is a logged no-op instead of an
        // exception.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }

        recognizerImpl.stopRecording();
    }

    @Override
    public final synchronized void cancel() {
        // Cancelling a destroyed recognizer only logs; it does not reach any delegate.
        if (recognizerImpl == null) {
            SKLog.e("Illegal usage: OnlineRecognizer has been destoyed");
            return;
        }

        recognizerImpl.cancel();
    }

    /**
     * Возвращает ту же модель, что и {@link #getOnlineModel()}
     */
    public final OnlineModel getModel() {
        return onlineModel;
    }

    @Override
    public final void finalize() throws Throwable {
        // super.finalize runs first, then destroy. Because destroy checks for null under the
        // monitor, a wrapper the caller already destroyed does no further work here.
        super.finalize();
        destroy();
    }

    @Override
    public final String toString() {
        // Lists the recognizer settings but leaves out the audio source, session and listener,
        // which Builder.toString does include.
        return "OnlineRecognizer{" +
                ", language=" + language +
                ", onlineModel=" + onlineModel +
                ", finishAfterFirstUtterance=" + finishAfterFirstUtterance +
                ", recordingTimeoutMs=" + recordingTimeoutMs +
                ", inactiveTimeoutMs=" + inactiveTimeoutMs +
                ", waitForResultTimeoutMs=" + waitForResultTimeoutMs +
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
                ", grammar=" + grammar +
                ", enableManualPunctuation=" + enableManualPunctuation +
                ", newEnergyWeight=" + newEnergyWeight +
                ", reachabilityTimeoutMs=" + reachabilityTimeoutMs +
                ", usePlatformRecognizer=" + usePlatformRecognizer +
                '}';
    }

    /**
     * Holds every setting with its default. Only language, model and listener are fixed by the
     * constructors, and each setter returns this so calls can be chained before build.
     */
    public static class Builder {

        private boolean finishAfterFirstUtterance = true;
        /**
         * Durations are kept in milliseconds: 20 * 1000 = 20000 ms of recording, 5 * 1000 = 5000
         * ms of inactivity and 10 * 1000 = 10000 ms of waiting for a result.
         */
        private long recordingTimeoutMs = 20 * 1000;
        private long inactiveTimeoutMs = 5 * 1000;
        private long waitForResultTimeoutMs = 10 * 1000;
        private boolean waitForConnection = false;
        /**
         * This default is built as soon as the Builder is created, so SpeechKit.getInstance() must
         * already have a context then, even if setAudioSource later replaces this source.
         */
        private AudioSource audioSource = new AutoStartStopAudioSource.Builder(SpeechKit.getInstance().getContext()).build();
        private SoundFormat soundFormat = SoundFormat.OPUS;
        private String grammar = "";
        private int encodingBitrate = 24000;
        private int encodingComplexity = 0;
        private boolean disableAntimat = false;
        private boolean vadEnabled = true;
        private long silenceBetweenUtterancesMs = 0;
        private boolean enablePunctuation = true;
        private boolean enableManualPunctuation = false;
        private boolean requestBiometry = false;
        private boolean enableMusicRecognition = false;
        /**
         * Left at the Java default of false; session below likewise starts as null and stays null
         * unless set.
         */
        private boolean usePlatformRecognizer;
        private UniProxySession session;
        private float newEnergyWeight = 0.9f;
        /**
         * Default of 5 * 1000 = 5000 ms, matching the five seconds stated on
         * setReachabilityTimeout.
         */
        private long reachabilityTimeoutMs = 5 * 1000;
        private final Language language;
        private OnlineModel onlineModel;
        private final RecognizerListener recognizerListener;

        /**
         * Использует модель "onthefly" с заданной грамматикой.
         */
        public Builder(Language language, String grammar, RecognizerListener recognizerListener) {
            this.language = language;
            // This constructor fixes the model to "onthefly" and is the only place where grammar
            // is set; the other constructor keeps grammar as the empty string.
            this.onlineModel = new OnlineModel("onthefly");
            this.recognizerListener = recognizerListener;
            this.grammar = grammar;
        }

        /**
         * Takes the model as given and does no check; a null model reaches the native path as an
         * empty model name.
         */
        public Builder(Language language, OnlineModel onlineModel, RecognizerListener recognizerListener) {
            this.language = language;
            this.onlineModel = onlineModel;
            this.recognizerListener = recognizerListener;
        }

        /**
         * Возвращать распознавание после первого высказанного предложения.
         * Иначе - возвращать все распознавания высказанные до закрытия сессии.
         * <p/>
         * Default value is true
         */
        public Builder setFinishAfterFirstUtterance(boolean finishAfterFirstUtterance) {
            this.finishAfterFirstUtterance = finishAfterFirstUtterance;
            return this;
        }

        /**
         * Default value is 5000 ms
         */
        public Builder setInactiveTimeout(final long time, final TimeUnit unit) {
            // TimeUnit.MILLISECONDS.convert truncates finer units and saturates on overflow. For
            // example, 2 SECONDS gives 2000, 1500 MICROSECONDS gives 1, and a very large DAYS
            // value gives Long.MAX_VALUE.
            this.inactiveTimeoutMs = TimeUnit.MILLISECONDS.convert(time, unit);
            return this;
        }

        /**
         * Задаёт сколько ждать результата распознавания.
         * <p/>
         * Default value is 10 000 ms
         */
        public Builder setWaitForResultTimeout(final long time, final TimeUnit unit) {
            // Uses the same millisecond conversion, so (10, SECONDS) stores the default 10000
            // again.
            this.waitForResultTimeoutMs = TimeUnit.MILLISECONDS.convert(time, unit);
            return this;
        }

        /**
         * Записывать звук в течении указанного времени.
         * <p/>
         * Default value is 20000 ms.
         * <p/>
         * Отменить запись можно с {@link OnlineRecognizer#stopRecording()}
         */
        public Builder setRecordingTimeout(final long time, final TimeUnit unit) {
            // Uses the same conversion; (30, SECONDS) stores 30000, which the native delegate
            // receives as recordingTimeoutMs.
            this.recordingTimeoutMs = TimeUnit.MILLISECONDS.convert(time, unit);
            return this;
        }

        /**
         * Начинать запись, когда подключение установлено.
         * <p/>
         * Default value is false
         */
        public Builder setWaitForConnection(boolean waitForConnection) {
            this.waitForConnection = waitForConnection;
            return this;
        }

        /**
         * Audio will be encoded using the specified format.
         * <p/>
         * Default value is OPUS
         */
        public Builder setSoundFormat(SoundFormat soundFormat) {
            // Must not be null when the native path is used, because the constructor calls
            // getValue on the stored format.
            this.soundFormat = soundFormat;
            return this;
        }

        /**
         * Битрейт аудио стрима.
         * <p/>
         * Default value is 24000
         */
        public Builder setEncodingBitrate(int encodingBitrate) {
            this.encodingBitrate = encodingBitrate;
            return this;
        }

        /**
         * Сложность сжатия аудио.
         * <p/>
         * Default value is 0
         */
        public Builder setEncodingComplexity(int encodingComplexity) {
            this.encodingComplexity = encodingComplexity;
            return this;
        }

        /**
         * Не фильтровать результаты ASR
         * <p/>
         * Default value is false.
         */
        public Builder setDisableAntimat(boolean disableAntimat) {
            this.disableAntimat = disableAntimat;
            return this;
        }

        /**
         * Использовать VAD (Voice Activity Detector).
         * <p/>
         * Default value is true
         */
        public Builder setVadEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return this;
        }

        /**
         * Сколько ждать паузы в разговоре, прежде чем считать фразу законченной.
         * <p/>
         * Default value is 0.
         */
        public Builder setSilenceBetweenUtterances(final long silenceBetweenUtterances, final TimeUnit unit) {
            // Uses the same conversion; (800, MILLISECONDS) stores 800 unchanged, and the default
            // stays 0 unless this is called.
            this.silenceBetweenUtterancesMs = TimeUnit.MILLISECONDS.convert(silenceBetweenUtterances, unit);
            return this;
        }

        /**
         * Включить пунктуацию в результатах распознавания.
         * <p/>
         * Default value is true.
         */
        public Builder setEnablePunctuation(boolean enablePunctuation) {
            this.enablePunctuation = enablePunctuation;
            return this;
        }

        /**
         * Включить ручную пунктуацию.
         * <p/>
         * Default value is false.
         */
        public Builder setEnableManualPunctuation(boolean enableManualPunctuation) {
            this.enableManualPunctuation = enableManualPunctuation;
            return this;
        }

        /**
         * Set custom source of audio. See {@link AudioSource} for details.
         * <p/>
         * Default - {@link AutoStartStopAudioSource}
         */
        public Builder setAudioSource(AudioSource audioSource) {
            // Replaces the default built in the Builder. Whichever source is set last is wrapped
            // in a new adapter at build time.
            this.audioSource = audioSource;
            return this;
        }

        /**
         * Запрашивать биометрические признаки.
         * <p/>
         * Default value is false.
         */
        public Builder setRequestBiometry(boolean requestBiometry) {
            this.requestBiometry = requestBiometry;
            return this;
        }

        /**
         * Включить распознавание музыки
         * <p/>
         * Default value is false.
         */
        public Builder setEnableMusicRecognition(boolean enableMusicRecognition) {
            this.enableMusicRecognition = enableMusicRecognition;
            return this;
        }

        /**
         * Установка сессии.
         */
        public Builder setUniProxySession(UniProxySession session) {
            // There is no default session; if this is never called, null is passed to the native
            // delegate.
            this.session = session;
            return this;
        }

        /**
         * Вес новой энергии.
         * <p/>
         * Default value is 0.9.
         */
        public Builder setNewEnergyWeight(float newEnergyWeight) {
            // The value is stored and forwarded to the native delegate as is, with no range check;
            // the platform path ignores it.
            this.newEnergyWeight = newEnergyWeight;
            return this;
        }

        /**
         * Таймаут проверки сети
         * <p/>
         * Default value is 5 seconds.
         */
        public Builder setReachabilityTimeout(final long reachabilityTimeoutMs, final TimeUnit unit) {
            // The parameter name ends in Ms, but the value is read in the given unit: (5, SECONDS)
            // stores 5000.
            this.reachabilityTimeoutMs = TimeUnit.MILLISECONDS.convert(reachabilityTimeoutMs, unit);
            return this;
        }

        /**
         * Использовать платформенное распознавание (Google) вместо распознавания SpeechKit.
         * <p/>
         * Default value is false.
         */
        public Builder setUsePlatformRecognizer(boolean usePlatformRecognizer) {
            // When true, build produces a wrapper whose delegate ignores almost every other
            // setting on this Builder.
            this.usePlatformRecognizer = usePlatformRecognizer;
            return this;
        }

        public OnlineRecognizer build() {
            // Each call creates a new recognizer and a new adapter around the same audioSource
            // object, so two builds from one Builder share that source.
            return new OnlineRecognizer(
                    recognizerListener,
                    audioSource,
                    language,
                    onlineModel,
                    finishAfterFirstUtterance,
                    recordingTimeoutMs,
                    inactiveTimeoutMs,
                    waitForResultTimeoutMs,
                    waitForConnection,
                    soundFormat,
                    encodingBitrate,
                    encodingComplexity,
                    disableAntimat,
                    vadEnabled,
                    silenceBetweenUtterancesMs,
                    enablePunctuation,
                    requestBiometry,
                    enableMusicRecognition,
                    grammar,
                    session,
                    newEnergyWeight,
                    reachabilityTimeoutMs,
                    usePlatformRecognizer,
                    enableManualPunctuation
            );
        }

        @Override
        public String toString() {
            // Unlike the recognizer's own toString, this includes the listener, the audio source
            // and the session, with the session wrapped in single quotes.
            return "OnlineRecognizer.Builder{" +
                    "language=" + language +
                    ", onlineModel=" + onlineModel +
                    ", finishAfterFirstUtterance=" + finishAfterFirstUtterance +
                    ", recordingTimeout=" + recordingTimeoutMs +
                    ", inactiveTimeout=" + inactiveTimeoutMs +
                    ", waitForResultTimeout=" + waitForResultTimeoutMs +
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
                    ", grammar=" + grammar +
                    ", session='" + session + '\'' +
                    ", newEnergyWeight=" + newEnergyWeight +
                    ", reachabilityTimeoutMs=" + reachabilityTimeoutMs +
                    ", usePlatformRecognizer=" + usePlatformRecognizer +
                    '}';
        }

    }

    /**
     * Receives the reply to requestPlatformRecognitionLanguages through onResult, with a user
     * language and a list of language strings, or through onError.
     */
    public interface GetPlatformLanguagesListener {
        void onResult(String userLanguage, List<String> availableLanguages);

        void onError();
    }
}
