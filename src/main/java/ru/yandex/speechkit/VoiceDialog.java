/*
 * Builds and drives a native voice dialog engine that handles phrase spotting, speech recognition,
 * server requests and speech output. It adds start, finish and cancel sounds (earcons) around
 * recognition. The constructor wraps the caller's listener and chooses the audio pipeline: a plain
 * source, a muting wrapper or an echo-cancelling wrapper. It then creates the native object from
 * the configuration. The public control methods are synchronized on the dialog, do nothing once
 * destroy has run, and forward to the native object. The playEarcorns flag is shared by
 * startVoiceInput, the listener wrapper and the sound methods; the nested Builder supplies
 * defaults.
 */
package ru.yandex.speechkit;

import android.content.Context;
import android.media.AudioManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.yandex.speechkit.gui.AudioHelper;
import ru.yandex.speechkit.gui.WavFileHelper.WavFile;
import ru.yandex.speechkit.internal.AudioSourceJniAdapter;
import ru.yandex.speechkit.internal.SKLog;
import ru.yandex.speechkit.internal.VoiceDialogJniImpl;
import ru.yandex.speechkit.internal.VoiceDialogListenerJniAdapter;

/**
 * Основной интерфейс для взаимодействия с SpeechKit. Позволяет настраивать параметры распознавания речи и
 * синтеза.
 */
@SuppressWarnings("WeakerAccess")
public class VoiceDialog {

    /**
     * The listener as given by the caller. The native side never sees it directly; it gets the
     * earcon-aware wrapper made in the constructor.
     */
    private final VoiceDialogListener voiceDialogListener;

    private final Language language;
    private final String phraseSpotterModelPath;
    private final String interruptionPhraseSpotterModelPath;
    private final OnlineModel recognizerModel;
    private final long recognizerInactiveTimeoutMs;
    private final boolean disableAntimat;
    private final long connectionTimeoutMs;
    private final long vinsRequestTimeoutMs;
    private final long synthesisChunkTimeoutMs;
    private final long keepAliveTimeoutMs;
    private final String url;
    private final float ttsSpeed;
    private final Emotion ttsEmotion;
    private final Voice ttsSpeaker;
    private final AudioProcessingMode audioProcessingMode;
    private final AudioSource audioSource;
    /**
     * Holds the same reference as voiceDialogListener. It is package-visible so the static
     * completion callbacks can deliver onRecognitionBegin to the client after the start sound.
     */
    final VoiceDialogListener originalVoiceDialogListener;
    private final boolean isPSLoggingEnabled;

    /**
     * Becomes null in destroy; every public control method checks it and returns early after
     * logging.
     */
    private VoiceDialogJniImpl voiceDialogJni;
    private VoiceDialogListenerJniAdapter voiceDialogListenerJniAdapter;
    private AudioSourceJniAdapter audioSourceJniAdapter;
    /**
     * At most one of these two wrappers is non-null. The constructor sets the one that matches
     * audioProcessingMode, and onRecognitionBeginImpl and the completion callbacks use it.
     */
    MutingAudioSource mutingAudioSource;
    EchoCancellingAudioSource echoCancellingAudioSource;

    /**
     * Set by startVoiceInput and cleared once a finish or cancel sound plays, or when recognition
     * ends. This means at most one such sound plays per voice input.
     */
    boolean playEarcorns;

    VoiceDialog(
            final VoiceDialogListener voiceDialogListener,
            final AudioSource audioSource,
            final Language language,
            final String phraseSpotterModelPath,
            final String interruptionPhraseSpotterModelPath,
            final OnlineModel recognizerModel,
            final long recognizerInactiveTimeoutMs,
            final boolean disableAntimat,
            final String uniProxyUrl,
            final long connectionTimeoutMs,
            final long vinsRequestTimeoutMs,
            final long synthesisChunkTimeoutMs,
            final long keepAliveTimeoutMs,
            final float ttsSpeed,
            final Voice ttsSpeaker,
            final Emotion ttsEmotion,
            final AudioProcessingMode audioProcessingMode,
            final boolean isPSLoggingEnabled) {
        SKLog.logMethod();

        SpeechKit.getInstance();

        this.voiceDialogListener = voiceDialogListener;
        this.language = language;
        this.phraseSpotterModelPath = phraseSpotterModelPath;
        this.interruptionPhraseSpotterModelPath = interruptionPhraseSpotterModelPath;
        this.recognizerModel = recognizerModel;
        this.recognizerInactiveTimeoutMs = recognizerInactiveTimeoutMs;
        this.disableAntimat = disableAntimat;
        this.url = uniProxyUrl;
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.vinsRequestTimeoutMs = vinsRequestTimeoutMs;
        this.synthesisChunkTimeoutMs = synthesisChunkTimeoutMs;
        this.keepAliveTimeoutMs = keepAliveTimeoutMs;
        this.ttsSpeed = ttsSpeed;
        this.ttsSpeaker = ttsSpeaker;
        this.ttsEmotion = ttsEmotion;
        this.audioProcessingMode = audioProcessingMode;
        originalVoiceDialogListener = voiceDialogListener;
        this.isPSLoggingEnabled = isPSLoggingEnabled;

        // The adapter gets the wrapper rather than the raw listener, so recognition begin, end and
        // error pass through the earcon logic. It holds only a weak reference to this dialog,
        // which does not keep the dialog from being garbage collected.
        voiceDialogListenerJniAdapter = new VoiceDialogListenerJniAdapter(
                createEarconsAwareListener(voiceDialogListener),
                new WeakReference<>(this));

        AudioSource internalAudioSource = audioSource;
        // When no audio source was given, a default AutoStartStopAudioSource is built from the
        // SpeechKit context.
        if (audioSource == null) {
            internalAudioSource = new AutoStartStopAudioSource.Builder(
                    SpeechKit.getInstance().getContext()
            ).build();
        }

        // Equality is tested on the constant, so a null mode does not throw here and falls through
        // to the plain source. For example, the Builder default MUTE wraps the source in a
        // MutingAudioSource and keeps it in mutingAudioSource for later muting.
        if (AudioProcessingMode.ECHO_CANCEL.equals(audioProcessingMode)) {
            echoCancellingAudioSource = new EchoCancellingAudioSource(internalAudioSource);
            this.audioSource = echoCancellingAudioSource;
        } else if (AudioProcessingMode.MUTE.equals(audioProcessingMode)) {
            mutingAudioSource = new MutingAudioSource(internalAudioSource);
            this.audioSource = mutingAudioSource;
        } else {
            this.audioSource = internalAudioSource;
        }
        // The adapter wraps the final, possibly wrapped, source, so the native engine reads audio
        // through the mute or echo-cancelling layer.
        audioSourceJniAdapter = new AudioSourceJniAdapter(this.audioSource);

        // Enums and the model are passed as plain values. This means language, recognizerModel,
        // ttsSpeaker and ttsEmotion must be non-null, or construction fails with a
        // NullPointerException.
        voiceDialogJni = new VoiceDialogJniImpl(
                voiceDialogListenerJniAdapter,
                audioSourceJniAdapter,
                language.getValue(),
                phraseSpotterModelPath,
                interruptionPhraseSpotterModelPath,
                recognizerModel.getName(),
                recognizerInactiveTimeoutMs,
                disableAntimat,
                uniProxyUrl,
                connectionTimeoutMs,
                vinsRequestTimeoutMs,
                synthesisChunkTimeoutMs,
                keepAliveTimeoutMs,
                ttsSpeed,
                ttsSpeaker.getValue(),
                ttsEmotion.getValue(),
                audioProcessingMode,
                isPSLoggingEnabled
        );
    }

    /**
     * Подготовка к распознаванию.
     */
    public synchronized void prepare() {
        SKLog.logMethod();

        // After destroy, calls are logged and ignored instead of throwing, so late calls from the
        // client are harmless.
        if (voiceDialogJni == null) {
            SKLog.e("Illegal usage: VoiceDialogJni has been destroyed");
            return;
        }

        voiceDialogJni.prepare();
    }

    /**
     * Включение постоянного распознавания ключевой фразы.
     */
    public synchronized void startPhraseSpotter() {
        SKLog.logMethod();

        if (voiceDialogJni == null) {
            SKLog.e("Illegal usage: VoiceDialogJni has been destroyed");
            return;
        }

        voiceDialogJni.startPhraseSpotter();
    }

    /**
     * Явное включение процесса распознавания.
     *
     * @param voiceDialogParams Данные, передаваемые на сервер vins.
     * @param playEarcorns Включение звуковых сигналов о готовности к распознаванию.
     */
    public synchronized void startVoiceInput(
            final JSONObject voiceDialogParams,
            final boolean playEarcorns) {
        SKLog.logMethod();

        if (voiceDialogJni == null) {
            SKLog.e("Illegal usage: VoiceDialogJni has been destroyed");
            return;
        }

        // The caller's choice is ANDed with a check that the music stream volume is non-zero. For
        // example, true with volume 0 becomes false, so no earcons play. If the context is null,
        // the caller's value is kept unchanged.
        this.playEarcorns = playEarcorns;
        Context context = SpeechKit.getInstance().getContext();
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.playEarcorns &= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0;
        }

        // The native side receives the method argument, not the volume-adjusted field.
        voiceDialogJni.startVoiceInput(voiceDialogParams, playEarcorns);
    }

    /**
     * Явное включение запроса данных на сервер vins.
     *
     * @param voiceDialogParams Данные, передаваемые на сервер vins.
     */
    public synchronized void startVinsRequest(final JSONObject voiceDialogParams) {
        SKLog.logMethod();

        if (voiceDialogJni == null) {
            SKLog.e("Illegal usage: VoiceDialogJni has been destroyed");
            return;
        }

        voiceDialogJni.startVinsRequest(voiceDialogParams);
    }

    /**
     * Завершение распознавания по требованию.
     */
    public synchronized void stopRecognition() {
        SKLog.logMethod();

        if (voiceDialogJni == null) {
            SKLog.e("Illegal usage: VoiceDialogJni has been destroyed");
            return;
        }

        // The finish sound plays only if playEarcorns is still set, meaning recognition has not
        // already ended or failed.
        voiceDialogJni.stopRecognition();
        playFinishSound();
    }

    /**
     * Принудительное прерывание текущего процесса.
     */
    public synchronized void cancel() {
        SKLog.logMethod();

        if (voiceDialogJni == null) {
            SKLog.e("Illegal usage: VoiceDialogJni has been destroyed");
            return;
        }

        // The cancel sound follows the native cancel and, like the finish sound, depends on
        // playEarcorns still being set.
        voiceDialogJni.cancel();
        playCancelSound();
    }

    /**
     * Освобождение ресурсов диалога.
     */
    @SuppressWarnings("deprecation")
    public synchronized void destroy() {
        SKLog.logMethod();

        // A second call finds voiceDialogJni null and does nothing, so destroy can be called
        // explicitly and again from finalize.
        if (voiceDialogJni != null) {
            // Cancel is sent only while the native handle is non-zero.
            if (voiceDialogJni.getNativeHandle() != 0) {
                voiceDialogJni.cancel();
            }
            // The native object is destroyed before the listener adapter is torn down. Fields are
            // nulled so the guards in the public methods take effect.
            voiceDialogJni.destroy();
            voiceDialogJni = null;

            if (voiceDialogListenerJniAdapter != null) {
                voiceDialogListenerJniAdapter.destroy();
            }
            voiceDialogListenerJniAdapter = null;
            audioSourceJniAdapter = null;

            // Calls releaseAll on the shared AudioHelper singleton, not on an object owned by this
            // dialog alone.
            AudioHelper.getInstance().releaseAll();
        }
    }

    /**
     * Calls destroy when the object is garbage collected, so native resources are freed even if
     * the client never calls destroy. The null guard in destroy makes this a no-op after an
     * explicit destroy.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public VoiceDialogListener getVoiceDialogListener() {
        return voiceDialogListener;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public Language getLanguage() {
        return language;
    }

    public String getPhraseSpotterModelPath() {
        return phraseSpotterModelPath;
    }

    public OnlineModel getRecognizerModel() {
        return recognizerModel;
    }

    public long getRecognizerInactiveTimeoutMs() {
        return recognizerInactiveTimeoutMs;
    }

    public String getUniProxyUrl() {
        return url;
    }

    public float getTtsSpeed() {
        return ttsSpeed;
    }

    public Voice getTtsSpeaker() {
        return ttsSpeaker;
    }

    public Emotion getTtsEmotion() {
        return ttsEmotion;
    }

    public boolean isDisableAntimat() {
        return disableAntimat;
    }

    public AudioProcessingMode getAudioProcessingMode() {
        return audioProcessingMode;
    }

    public long getKeepAliveTimeoutMs() {
        return keepAliveTimeoutMs;
    }

    //CHECKSTYLE:OFF
    @Override
    public String toString() {
        // Includes the native object and adapters, which print as null after destroy.
        return "VoiceDialog{" +
                "voiceDialogJni=" + voiceDialogJni +
                ", voiceDialogListenerJniAdapter=" + voiceDialogListenerJniAdapter +
                ", audioSourceJniAdapter=" + audioSourceJniAdapter +
                ", voiceDialogListener=" + voiceDialogListener +
                ", audioSource=" + audioSource +
                ", language=" + language +
                ", phraseSpotterModelPath='" + phraseSpotterModelPath + '\'' +
                ", interruptionPhraseSpotterModelPath='" + interruptionPhraseSpotterModelPath + '\'' +
                ", recognizerModel=" + recognizerModel +
                ", recognizerInactiveTimeoutMs=" + recognizerInactiveTimeoutMs +
                ", disableAntimat=" + disableAntimat +
                ", url='" + url + '\'' +
                ", connectionTimeoutMs='" + connectionTimeoutMs + '\'' +
                ", vinsRequestTimeoutMs='" + vinsRequestTimeoutMs + '\'' +
                ", synthesisChunkTimeoutMs='" + synthesisChunkTimeoutMs + '\'' +
                ", keepAliveTimeoutMs=" + keepAliveTimeoutMs +
                ", ttsSpeed=" + ttsSpeed +
                ", ttsSpeaker=" + ttsSpeaker +
                ", ttsEmotion=" + ttsEmotion +
                ", audioProcessingMode=" + audioProcessingMode +
                ", isPSLoggingEnabled=" + isPSLoggingEnabled +
                '}';
    }
    //CHECKSTYLE:ON

    final void playCancelSound() {
        // Clears the flag before playing, so a recognition error followed by cancel plays only one
        // cancel sound. It is package-visible because the listener wrapper also calls it.
        SKLog.logMethod();

        if (playEarcorns) {
            playEarcorns = false;
            Context context = SpeechKit.getInstance().getContext();
            AudioHelper.getInstance().playCancelSound(context);
        }
    }

    /**
     * Uses the same clear-then-play rule as playCancelSound. The flag is shared, so after either
     * sound neither plays again until the next startVoiceInput.
     */
    private void playFinishSound() {
        SKLog.logMethod();

        if (playEarcorns) {
            playEarcorns = false;
            Context context = SpeechKit.getInstance().getContext();
            AudioHelper.getInstance().playFinishSound(context);

        }
    }

    /**
     * Runs when the native side reports recognition begin and decides when the client's
     * onRecognitionBegin fires. With no earcons, or zero volume, it fires at once. In MUTE mode
     * the microphone is muted and the event waits until the start sound completes. In ECHO_CANCEL
     * mode the event fires at once and the sound is fed to the echo canceller. Any other mode
     * fires at once and plays without a callback.
     */
    final void onRecognitionBeginImpl() {
        Context context = SpeechKit.getInstance().getContext();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume is checked again here because it may have changed since startVoiceInput.
        if (!playEarcorns || am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            SKLog.d("Volume equals zero or platform recognizer is used.");
            originalVoiceDialogListener.onRecognitionBegin(this);
            return;
        } else {
            SKLog.d("Play sound");
        }

        AudioHelper.AudioCompletionCallback callback = null;
        // mutingAudioSource is only set when the mode was MUTE at construction, so the null check
        // guards the mode and the wrapper disagreeing.
        if (AudioProcessingMode.MUTE.equals(audioProcessingMode) && mutingAudioSource != null) {
            callback = new UnmuteVoiceDialogCallback(new WeakReference<>(this));
            // Muting before playback keeps the microphone from capturing the start sound.
            // UnmuteVoiceDialogCallback undoes this.
            mutingAudioSource.muteAudio(true);
        } else if (AudioProcessingMode.ECHO_CANCEL.equals(audioProcessingMode) && echoCancellingAudioSource != null) {
            callback = new FinishEchoCancellingCallback(new WeakReference<>(this));

            originalVoiceDialogListener.onRecognitionBegin(this);
            // The same asset that is about to play is loaded as the cancellation buffer. A failure
            // is only logged, and the sound still plays without that buffer.
            try {
                WavFile wavFile = new WavFile(context, "sounds/start.wav");
                echoCancellingAudioSource.appendCancellationBuffer(wavFile.getInfo(), wavFile.getBuffer());
            } catch (Exception ex) {
                SKLog.e("Failed to set earcon cancellation buffer: " + ex);
            }
        } else {
            originalVoiceDialogListener.onRecognitionBegin(this);
        }

        // callback is null in the plain branch, so nothing runs when the sound finishes.
        AudioHelper.getInstance().playStartSound(
                context,
                "sounds/start.wav",
                callback);
    }

    /**
     * Forwards every event to the client unchanged except three. Recognition begin goes to
     * onRecognitionBeginImpl instead of straight to the client. Recognition end is forwarded and
     * then clears playEarcorns, so a later stop or cancel plays no sound. Recognition error is
     * forwarded and then plays the cancel sound.
     */
    private VoiceDialogListener createEarconsAwareListener(final VoiceDialogListener listener) {
        return new VoiceDialogListener() {
            @Override
            public void onPhraseSpotterBegin(VoiceDialog voiceDialog) {
                listener.onPhraseSpotterBegin(voiceDialog);
            }

            @Override
            public void onPhraseSpotted(VoiceDialog voiceDialog, String s) {
                listener.onPhraseSpotted(voiceDialog, s);
            }

            @Override
            public void onPhraseSpotterError(VoiceDialog voiceDialog, Error error) {
                listener.onPhraseSpotterError(voiceDialog, error);
            }

            @Override
            public void onInterruptionPhraseSpotted(VoiceDialog voiceDialog, String s) {
                listener.onInterruptionPhraseSpotted(voiceDialog, s);
            }

            @Override
            public void onRecognitionBegin(VoiceDialog voiceDialog) {
                // The voiceDialog argument is not used; onRecognitionBeginImpl works on the
                // enclosing dialog.
                onRecognitionBeginImpl();
            }

            @Override
            public void onRecognitionVoice(VoiceDialog voiceDialog, float v, boolean b) {
                listener.onRecognitionVoice(voiceDialog, v, b);
            }

            @Override
            public void onRecognitionResults(VoiceDialog voiceDialog, Recognition recognition, boolean b) {
                listener.onRecognitionResults(voiceDialog, recognition, b);
            }

            @Override
            public void onRecognitionEnd(VoiceDialog voiceDialog) {
                listener.onRecognitionEnd(voiceDialog);
                // Clearing happens after the client callback, so the client sees the end event
                // before the flag changes.
                playEarcorns = false;
            }

            @Override
            public void onRecognitionError(VoiceDialog voiceDialog, Error error) {
                listener.onRecognitionError(voiceDialog, error);
                // playCancelSound clears the flag, so a following cancel call from the client
                // plays no second sound.
                playCancelSound();
            }

            @Override
            public void onVinsRequestBegin(VoiceDialog voiceDialog) {
                listener.onVinsRequestBegin(voiceDialog);
            }

            @Override
            public void onVinsResponse(VoiceDialog voiceDialog, VinsResponse vinsResponse) {
                listener.onVinsResponse(voiceDialog, vinsResponse);
            }

            @Override
            public void onVinsError(VoiceDialog voiceDialog, Error error) {
                listener.onVinsError(voiceDialog, error);
            }

            @Override
            public void onSayingBegin(VoiceDialog voiceDialog) {
                listener.onSayingBegin(voiceDialog);
            }

            @Override
            public void onSayingEnd(VoiceDialog voiceDialog) {
                listener.onSayingEnd(voiceDialog);
            }

            @Override
            public void onSayingError(VoiceDialog voiceDialog, Error error) {
                listener.onSayingError(voiceDialog, error);
            }
        };
    }

    /**
     * Runs when the start sound finishes in MUTE mode. It is static and holds only a weak
     * reference, so a pending sound does not keep the dialog alive; if the dialog was collected,
     * nothing happens. It locks the dialog, the same monitor the public methods use.
     */
    private static class UnmuteVoiceDialogCallback implements AudioHelper.AudioCompletionCallback {
        private final WeakReference<VoiceDialog> voiceDialogRef;

        UnmuteVoiceDialogCallback(final WeakReference<VoiceDialog> voiceDialogRef) {
            this.voiceDialogRef = voiceDialogRef;
        }

        @Override
        public void onCompletion() {
            VoiceDialog voiceDialog = voiceDialogRef.get();
            if (voiceDialog != null) {
                synchronized (voiceDialog) {
                    // Unmuting comes before the client is told recognition began, so audio is live
                    // by the time onRecognitionBegin runs.
                    if (voiceDialog.mutingAudioSource != null) {
                        voiceDialog.mutingAudioSource.muteAudio(false);
                        voiceDialog.originalVoiceDialogListener.onRecognitionBegin(voiceDialog);
                    }
                }
            }
        }
    }

    /**
     * Runs when the start sound finishes in ECHO_CANCEL mode and ends echo cancellation. It uses
     * the same weak-reference and locking rules as UnmuteVoiceDialogCallback.
     */
    private static class FinishEchoCancellingCallback implements AudioHelper.AudioCompletionCallback {
        private final WeakReference<VoiceDialog> voiceDialogRef;

        FinishEchoCancellingCallback(final WeakReference<VoiceDialog> voiceDialogRef) {
            this.voiceDialogRef = voiceDialogRef;
        }

        @Override
        public void onCompletion() {
            VoiceDialog voiceDialog = voiceDialogRef.get();
            if (voiceDialog != null) {
                synchronized (voiceDialog) {
                    if (voiceDialog.echoCancellingAudioSource != null) {
                        voiceDialog.echoCancellingAudioSource.finishEchoCancelling();
                    }
                }
            }
        }
    }

    /**
     * Cтроитель диалоговых запросов модулей голосовых услуг.
     */
    public static class Builder {
        /**
         * Each field holds the value build passes to VoiceDialog; the initializers are the
         * defaults used when a setter is not called.
         */
        private VoiceDialogListener voiceDialogListener;
        private AudioSource audioSource;
        private final Language language;

        /**
         * Empty paths are the defaults and are passed to the native side as they are.
         */
        private String phraseSpotterModelPath = "";
        private String interruptionPhraseSpotterModelPath = "";
        private OnlineModel recognizerModel = OnlineModel.DIALOG;
        /**
         * 5 * 1000 gives 5000 ms, the same as the connection, request and chunk timeouts below.
         */
        private long recognizerInactiveTimeoutMs = 5 * 1000;
        private boolean disableAntimat = false;
        private String uniProxyUrl = "wss://voiceservices.yandex.net/uni.ws";
        private long connectionTimeoutMs = 5000L;
        private long vinsRequestTimeoutMs = 5000L;
        private long synthesisChunkTimeoutMs = 5000L;
        /**
         * 5 * 60 * 1000 gives 300000 ms, which is five minutes.
         */
        private long keepAliveTimeoutMs = 5 * 60 * 1000L;
        private float ttsSpeed = 1;
        private Emotion ttsEmotion = Emotion.NEUTRAL;
        private Voice ttsSpeaker = Voice.JANE;
        /**
         * MUTE is the default, so unless changed, the microphone is muted while the start sound
         * plays.
         */
        private AudioProcessingMode audioProcessingMode = AudioProcessingMode.MUTE;
        /**
         * Left at the Java default of false.
         */
        private boolean isPSLoggingEnabled;

        /**
         * Cоздать строитель.
         *
         * @param language         Язык распознавания.
         * @param voiceDialogListener Интерфейс, реализуемый разработчиком.
         */
        public Builder(Language language, VoiceDialogListener voiceDialogListener) {
            // Neither argument is checked here; a null language fails only when build constructs
            // the dialog.
            this.language = language;
            this.voiceDialogListener = voiceDialogListener;
        }

        /**
         * Устанавливает объект для получения аудио данных.
         */
        public Builder setAudioSource(AudioSource audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        /**
         * Устанавливает путь до локального файла модели распознавания ключевой фразы.
         */
        public Builder setPhraseSpotterModelPath(String phraseSpotterModelPath) {
            this.phraseSpotterModelPath = phraseSpotterModelPath;
            return this;
        }

        public Builder setInterruptionPhraseSpotterModelPath(String interruptionPhraseSpotterModelPath) {
            this.interruptionPhraseSpotterModelPath = interruptionPhraseSpotterModelPath;
            return this;
        }

        /**
         * Устанавливает онлайн-модель распознавания.
         */
        public Builder setRecognizerModel(OnlineModel recognizerModel) {
            this.recognizerModel = recognizerModel;
            return this;
        }

        /**
         * Устанавливает период неактивности движка распознавания.
         */
        public Builder setRecognizerInactiveTimeout(long recognizerInactiveTimeout, TimeUnit timeUnit) {
            // TimeUnit conversion truncates and saturates. For example, (3, SECONDS) gives 3000,
            // (1500, MICROSECONDS) gives 1, and a value too large for milliseconds becomes
            // Long.MAX_VALUE.
            this.recognizerInactiveTimeoutMs = TimeUnit.MILLISECONDS.convert(recognizerInactiveTimeout, timeUnit);
            return this;
        }

        /**
         * Устанавливает URL WS-сервера.
         */
        public Builder setUniProxyUrl(String uniProxyUrl) {
            this.uniProxyUrl = uniProxyUrl;
            return this;
        }

        /**
         * Устанавливает period ожидания ответа сервера после подключения клиента.
         */
        public Builder setConnectionTimeout(long connectionTimeout, TimeUnit timeUnit) {
            // Converted the same way as the inactivity timeout; for example, (2, MINUTES) gives
            // 120000.
            this.connectionTimeoutMs = TimeUnit.MILLISECONDS.convert(connectionTimeout, timeUnit);
            return this;
        }

        /**
         * Устанавливает периоды ожидания ответа сервера после начала запроса.
         */
        public Builder setVinsRequestTimeout(long vinsRequestTimeout, TimeUnit timeUnit) {
            // Same millisecond conversion; for example, (10, SECONDS) gives 10000.
            this.vinsRequestTimeoutMs = TimeUnit.MILLISECONDS.convert(vinsRequestTimeout, timeUnit);
            return this;
        }

        /**
         * Устанавливает period ожидания ответа сервера после получения последнего байта.
         */
        public Builder setSynthesisChunkTimeout(long synthesisChunkTimeout, TimeUnit timeUnit) {
            // Same millisecond conversion, with truncation of sub-millisecond units.
            this.synthesisChunkTimeoutMs = TimeUnit.MILLISECONDS.convert(synthesisChunkTimeout, timeUnit);
            return this;
        }

        /**
         * Устанавливает период периодических сигналов жизни.
         */
        public Builder setKeepAliveTimeout(long keepAliveTimeout, TimeUnit timeUnit) {
            // Same millisecond conversion; for example, (1, HOURS) gives 3600000.
            this.keepAliveTimeoutMs = TimeUnit.MILLISECONDS.convert(keepAliveTimeout, timeUnit);
            return this;
        }

        /**
         * No range check is done; the value reaches the native side unchanged, with a default of
         * 1.
         */
        public Builder setTtsSpeed(float ttsSpeed) {
            this.ttsSpeed = ttsSpeed;
            return this;
        }

        /**
         * Эмоция произносимой фразы.
         */
        public Builder setTtsEmotion(Emotion ttsEmotion) {
            this.ttsEmotion = ttsEmotion;
            return this;
        }

        public Builder setTtsSpeaker(Voice ttsSpeaker) {
            this.ttsSpeaker = ttsSpeaker;
            return this;
        }

        public Builder setDisableAntimat(boolean disableAntimat) {
            this.disableAntimat = disableAntimat;
            return this;
        }

        public Builder setAudioProcessingMode(AudioProcessingMode audioProcessingMode) {
            this.audioProcessingMode = audioProcessingMode;
            return this;
        }

        /**
         * Включить расширенное логгирование phrase spotter.
         */
        public Builder setPSLoggingEnabled(boolean isPSLoggingEnabled) {
            this.isPSLoggingEnabled = isPSLoggingEnabled;
            return this;
        }

        /**
         * Создать процесс распознавания.
         *
         * @return {@linkplain VoiceDialog}
         */
        public VoiceDialog build() {
            // Each call creates a new dialog with its own native engine, so one builder can
            // produce several independent dialogs.
            return new VoiceDialog(voiceDialogListener, audioSource, language, phraseSpotterModelPath,
                    interruptionPhraseSpotterModelPath, recognizerModel, recognizerInactiveTimeoutMs,
                    disableAntimat, uniProxyUrl, connectionTimeoutMs, vinsRequestTimeoutMs,
                    synthesisChunkTimeoutMs, keepAliveTimeoutMs, ttsSpeed, ttsSpeaker, ttsEmotion,
                    audioProcessingMode, isPSLoggingEnabled);
        }

        //CHECKSTYLE:OFF
        @Override
        public String toString() {
            // Prints the builder's current settings, including fields still at their defaults.
            return "Builder{" +
                    "voiceDialogListener=" + voiceDialogListener +
                    ", audioSource=" + audioSource +
                    ", language=" + language +
                    ", phraseSpotterModelPath='" + phraseSpotterModelPath + '\'' +
                    ", interruptionPhraseSpotterModelPath='" + interruptionPhraseSpotterModelPath + '\'' +
                    ", uniProxyUrl='" + uniProxyUrl + '\'' +
                    ", connectionTimeoutMs='" + connectionTimeoutMs + '\'' +
                    ", vinsRequestTimeoutMs='" + vinsRequestTimeoutMs + '\'' +
                    ", synthesisChunkTimeoutMs='" + synthesisChunkTimeoutMs + '\'' +
                    ", keepAliveTimeoutMs=" + keepAliveTimeoutMs +
                    ", ttsSpeed=" + ttsSpeed +
                    ", ttsEmotion=" + ttsEmotion +
                    ", ttsSpeaker=" + ttsSpeaker +
                    ", recognizerModel=" + recognizerModel +
                    ", recognizerInactiveTimeoutMs=" + recognizerInactiveTimeoutMs +
                    ", disableAntimat=" + disableAntimat +
                    ", audioProcessingMode=" + audioProcessingMode +
                    ", isPSLoggingEnabled=" + isPSLoggingEnabled +
                    '}';
        }
        //CHECKSTYLE:ON
    }
}
