package events;

/**
 * Posted once fresh app params are stored; the main screen refreshes the feed (zen) icon.
 */
public class ParamsUpdatedEvent {
}
