package events;

/**
 * Posted when full screen by gesture (pref_full_screen_by_gesture) is switched.
 */
public class FullScreenEvent {
    public final boolean enabled;

    public FullScreenEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
