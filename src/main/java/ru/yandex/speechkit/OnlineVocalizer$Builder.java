/*
 * Collects the settings for an OnlineVocalizer, starting from defaults, and hands them all to the
 * OnlineVocalizer constructor in build(). Language and listener come from the constructor. Every
 * other setter overwrites one field and returns this builder, so calls can be chained. Both
 * timeouts are kept in milliseconds, whatever unit the caller passes.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

public class OnlineVocalizer$Builder {
    @Nullable
    private VocalizerListener listener;
    @NonNull
    private Language language;
    @NonNull
    private Voice voice = Voice.JANE;
    @NonNull
    private Emotion emotion = Emotion.NEUTRAL;
    private float speed = 1.0f;
    @NonNull
    private SoundFormat soundFormat = SoundFormat.OPUS;
    @NonNull
    private Quality quality = Quality.ULTRA_HIGH;
    private boolean autoPlay = true;
    private float serverRequestVolume = 1.f;
    /**
     * Both timeouts default to 5000 ms, that is five seconds, when their setters are never called.
     */
    private long requestTimeoutMs = 5000;
    private long chunkTimeoutMs = 5000;
    /**
     * This field has no default and is not set by the constructor. Call setUniProxySession before
     * build(), because the OnlineVocalizer constructor marks this argument as non-null.
     */
    @NonNull
    private UniProxySession session;

    public OnlineVocalizer$Builder(@NonNull Language language, @NonNull final VocalizerListener listener) {
        this.language = language;
        this.listener = listener;
    }

    @NonNull
    public OnlineVocalizer$Builder setVoice(@NonNull Voice voice) {
        this.voice = voice;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setEmotion(@NonNull Emotion emotion) {
        this.emotion = emotion;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setSoundFormat(@NonNull SoundFormat soundFormat) {
        this.soundFormat = soundFormat;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setQuality(@NonNull Quality quality) {
        this.quality = quality;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setServerRequestVolume(float serverRequestVolume) {
        this.serverRequestVolume = serverRequestVolume;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setUniProxySession(@NonNull UniProxySession session) {
        this.session = session;
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setRequestTimeoutMs(long timeout, TimeUnit unit) {
        // TimeUnit.convert truncates toward zero and clamps to Long.MAX_VALUE or Long.MIN_VALUE on
        // overflow. For example, (2, SECONDS) stores 2000, while (1500, MICROSECONDS) stores 1.
        this.requestTimeoutMs = TimeUnit.MILLISECONDS.convert(timeout, unit);
        return this;
    }

    @NonNull
    public OnlineVocalizer$Builder setSynthesisChunkTimeoutMs(long timeout, TimeUnit unit) {
        // Uses the same conversion as the request timeout. This value becomes the per-chunk limit
        // passed to the vocalizer as chunkTimeoutMs.
        this.chunkTimeoutMs = TimeUnit.MILLISECONDS.convert(timeout, unit);
        return this;
    }

    @NonNull
    public OnlineVocalizer build() {
        // Each call constructs a separate OnlineVocalizer from the current field values. Setter
        // calls made after build() do not change vocalizers that were already built.
        return new OnlineVocalizer(listener, language, voice, emotion, speed, soundFormat, autoPlay, quality, serverRequestVolume, session, requestTimeoutMs, chunkTimeoutMs);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints every setting, including the listener and the session, for logging.
        return "OnlineVocalizer.Builder{" +
                "listener=" + listener +
                ", language=" + language +
                ", voice=" + voice +
                ", emotion=" + emotion +
                ", speed=" + speed +
                ", soundFormat=" + soundFormat +
                ", quality=" + quality +
                ", autoPlay=" + autoPlay +
                ", serverRequestVolume=" + serverRequestVolume +
                ", session='" + session + '\'' +
                ", requestTimeoutMs='" + requestTimeoutMs + '\'' +
                ", chunkTimeoutMs='" + chunkTimeoutMs + '\'' +
                '}';
    }
}
