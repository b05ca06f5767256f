/*
 * Declares three callbacks: a fullscreen toggle with a flag, an action, and a cancel.
 */
package app.network;

public interface FullscreenCallback {
    void onToggle(boolean enable);
    void onAction();
    void onCancel();
}
