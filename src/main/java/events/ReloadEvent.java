package events;

/**
 * Asks the browser page to reload its current URL.
 */
public class ReloadEvent {
}
