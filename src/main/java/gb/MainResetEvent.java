package gb;

/**
 * Posted when the main screen is marked to redo its startup (background) update.
 */
public class MainResetEvent {
}
