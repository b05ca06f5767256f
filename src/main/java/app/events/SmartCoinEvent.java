package app.events;

/**
 * Posted when the coins feature (gamefication) is switched; off hides the smart coin button.
 */
public class SmartCoinEvent {
    public final boolean enabled;

    public SmartCoinEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
