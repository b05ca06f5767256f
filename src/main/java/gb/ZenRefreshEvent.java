package gb;

/**
 * Posted when the news feed source or its open-by-swipe mode changes; the main screen rebuilds its
 * feed pages.
 */
public class ZenRefreshEvent {
}
