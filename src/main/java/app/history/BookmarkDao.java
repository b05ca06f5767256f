/*
 * Gives access to the SaveBookmark table: rows are written through an insertion adapter of kind 1,
 * and every row can be removed by one reusable DELETE statement that runs inside a transaction.
 */
package app.history;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The SaveBookmark DAO. Its queries are built by the callers (BookmarkListQuery, SearchRepository,
 * BookmarkCleanupTask) on database; inserts and deletes go through the adapters.
 */
public final class BookmarkDao {
    public final RoomDatabase database;
    public final HistoryInsertAdapter insertionAdapter;
    public final DeleteEntityAdapter deletionAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public BookmarkDao(RoomDatabase database) {
        this.database = database;
        // Kind 1 selects the SaveBookmark insert in HistoryInsertAdapter; kind 0 would write
        // History rows instead.
        this.insertionAdapter = new HistoryInsertAdapter(this, database, 1);
        this.deletionAdapter = new DeleteEntityAdapter(this, database, 1);
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM SaveBookmark";
            }
        };
    }

    /** Removes every saved page row. */
    public final void deleteAll() {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached, so a failed
            // delete is rolled back; the shared statement is released only after that, so it can
            // be used again.
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }
}
