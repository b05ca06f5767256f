package app.location;

/**
 * Posted when a new location is known; the main screen refreshes what depends on it.
 */
public class LocationChangedEvent {
}
