package events;

/**
 * Switches the render mode of the result page's web view.
 */
public class RenderModeEvent {
    public boolean enabled;
}
