/*
 * Holds the start, cancel and finish earcon sounds for a builder, starting from the default
 * bundle, and converts each sound given to a setter into PCM before storing it. The
 * self-referencing type parameter T lets every setter return the concrete subclass through
 * getThis, so setter calls can be chained on that subclass.
 */
package ru.yandex.speechkit;

import ru.yandex.speechkit.internal.OggOpusDecoder;

public abstract class Earcons$BaseBuilder<T extends Earcons$BaseBuilder<T>> {

    protected SoundBuffer startEarcon = DefaultEarconsBundle.getStartEarcon();
    protected SoundBuffer cancelEarcon = DefaultEarconsBundle.getCancelEarcon();
    protected SoundBuffer finishEarcon = DefaultEarconsBundle.getFinishEarcon();

    protected Earcons$BaseBuilder() {
    }

    public T setStartEarcon(final SoundBuffer startEarcon) throws Exception {
        this.startEarcon = preprocessEarcon(startEarcon);
        return getThis();
    }

    public T setCancelEarcon(final SoundBuffer cancelEarcon) throws Exception {
        this.cancelEarcon = preprocessEarcon(cancelEarcon);
        return getThis();
    }

    public T setFinishEarcon(final SoundBuffer finishEarcon) throws Exception {
        this.finishEarcon = preprocessEarcon(finishEarcon);
        return getThis();
    }

    protected SoundBuffer preprocessEarcon(final SoundBuffer sound) throws Exception {
        // A sound with no data or no sound info is stored as given, with no format check and no
        // decoding.
        if(sound.getData() == null || sound.getSoundInfo() == null) {
            return sound;
        }

        final SoundFormat format = sound.getSoundInfo().getFormat();
        if(SoundFormat.PCM.equals(format)) {
            return sound;
        } else if(SoundFormat.OPUS.equals(format)) {
            final SoundBuffer decodedSound = OggOpusDecoder.decode(sound.getData());
            if(decodedSound == null) {
                throw new Exception("Could not decode opus buffer");
            } else {
                return decodedSound;
            }
        } else {
            throw new Exception("Invalid sound format");
        }
    }

    protected abstract T getThis();
}
