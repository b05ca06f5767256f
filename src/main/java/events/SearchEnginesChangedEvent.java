package events;

/**
 * Posted after the user's list of search engines is saved; search screens reload their engines.
 */
public class SearchEnginesChangedEvent {
}
