package sync;

/**
 * A screen showing speed-dial bookmarks that SyncManager tells when the bookmark list changed.
 */
public interface SyncListener {
    void onPromoUpdated();
}
