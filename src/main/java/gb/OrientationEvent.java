package gb;

/**
 * Posted when the rotate-main-screen setting (pref_rotate_main_screen) changes.
 */
public class OrientationEvent {
}
