package events;

/**
 * Changes the text zoom of the open page by delta percent.
 */
public class TextZoomEvent {
    public int delta;
}
