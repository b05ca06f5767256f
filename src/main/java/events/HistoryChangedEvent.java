package events;

/**
 * Posted when the search query history changes (a query added or deleted).
 */
public class HistoryChangedEvent {
}
