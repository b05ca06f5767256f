package events;

/**
 * Posted when the speed-dial icon style (icon_bookmark_style) changes.
 */
public class IconStyleChangedEvent {
}
