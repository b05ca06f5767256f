package events;

/**
 * Posted while the main pager scrolls off its first page; the history page resets the row awaiting
 * deletion.
 */
public class HistoryViewResetEvent {
}
