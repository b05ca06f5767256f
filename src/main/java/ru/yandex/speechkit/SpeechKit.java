package ru.yandex.speechkit;

/**
 * SpeechKit library singleton.
 */
public final class SpeechKit extends BaseSpeechKit {
    /**
     * Package-private, so outside code gets the instance through getInstance().
     */
    SpeechKit() {}

    /**
     * Returns an instance of SpeechKit.
     */
    public static SpeechKit getInstance() {
        // Every call returns the same object held in SpeechKit$InstanceHolder.INSTANCE.
        return SpeechKit$InstanceHolder.INSTANCE;
    }
}
