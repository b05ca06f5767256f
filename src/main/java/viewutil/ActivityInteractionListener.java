package viewutil;

/**
 * Marks the screen that owns an ImageViewWithLoadListener (the bookmark editor sets itself as the
 * favicon view's loadListener). The view only stores it.
 */
public interface ActivityInteractionListener {
}
