package events;

/**
 * Posted when the main-screen background changes. Mode 1: the default black style, 2: the stored
 * image (extractColors also takes the panel colours from it), 3: the image is cleared for the
 * stored colour.
 */
public class BackgroundChangedEvent {
    public final int mode;
    public boolean extractColors;

    public BackgroundChangedEvent(int mode) {
        this.mode = mode;
    }
}
