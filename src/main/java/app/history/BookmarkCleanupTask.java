/*
 * Cleans up saved bookmark pages on a worker thread, in one of two modes picked by taskType. Mode
 * 0 walks the saved-page directory and deletes each file whose absolute path matches no
 * SaveBookmark row's webArchiveUrl. Any other value clears everything. It reads all bookmarks,
 * announces each saved page as deleted and drops it from visual history, then deletes every
 * bookmark row. It then runs a history statement bound to a prefix pattern and finally removes the
 * saved-page directory. Both modes call Room's assertNotMainThread, so run must not be called on
 * the main thread.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import org.greenrobot.eventbus.EventBus;

import androidx.room.util.CursorUtil;

import events.UrlDeletedEvent;

import java.io.File;
import java.util.ArrayList;

import androidx.room.util.DBUtil;

import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.VisualHistory;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class BookmarkCleanupTask implements Runnable
{
    /**
     * Selects the mode in run: 0 removes orphaned files, and any other value wipes all bookmarks.
     */
    public final int taskType;
    public final Context context;
    public final SearchRepository repository;

    public BookmarkCleanupTask(SearchRepository searchRepository, Context context2, int taskType)
    {
        this.taskType = taskType;
        this.repository = searchRepository;
        this.context = context2;
    }

    @Override
    public final void run()
    {
        ArrayList<SaveBookmark> bookmarkList;
        switch (taskType)
        {
            case 0:
                // Delete saved pages that no bookmark refers to any more
                File bookmarkDir = new File(SearchRepository.getBookmarkDirectory(context));
                // A missing directory, or a plain file at that path, leaves nothing to scan.
                if ((bookmarkDir.exists()) && (bookmarkDir.isDirectory()))
                {
                    File[] filesInRep = bookmarkDir.listFiles();
                    // listFiles returns null when the directory cannot be listed, so both null and
                    // an empty array end the pass quietly.
                    if ((filesInRep != null) && (filesInRep.length > 0))
                        for (File fileFromList : filesInRep)
                        {
                            String fileUrl = fileFromList.getAbsolutePath();
                            if (StringUtils.isEmpty(fileUrl))
                                continue;

                            BookmarkDao bookmarkDAO = repository.database.bookmarkDao();
                            // One count query runs per file, counting rows whose webArchiveUrl
                            // matches the file's absolute path. With no % appended, LIKE compares
                            // against the whole path, ignoring ASCII case as SQLite does by
                            // default.
                            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(url) FROM SaveBookmark WHERE webArchiveUrl LIKE ?", 1);
                            query.bindString(1, fileUrl);

                            ((RoomDatabase) bookmarkDAO.database).assertNotMainThread();
                            Cursor queryCursor = DBUtil.query((RoomDatabase) bookmarkDAO.database, query, false, null);
                            int count = 0;

                            try
                            {
                                // An empty cursor leaves count at 0, which marks the file as
                                // orphaned.
                                if (queryCursor.moveToFirst())
                                    count = queryCursor.getInt(0);
                            }
                            finally
                            {
                                // Cursor and pooled query are freed in finally, so a failing read
                                // leaks neither.
                                queryCursor.close();
                                query.release();
                            }

                            // Any referencing row keeps the file.
                            if (count != 0)
                                continue;

                            File fileForDelete = new File(fileUrl);
                            // The result of delete is ignored; a file that cannot be removed is
                            // left in place.
                            if (fileForDelete.exists())
                                fileForDelete.delete();
                        }
                }

                break;

            default:
                BookmarkDao bookmarkDAO = repository.database.bookmarkDao();
                // All rows are read up front because they are deleted below, and each
                // webArchiveUrl is still needed for the notifications.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SaveBookmark", 0);

                ((RoomDatabase) bookmarkDAO.database).assertNotMainThread();
                Cursor queryCursor = DBUtil.query((RoomDatabase) bookmarkDAO.database, query, false, null);

                try
                {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // so the spelling pictureURl must match the stored column name.
                    int titleColumnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "title");
                    int urlColumnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "url");
                    int pictureUrlColumnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "pictureURl");
                    int webArchiveUrlColumnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "webArchiveUrl");
                    int timeColumnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "time");
                    int sizeColumnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "size");

                    // The list is pre-sized to the row count; zero rows give an empty list and the
                    // notification loop does nothing.
                    bookmarkList = new ArrayList(queryCursor.getCount());
                    String title;
                        while (queryCursor.moveToNext())
                        {
                            title = queryCursor.getString(titleColumnIndex);
                            String url = queryCursor.getString(urlColumnIndex);
                            String pictureUrl = queryCursor.getString(pictureUrlColumnIndex);
                            String webArchiveUrl = queryCursor.getString(webArchiveUrlColumnIndex);
                            long time = queryCursor.getLong(timeColumnIndex);
                            long size = queryCursor.getLong(sizeColumnIndex);
                            SaveBookmark saveBookmark = new SaveBookmark(title, url, pictureUrl, webArchiveUrl, time, size);
                            bookmarkList.add(saveBookmark);
                        }
                }
                finally
                {
                    queryCursor.close();
                    query.release();
                }

                VisualHistory visualHistory = VisualHistory.getInstance(context);
                for (SaveBookmark bookmark: bookmarkList)
                {
                    String key = "file://" + bookmark.webArchiveUrl;
                    EventBus.getDefault().post(new UrlDeletedEvent(key));
                    visualHistory.removeByUrl(bookmark.webArchiveUrl);
                }

                // Rows are deleted only after every notification has been sent.
                repository.database.bookmarkDao().deleteAll();

                ModelBuilder searchDAO = repository.database.historyDao();

                // The history statement is bound with the dispatcher's target followed by %, a
                // LIKE prefix pattern; a target of abc binds abc%.
                String dispatcher = (String)HelperDispatcher.getInstance(context).target;
                StringBuilder builder = new StringBuilder();
                builder.append(dispatcher);
                builder.append("%");
                String queryString = builder.toString();

                SharedSQLiteStatement deleteQuery = (SharedSQLiteStatement)searchDAO.quinary;
                ((RoomDatabase)searchDAO.primary).assertNotMainThread();
                // The shared statement is acquired outside the transaction and released in the
                // outer finally, so it returns to its pool even if the update or the commit fails.
                SupportSQLiteStatement statement = deleteQuery.acquire();

                statement.bindString(1, queryString);

                try {
                    ((RoomDatabase)searchDAO.primary).beginTransaction();
                    try {
                        // Without setTransactionSuccessful, the endTransaction in finally rolls
                        // the delete back, so an exception here leaves history unchanged.
                        statement.executeUpdateDelete();
                        ((RoomDatabase)searchDAO.primary).setTransactionSuccessful();
                    } finally {
                        ((RoomDatabase)searchDAO.primary).endTransaction();
                    }
                } finally {
                    deleteQuery.release(statement);
                }

                File bookmarkDir2 = new File(SearchRepository.getBookmarkDirectory(context));
                // Returning here instead of breaking has the same effect, since nothing follows
                // the switch.
                if ((!bookmarkDir2.exists()))
                {
                    return;
                }

                app.download.ImageFiles.deleteRecursively(bookmarkDir2);

                break;
        }
    }
}
