/*
 * Runs one history write on a worker thread, chosen by taskType. Mode 0 inserts the item as given.
 * Mode 1 first copies search terms from a stored entry with the same url and title when the item
 * has none, then inserts. Any other value deletes the item inside a transaction. A SQLiteException
 * during the mode 1 lookup is reported as an analytics event with the item's title and url, and
 * the insert is then skipped.
 */
package app.history;

import android.database.sqlite.SQLiteException;

import androidx.room.RoomDatabase;


import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.util.helpers.StringUtils;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DatabaseTask implements Runnable
{
    public final int taskType;
    public final SearchRepository repository;
    public final HistoryItem item;

    public DatabaseTask(SearchRepository searchRepository, HistoryItem entity, int taskType)
    {
        this.taskType = taskType;
        this.repository = searchRepository;
        this.item = entity;
    }

    @Override
    public final void run ()
    {
        switch(taskType)
        {
            case 0:
                repository.database.historyDao().insertHistory(item);
                return;

            case 1:
                // Stays true when the item already has terms or when no stored entry supplies any,
                // so the insert still happens in those cases.
                boolean shouldInsert = true;
                    try
                    {
                        // Take the search terms from an already stored entry
                        if(StringUtils.isEmpty(item.search))
                        {
                            HistoryItem history = repository.database.historyDao().queryHistory(item.url, item.title);
                            // A stored entry with empty terms leaves the item's value untouched.
                            if(history != null  && !StringUtils.isEmpty(history.search))
                                item.search = history.search;
                        }
                    }
                    catch(SQLiteException e)
                    {
                        int defaultValue = ActivityAnalitics.DEFAULT_VALUE;
                        HashMap hashMap = new HashMap();
                        hashMap.put("title", item.title);
                        hashMap.put("url", item.url);
                        AppMetrica.reportEvent("FindHistoryDBException", hashMap);
                            // Only the lookup is guarded; an exception from insertHistory itself
                            // propagates out of run.
                            shouldInsert = false;
                    }

                if(shouldInsert)
                    repository.database.historyDao().insertHistory(item);

                return;

            default:
                ModelBuilder searchDAO = repository.database.historyDao();
                ((RoomDatabase) searchDAO.primary).assertNotMainThread();
                ((RoomDatabase) searchDAO.primary).beginTransaction();
                    try
                    {
                        // Only the kind 0 branch of DeleteEntityAdapter.bind accepts a
                        // HistoryItem, so this adapter must have been built with kind 0; it binds
                        // url and title as the row key.
                        DeleteEntityAdapter historyDeleteAdapter = (DeleteEntityAdapter) searchDAO.secondary;
                        SupportSQLiteStatement statement = historyDeleteAdapter.acquire();
                        try
                        {
                            historyDeleteAdapter.bind(statement, item);
                            statement.executeUpdateDelete();
                        }
                        finally
                        {
                            // The statement returns to the adapter before the transaction ends;
                            // endTransaction rolls back unless setTransactionSuccessful was
                            // reached.
                            historyDeleteAdapter.release(statement);
                        }
                        ((RoomDatabase) searchDAO.primary).setTransactionSuccessful();
                    }
                    finally
                    {
                        ((RoomDatabase) searchDAO.primary).endTransaction();
                    }
                return;
        }
    }
}
