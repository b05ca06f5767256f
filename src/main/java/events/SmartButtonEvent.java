package events;

/**
 * Posted when the smart button setting (pref_show_smart_button) changes.
 */
public class SmartButtonEvent {
    public final boolean enabled;

    public SmartButtonEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
