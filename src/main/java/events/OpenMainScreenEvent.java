package events;

/**
 * Posted when a fresh main screen is started to show the home page.
 */
public class OpenMainScreenEvent {
}
