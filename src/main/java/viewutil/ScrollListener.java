package viewutil;

/**
 * Told the vertical scroll offsets of an ObservableWebView each time the page scrolls.
 */
public interface ScrollListener {
    void onScroll(int scrollY, int oldScrollY);
}
