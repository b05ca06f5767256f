package database;

/**
 * Marks a screen registered in MultiTypeAdapter.listeners, the shared bookmark store: the editor's
 * changes (MultiTypeAdapter.updateBookmarks) are applied to its list.
 */
public interface DatabaseListener {
}
