package events;

/**
 * Posted when auto-rotation of full-screen video (pref_auto_rotate_video_full) is switched.
 */
public class RotationEvent {
    public final boolean allowRotation;

    public RotationEvent(boolean allowRotation) {
        this.allowRotation = allowRotation;
    }
}
