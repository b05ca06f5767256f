package events;

/**
 * Night mode change. Type 0: off (system brightness), 1: night brightness (0..200), 2: eye
 * protector overlay on, 3: overlay off.
 */
public class NightModeEvent {
    public final int type;
    public final int brightness;

    public NightModeEvent(int type, int brightness) {
        this.type = type;
        this.brightness = brightness;
    }
}
