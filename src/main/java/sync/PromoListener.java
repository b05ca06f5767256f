package sync;

/**
 * The browser's bookmark panel, rebuilt by SyncManager when the bookmark list changed.
 */
public interface PromoListener {
    void refreshBookmarkPanel();
}
