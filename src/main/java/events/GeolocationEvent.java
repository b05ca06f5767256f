package events;

/**
 * Posted when geolocation for web pages is switched off, or allowed once the location permission
 * is granted.
 */
public class GeolocationEvent {
    public final boolean enabled;

    public GeolocationEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
