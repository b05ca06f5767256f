/*
 * Runs a prepared Room query against the DAO's database and turns each result row into a
 * SaveBookmark, collected in an ArrayList. An executor can run the work through Callable.call(),
 * which delegates to loadBookmarks(). The query object is held for the instance's lifetime and
 * released only in finalize(), so the same instance can run its query more than once. The kind
 * value picks a switch branch, but every branch does the same work.
 */
package app.history;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;

import fenromex.msearch.data.history.SaveBookmark;

public final class BookmarkListQuery implements Callable {
    /**
     * Selects a branch in each switch; kind 0 and every other value currently run identical code.
     */
    public final int kind;
    public final BookmarkDao dao;
    /**
     * Owned by this instance and released in finalize(), not after each run, so repeated calls
     * reuse the same bound statement.
     */
    public final RoomSQLiteQuery statement;

    public BookmarkListQuery(final BookmarkDao bookmarkDao, final RoomSQLiteQuery sqliteQuery, final int kind) {
        this.kind = kind;
        this.dao = bookmarkDao;
        this.statement = sqliteQuery;
    }

    /**
     * Column positions are looked up by name once per run; getColumnIndexOrThrow throws if the
     * result set lacks any of the six columns. An empty result gives an empty list, never null.
     */
    public final ArrayList loadBookmarks() {
        switch (this.kind) {
            case 0: {
                // false asks for no in-memory copy of the cursor, and null passes no cancellation
                // signal.
                final Cursor query = DBUtil.query((RoomDatabase) this.dao.database, this.statement, false, null);
                final ArrayList list;
                try {
                    final int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "title");
                    final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "url");
                    final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "pictureURl");
                    final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "webArchiveUrl");
                    final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "time");
                    final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "size");
                    // Pre-sized to the row count, so the list needs no growth while rows are
                    // added.
                    list = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        // Constructor arguments follow the column order title, url, pictureURl,
                        // webArchiveUrl, then time and size read as longs.
                        list.add(new SaveBookmark(query.getString(columnIndex), query.getString(columnIndex2), query.getString(columnIndex3), query.getString(columnIndex4), query.getLong(columnIndex5), query.getLong(columnIndex6)));
                    }
                }
                finally {
                    // Closing in finally frees the cursor even when a lookup or a constructor
                    // throws; the statement itself stays open for later runs.
                    query.close();
                }
                return list;
            }
            // Same mapping as case 0, for every kind other than 0.
            default: {
                final Cursor query2 = DBUtil.query((RoomDatabase) this.dao.database, this.statement, false, null);
                final ArrayList list2;
                try {
                    final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query2, "title");
                    final int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query2, "url");
                    final int columnIndex9 = CursorUtil.getColumnIndexOrThrow(query2, "pictureURl");
                    final int columnIndex10 = CursorUtil.getColumnIndexOrThrow(query2, "webArchiveUrl");
                    final int columnIndex11 = CursorUtil.getColumnIndexOrThrow(query2, "time");
                    final int columnIndex12 = CursorUtil.getColumnIndexOrThrow(query2, "size");
                    list2 = new ArrayList<>(query2.getCount());
                    while (query2.moveToNext()) {
                        list2.add(new SaveBookmark(query2.getString(columnIndex7), query2.getString(columnIndex8), query2.getString(columnIndex9), query2.getString(columnIndex10), query2.getLong(columnIndex11), query2.getLong(columnIndex12)));
                    }
                }
                finally {
                    query2.close();
                }
                return list2;
            }
        }
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                return this.loadBookmarks();
            }
            default: {
                return this.loadBookmarks();
            }
        }
    }

    @Override
    public final void finalize() {
        switch (this.kind) {
            case 0: {
                this.statement.release();
                return;
            }
            default: {
                this.statement.release();
                return;
            }
        }
    }
}
