package gb;

/**
 * Asks the main screen to reload its background: mode 2 falls back to the default one, any other
 * mode loads the stored image.
 */
public class BackgroundRequestEvent {
    public int mode;
}
