package events;

/**
 * Posted when the browser applies its panel style; color is the panel colour.
 */
public class StyleChangedEvent {
    public final int color;

    public StyleChangedEvent(int color) {
        this.color = color;
    }
}
