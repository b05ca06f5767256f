/*
 * Speech synthesis front end that freezes the builder's settings and forwards work to a
 * VocalizerJniImpl created once in the constructor. Enum settings are passed down as their
 * getValue() results. The listener is wrapped in a VocalizerListenerJniAdapter, which holds only a
 * weak reference back to this object. prepare, synthesize, cancel and play are synchronized and
 * turn into logged no-ops after destroy(). destroy() releases the implementation and the adapter
 * once and nulls both. The getters keep returning the construction-time settings throughout.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.yandex.speechkit.internal.SKLog;
import ru.yandex.speechkit.internal.VocalizerJniImpl;
import ru.yandex.speechkit.internal.VocalizerListenerJniAdapter;

public final class OnlineVocalizer implements Vocalizer {
    @NonNull
    private final Language language;
    @NonNull
    private final Voice voice;
    @NonNull
    private final Emotion emotion;
    private final float speed;
    @NonNull
    private final SoundFormat soundFormat;
    private final boolean autoPlay;
    @NonNull
    private final Quality quality;
    private final float serverRequestVolume;
    private final long requestTimeoutMs;
    private final long chunkTimeoutMs;
    @NonNull
    private final UniProxySession session;
    /**
     * Null only after destroy(). Each forwarding method checks it under the object lock, so a call
     * racing with destroy() either runs fully before the release or sees null.
     */
    @Nullable
    private VocalizerJniImpl vocalizerJniImpl;
    /**
     * Owned by this vocalizer and destroyed together with vocalizerJniImpl.
     */
    private VocalizerListenerJniAdapter listenerJniAdapter;

    OnlineVocalizer(@NonNull VocalizerListener vocalizerListener,
                    @NonNull Language language,
                    @NonNull Voice voice,
                    @NonNull Emotion emotion,
                    float speed,
                    @NonNull SoundFormat soundFormat,
                    boolean autoPlay,
                    @NonNull Quality quality,
                    float serverRequestVolume,
                    @NonNull UniProxySession session,
                    long requestTimeoutMs,
                    long chunkTimeoutMs
    ) {
        SKLog.logMethod();
        this.language = language;
        this.voice = voice;
        this.emotion = emotion;
        this.speed = speed;
        this.soundFormat = soundFormat;
        this.autoPlay = autoPlay;
        this.quality = quality;
        this.serverRequestVolume = serverRequestVolume;
        this.session = session;
        this.requestTimeoutMs = requestTimeoutMs;
        this.chunkTimeoutMs = chunkTimeoutMs;

        // The adapter keeps only a weak reference to this vocalizer, so it does not keep the
        // vocalizer strongly reachable.
        this.listenerJniAdapter = new VocalizerListenerJniAdapter(vocalizerListener, new WeakReference<Vocalizer>(this));
        // The adapter must exist before this call because it is passed in as the callback target.
        // Enum settings cross over as their getValue() codes, and the timeouts are already in
        // milliseconds.
        this.vocalizerJniImpl = new VocalizerJniImpl(
                this.listenerJniAdapter,
                language.getValue(),
                voice.getValue(),
                emotion.getValue(),
                speed,
                soundFormat.getValue(),
                autoPlay,
                quality.getValue(),
                serverRequestVolume,
                session,
                this.requestTimeoutMs,
                this.chunkTimeoutMs
        );
    }

    /**
     * Forwards to the implementation. After destroy() it only logs an error instead of throwing.
     */
    public final synchronized void prepare() {
        if (vocalizerJniImpl == null) {
            SKLog.e("Illegal usage: OnlineVocalizer has been destroyed");
            return;
        }
        vocalizerJniImpl.prepare();
    }

    @Override
    public final synchronized void synthesize(@NonNull String text, @NonNull Vocalizer$TextSynthesizingMode mode) {
        if (vocalizerJniImpl == null) {
            SKLog.e("Illegal usage: OnlineVocalizer has been destroyed");
            return;
        }
        vocalizerJniImpl.synthesize(text, mode);
    }

    @Override
    public final synchronized void cancel() {
        if (vocalizerJniImpl == null) {
            SKLog.e("Illegal usage: OnlineVocalizer has been destroyed");
            return;
        }
        vocalizerJniImpl.cancel();
    }

    @Override
    public final synchronized void play() {
        if (vocalizerJniImpl == null) {
            SKLog.e("Illegal usage: OnlineVocalizer has been destroyed");
            return;
        }
        vocalizerJniImpl.play();
    }

    /**
     * The getters read final fields, so they need no lock and still work after destroy().
     */
    @NonNull
    public final Language getLanguage() {
        return language;
    }

    @NonNull
    public final Voice getVoice() {
        return voice;
    }

    @NonNull
    public final Emotion getEmotion() {
        return emotion;
    }

    public final float getSpeed() {
        return speed;
    }

    @NonNull
    public final SoundFormat getSoundFormat() {
        return soundFormat;
    }

    public final boolean isAutoPlay() {
        return autoPlay;
    }

    @NonNull
    public final Quality getQuality() {
        return quality;
    }

    public final float getServerRequestVolume() {
        return serverRequestVolume;
    }

    @NonNull
    public final UniProxySession getSession() {
        return session;
    }

    public final long getRequestTimeoutMs() {
        return requestTimeoutMs;
    }

    public final long getChunkTimeoutMs() {
        return chunkTimeoutMs;
    }

    @Override
    public final synchronized void destroy() {
        if (vocalizerJniImpl != null) {
            vocalizerJniImpl.destroy();
            vocalizerJniImpl = null;
            listenerJniAdapter.destroy();
            listenerJniAdapter = null;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    @Override
    public final String toString() {
        // Prints the frozen settings. The listener and the session are left out.
        return "OnlineVocalizer{" +
                ", language=" + language +
                ", voice=" + voice +
                ", emotion=" + emotion +
                ", speed=" + speed +
                ", soundFormat=" + soundFormat +
                ", autoPlay=" + autoPlay +
                ", quality=" + quality +
                ", serverRequestVolume=" + serverRequestVolume +
                ", requestTimeoutMs='" + requestTimeoutMs + '\'' +
                ", chunkTimeoutMs='" + chunkTimeoutMs + '\'' +
                '}';
    }
}
