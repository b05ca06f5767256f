/*
 * Serves as the process-wide access point for the search database and saved bookmark pages.
 * getInstance creates one repository lazily. Its constructor opens the Room database named
 * SmartSearchDb with its migration and starts a history trim thread. The other methods handle
 * bookmarks: locating the saved-page directory, opening a saved page, scheduling orphan-file
 * cleanup at most every three days and looking one up by saved path. deleteBookmark removes one
 * with its file, a background task, a deletion event and its visual history entry.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.dispatch.BackgroundTask;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.tasks.ResultRunnable;

import org.greenrobot.eventbus.EventBus;

import androidx.room.util.CursorUtil;

import events.UrlDeletedEvent;

import java.io.File;

import androidx.room.util.DBUtil;

import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.data.history.SearchDB;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.VisualHistory;

import androidx.room.Room;

public final class SearchRepository
{
    public static SearchRepository instance;
    public final SearchDB database;

    public SearchRepository(Context context)
    {
        RoomDatabase.Builder<SearchDB> builder = Room.databaseBuilder(context, SearchDB.class, "SmartSearchDb");
        builder.addMigrations(SearchDB.MIGRATION);
        database = (SearchDB)builder.build();
        // Every construction starts HistoryTrimTask in mode 1 on a new thread, so trimming happens
        // once per repository rather than on a schedule.
        new Thread(new HistoryTrimTask(this, 1)).start();
    }
    //Get the cached instance of the Repository.
    public static SearchRepository getInstance(Context context)
    {
        // The second check under the class lock keeps two threads racing the first call from
        // building two repositories; the first caller's context is the one used.
        if(instance == null)
            synchronized(SearchRepository.class)
            {
                if(instance == null)
                    instance = new SearchRepository(context);
            }
        return instance;
    }

    /**
     * With a files directory of /data/app/files the result is /data/app/files/save_bookmark, the
     * directory BookmarkCleanupTask scans and deletes.
     */
    public static String getBookmarkDirectory(Context context)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getFilesDir().getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append("save_bookmark");
        String directory = stringBuilder.toString();
        return directory;
    }

    public static void openSavedPage(Activity activity, ResultRunnable opener, String bookmark) {
        HelperDispatcher helperDispatcher = HelperDispatcher.getInstance(activity);
        // Allowed URLs go to a BackgroundTask on a new thread; others reach the opener on the UI
        // thread with the bookmark as its result.
        if(helperDispatcher.isAllowedUrl(bookmark))
        {
            final Activity activity1 = activity;
            final ResultRunnable opener1 = opener;
            final String bookmark1 = bookmark;
            BackgroundTask backgroundTask = new BackgroundTask(activity1, opener1, bookmark1);
            new Thread(backgroundTask).start();
        } else
        {
            opener.result = bookmark;
            activity.runOnUiThread(opener);
        }
    }

    public final void clearOldBookmarks(Context context)
    {
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference reads as 0, so the first call always starts a cleanup.
        long diff = preferences.getLong("pref_last_time_clear_save_bookmark", 0);
        // At most once every three days
        if(Math.abs(System.currentTimeMillis() - diff) > 259200000L)
        {
            // The time is stored before the thread starts, so a cleanup that fails still counts as
            // done for the next three days. Math.abs also lets a clock moved back by more than
            // three days trigger a run.
            preferences.edit().putLong("pref_last_time_clear_save_bookmark", System.currentTimeMillis()).apply();
            BookmarkCleanupTask bookmarkTrimmer = new BookmarkCleanupTask(this, context, 0);
            new Thread(bookmarkTrimmer).start();
        }
    }

    public final SaveBookmark findBookmark(String url)
    {
        String fileURL;
        fileURL = url;
        if(!StringUtils.isEmpty(url) && url.startsWith("file://"))
            fileURL = url.substring(7);
        BookmarkDao bookmarkDAO = database.bookmarkDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SaveBookmark WHERE webArchiveUrl LIKE ? LIMIT 1", 1);
        query.bindString(1, fileURL);

        ((RoomDatabase)bookmarkDAO.database).assertNotMainThread();
        Cursor cursor = DBUtil.query(((RoomDatabase)bookmarkDAO.database), query, false, null);
        SaveBookmark bookmark;
        try
        {
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int pictureUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pictureURl");
            int webArchiveUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "webArchiveUrl");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            // Stays null when no row matches; LIMIT 1 keeps at most the first match.
            bookmark = null;
            if(cursor.moveToFirst())
            {
                String title = cursor.getString(titleIndex);
                String itemUrl = cursor.getString(urlIndex);
                String pictureURl = cursor.getString(pictureUrlIndex);
                String wau = cursor.getString(webArchiveUrlIndex);
                long time = cursor.getLong(timeIndex);
                long size = cursor.getLong(sizeIndex);
                SaveBookmark saveBmark = new SaveBookmark(title, itemUrl, pictureURl, wau, time, size);
                bookmark = saveBmark;
            }
        }
        finally
        {
            cursor.close();
            query.release();
        }
        return bookmark;
    }

    public final void deleteBookmark(Context context, SaveBookmark item)
    {
        // The file goes first, and the result of delete is ignored.
        File file = new File(item.webArchiveUrl);
        if(file.exists())
            file.delete();
        String cacheUri = (new StringBuilder()).append("file://").append(item.webArchiveUrl).toString();
        // This BackgroundTask of kind 2 runs on its own thread, so it may not have finished when
        // the event below is posted.
        BackgroundTask deleteTask = new BackgroundTask(this, item, cacheUri, 2);

        new Thread(deleteTask).start();
        EventBus.getDefault().post(new UrlDeletedEvent(cacheUri));
        VisualHistory history = VisualHistory.getInstance(context);
        history.removeByUrl(item.webArchiveUrl);
    }
}
