package app.ui;

/**
 * Listener that is notified with a boolean change.
 */

public interface ChangeListener {
    void onChanged(boolean hide);
}
