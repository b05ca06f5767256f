package events;

/**
 * Posted when the bookmarks change; the speed-dial list redraws.
 */
public class BookmarksChangedEvent {
}
