package events;

/**
 * Posted when forced page zoom (force_enable_zoom) is switched.
 */
public class ZoomModeEvent {
    public final boolean enabled;

    public ZoomModeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
