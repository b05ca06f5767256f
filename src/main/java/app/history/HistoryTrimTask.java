package app.history;

import android.database.Cursor;

import app.delegate.RefreshTask;
import app.dispatch.DatabaseImpl;
import app.dispatch.SqliteQuery;

import cursors.ViewAnimator;

import java.util.ArrayList;
import java.util.Collections;

import okio.w_2;

import fenromex.msearch.data.history.SearchDB;

import sqlite.SqlStatement;

/**
 * taskType 0 runs the senary delete statement. Any other value loads the whole History table and
 * trims it.
 */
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
                RefreshTask deleteQuery = (RefreshTask) searchDAO.senary;

                ((DatabaseImpl) searchDAO.primary).assertNotMainThread();
                // The statement is acquired outside the transaction and released only after the
                // transaction has ended.
                SqlStatement statement = deleteQuery.acquire();

                try
                {
                    ((DatabaseImpl) searchDAO.primary).beginTransaction();
                    try
                    {
                        statement.executeUpdateDelete();
                        ((DatabaseImpl) searchDAO.primary).setTransactionSuccessful();
                    }
                    finally
                    {
                        ((DatabaseImpl) searchDAO.primary).endTransaction();
                    }
                }
                finally
                {
                    deleteQuery.release(statement);
                }
                break;

            default:
                SearchDB database = repository.database;
                ModelBuilder historyDAO = database.historyDao();
                // Every history row is read into memory before trimming.
                SqliteQuery query = SqliteQuery.acquire(0, "SELECT * FROM History");
                ((DatabaseImpl) historyDAO.primary).assertNotMainThread();
                Cursor cursor = w_2.A((DatabaseImpl) historyDAO.primary, query);
                ArrayList<HistoryItem> historyList;
                try
                {
                    int urlIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "url");
                    int titleIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "title");
                    int favUrlIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "favUrl");
                    int timestampIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "timestamp");
                    int engineIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "engine");
                    int searchIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "search");
                    int referrerUrlIndex = ViewAnimator.getColumnIndexOrThrow(cursor, "referrer_url");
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
                    query.release();
                }

                int i = historyList.size();
                // Nothing happens at 500 rows or fewer. Example: 520 rows means indices 500 to
                // 519, the 20 oldest after sorting, are checked.
                if (i > 500)
                {
                    // Keep the 500 newest entries; older ones beyond them go once they are over 30 days old
                    Collections.sort(historyList);
                    long now = System.currentTimeMillis();
                    ArrayList<HistoryItem> countToTrim = new ArrayList();
                    i = 500;
                    while (i < historyList.size()) {
                        HistoryItem termHistory = (HistoryItem) historyList.get(i);
                        // 2592000000 ms is 30 days. Math.abs makes timestamps more than 30 days in
                        // the future qualify too.
                        if (Math.abs(now - termHistory.timestamp) > 2592000000L)
                            countToTrim.add(termHistory);
                        i++;
                    }

                    // The collected entries go to insertEntities only when there is at least one.
                    if (countToTrim.size() > 0)
                        database.historyDao().insertEntities(countToTrim);
                }
                return;
        }
    }
}
