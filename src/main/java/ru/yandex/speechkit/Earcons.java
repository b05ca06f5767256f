/*
 * Keeps the three earcon sounds in final fields, set once by the protected constructor and only
 * read afterwards. Because the class is abstract, an instance exists only through a subclass.
 */
package ru.yandex.speechkit;

public abstract class Earcons {

    private final SoundBuffer startEarcon;
    private final SoundBuffer cancelEarcon;
    private final SoundBuffer finishEarcon;

    protected Earcons(final SoundBuffer startEarcon, final SoundBuffer cancelEarcon, final SoundBuffer finishEarcon) {
        this.startEarcon = startEarcon;
        this.cancelEarcon = cancelEarcon;
        this.finishEarcon = finishEarcon;
    }

    public SoundBuffer getStartEarcon() {
        return startEarcon;
    }

    public SoundBuffer getCancelEarcon() {
        return cancelEarcon;
    }

    public SoundBuffer getFinishEarcon() {
        return finishEarcon;
    }
}
