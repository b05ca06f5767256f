package events;

/**
 * Posted when the night (dark) theme is switched; web views and screens re-apply their palette.
 */
public class ThemeChangedEvent {
}
