package app.state;

/**
 * Told the new state once a view animation has run: true when the view ended shown.
 */
public interface StateListener {
    void onStateChanged(boolean state);
}
