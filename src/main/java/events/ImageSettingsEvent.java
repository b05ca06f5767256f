package events;

/**
 * Posted when the show-images setting changes; web views re-read pref_browser_show_image.
 */
public class ImageSettingsEvent {
}
