/*
 * Runs a prebuilt Room query on the database held by a ModelBuilder and returns the rows as an
 * ArrayList of HistoryItem. call delegates to loadItems for every kind, and both branches map the
 * same seven columns the same way. The query is not released after reading, so call can run it
 * again. The pooled query goes back only in finalize, when the object is collected.
 */
package app.history;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;

public final class HistoryQueryCallable implements Callable
{
    /**
     * Both branches build the same list, so the value only picks which one runs.
     */
    public final int kind;
    public final RoomSQLiteQuery query;
    public final ModelBuilder database;

    public HistoryQueryCallable(ModelBuilder searchDAO, RoomSQLiteQuery query, int _kind)
    {
        kind = _kind;
        database = searchDAO;
        this.query = query;
    }

    /**
     * A fresh list is built on every call; no rows give an empty list, not null.
     */
    public final ArrayList loadItems()
    {
        ArrayList list;
        switch (kind)
        {
            case 0:
                ModelBuilder builder = database;
                RoomSQLiteQuery _query = query;

                // No main-thread assertion is made here, unlike the runnable tasks, so the caller
                // decides the thread.
                Cursor cursor = DBUtil.query(((RoomDatabase)builder.primary), _query, false, null);
                try
                {
                    // Each lookup throws IllegalArgumentException if the result lacks the column,
                    // so the query must select all seven, as SELECT * on History does.
                    int urlColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
                    int titleColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int favUrlColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favUrl");
                    int timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int engineColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "engine");
                    int searchColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "search");
                    int referrerUrlColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer_url");

                    list = new ArrayList(cursor.getCount());

                    String url;
                    String title;
                    String favUrl;
                    long timestamp;
                    String engine;
                    String searchTerms;
                    String referrerUrl;

                    // Each row feeds the seven-argument constructor in its order: url, title,
                    // favUrl, timestamp, engine, search terms, referrer.
                    while(cursor.moveToNext())
                    {
                        url = cursor.getString(urlColumnIndex);
                        title = cursor.getString(titleColumnIndex);
                        favUrl = cursor.getString(favUrlColumnIndex);
                        timestamp = cursor.getLong(timestampColumnIndex);
                        engine = cursor.getString(engineColumnIndex);
                        searchTerms = cursor.getString(searchColumnIndex);
                        referrerUrl = cursor.getString(referrerUrlColumnIndex);
                        HistoryItem item = new HistoryItem(url, title, favUrl, timestamp, engine, searchTerms, referrerUrl);
                        list.add(item);
                    }
                }
                finally
                {
                    // Only the cursor is closed here; the query stays acquired so call can run it
                    // again.
                    cursor.close();
                }
                break;

            default:
                ModelBuilder builder2 = database;
                RoomSQLiteQuery _query2 = query;
                Cursor cursor2 = DBUtil.query(((RoomDatabase)builder2.primary), _query2, false, null);

                try {
                    int urlColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "url");
                    int titleColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "title");
                    int favUrlColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "favUrl");
                    int timestampColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "timestamp");
                    int engineColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "engine");
                    int searchColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "search");
                    int referrerUrlColumnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor2, "referrer_url");

                    list = new ArrayList(cursor2.getCount());

                    while (cursor2.moveToNext()) {
                        String url = cursor2.getString(urlColumnIndex2);
                        String title = cursor2.getString(titleColumnIndex2);
                        String favUrl = cursor2.getString(favUrlColumnIndex2);
                        long timestamp = cursor2.getLong(timestampColumnIndex2);
                        String engine = cursor2.getString(engineColumnIndex2);
                        String searchTerms = cursor2.getString(searchColumnIndex2);
                        String referrerUrl = cursor2.getString(referrerUrlColumnIndex2);
                        HistoryItem item = new HistoryItem(url, title, favUrl, timestamp, engine,
                                searchTerms, referrerUrl);
                        list.add(item);
                    }
                } finally {
                    cursor2.close();
                }
                return list;
        }
        // Reached from the kind 0 branch; the other branch returns directly.
        return list;
    }

    @Override
    public final Object call()
    {
        switch (kind)
        {
            case 0:
                return loadItems();

            default:
                return loadItems();
        }
    }

    @Override
    public final void finalize()
    {
        // The pooled query is returned when the object is finalized, whatever the kind.
        switch (kind)
        {
            case 0:
            default:
                query.release();
                break;
        }
    }
}
