/*
 * Holds the default earcons in static fields, so the asset files are decoded when this class is
 * first used, in field order. emptyEarcon comes first because readOpusFile falls back to it while
 * the later fields are being initialised.
 */
package ru.yandex.speechkit;

class DefaultEarconsBundle$EarconsHolder {

    static final SoundBuffer emptyEarcon = new SoundBuffer(null, null);

    static final SoundBuffer startEarcon = DefaultEarconsBundle.readOpusFile("sounds/start.ogg");

    static final SoundBuffer cancelEarcon = DefaultEarconsBundle.readOpusFile("sounds/cancel.ogg");

    static final SoundBuffer finishEarcon = DefaultEarconsBundle.readOpusFile("sounds/finish.ogg");

    static final SoundBuffer waitEarcon = DefaultEarconsBundle.readOpusFile("sounds/wait.ogg");

    private DefaultEarconsBundle$EarconsHolder() {
    }

}
