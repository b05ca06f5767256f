/*
 * Trims browsing history on a worker thread. Mode 0 runs a prepared statement from the history
 * DAO, with no bound arguments, inside a transaction. Any other value loads every History row,
 * sorts the list newest first, and deletes entries past the first 500 that are more than 30 days
 * from now. SearchRepository starts this second mode each time it is constructed. Both paths call
 * assertNotMainThread, so run must stay off the main thread.
 */
package app.history;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.Collections;

import androidx.room.util.DBUtil;

import fenromex.msearch.data.history.SearchDB;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class HistoryTrimTask implements Runnable
{
    public final int taskType;
    public final SearchRepository repository;

    public HistoryTrimTask(SearchRepository searchRepository, int taskType)
    {
        this.taskType = taskType;
        this.repository = searchRepository;
    }

    @Override
    public final void run()
    {
        switch (taskType)
        {
            case 0:
                ModelBuilder searchDAO = repository.database.historyDao();
                // Nothing is bound before executeUpdateDelete, so the statement runs as prepared.
                SharedSQLiteStatement deleteQuery = (SharedSQLiteStatement) searchDAO.senary;

                ((RoomDatabase) searchDAO.primary).assertNotMainThread();
                SupportSQLiteStatement statement = deleteQuery.acquire();

                try
                {
                    ((RoomDatabase) searchDAO.primary).beginTransaction();
                    try
                    {
                        // Runs inside the transaction, so it commits only when
                        // setTransactionSuccessful is reached; an exception rolls it back.
                        statement.executeUpdateDelete();
                        ((RoomDatabase) searchDAO.primary).setTransactionSuccessful();
                    }
                    finally
                    {
                        ((RoomDatabase) searchDAO.primary).endTransaction();
                    }
                }
                finally
                {
                    // The statement returns to the SharedSQLiteStatement in finally, even when the
                    // transaction fails.
                    deleteQuery.release(statement);
                }
                break;

            default:
                SearchDB database = repository.database;
                ModelBuilder historyDAO = database.historyDao();
                // The whole table is loaded into memory because rank and age are decided in Java,
                // not in SQL.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM History", 0);
                ((RoomDatabase) historyDAO.primary).assertNotMainThread();
                Cursor cursor = DBUtil.query((RoomDatabase) historyDAO.primary, query, false, null);
                ArrayList<HistoryItem> historyList;
                try
                {
                    int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int favUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favUrl");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int engineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "engine");
                    int searchIndex = CursorUtil.getColumnIndexOrThrow(cursor, "search");
                    int referrerUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer_url");
                    historyList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext())
                    {
                        String url = cursor.getString(urlIndex);
                        String title = cursor.getString(titleIndex);
                        String favUrl = cursor.getString(favUrlIndex);
                        long timestamp = cursor.getLong(timestampIndex);
                        String engine = cursor.getString(engineIndex);
                        String search = cursor.getString(searchIndex);
                        String referrerUrl = cursor.getString(referrerUrlIndex);
                        historyList.add(new HistoryItem(url, title, favUrl, timestamp, engine, search, referrerUrl));
                    }
                }
                finally
                {
                    cursor.close();
                    // Cursor and pooled query are freed before the trim starts.
                    query.release();
                }

                int i = historyList.size();
                // Tables of 500 rows or fewer are never trimmed, whatever the age of their
                // entries.
                if (i > 500)
                {
                    // Keep the 500 newest entries; older ones beyond them go once they are over 30 days old
                    Collections.sort(historyList);
                    // The sort relies on HistoryItem.compareTo ordering newest first, so index 500
                    // onward holds the oldest entries.
                    long now = System.currentTimeMillis();
                    ArrayList<HistoryItem> countToTrim = new ArrayList();
                    i = 500;
                    while (i < historyList.size()) {
                        HistoryItem termHistory = (HistoryItem) historyList.get(i);
                        // 2592000000 ms is 30 × 86400000, thirty days; Math.abs also counts
                        // timestamps more than 30 days in the future. With 520 rows, indices 500
                        // to 519 are checked, and each is deleted only if it is that far from now.
                        if (Math.abs(now - termHistory.timestamp) > 2592000000L)
                            countToTrim.add(termHistory);
                        i++;
                    }

                    // No delete call is made when nothing qualifies.
                    if (countToTrim.size() > 0)
                        database.historyDao().deleteEntities(countToTrim);
                }
                return;
        }
    }
}
