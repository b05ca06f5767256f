package gb;

/**
 * Posted when the news feed (zen) is switched on or off (pref_show_zen).
 */
public class ZenStateEvent {
}
