package storage;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import app.history.SearchRepository;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * The pages saved for offline reading (SaveBookmark rows of SmartSearchDb and their .mht files
 * under save_bookmark), looked up by the address of the page they were saved from.
 */
public final class PageStorage {
    public static PageStorage instance;
    public final SearchRepository repository;

    public PageStorage(Context context) {
        repository = SearchRepository.getInstance(context);
    }

    public static synchronized PageStorage getInstance(Context context) {
        if (instance == null)
            instance = new PageStorage(context.getApplicationContext());
        return instance;
    }

    /**
     * Deletes every saved copy of the page at url. Room does not query on the main thread, so the
     * rows are looked up on a new thread; each copy is then deleted on the main thread through
     * SearchRepository.deleteBookmark (file, row, UrlDeletedEvent, tab entry).
     */
    public final void removeUrl(Context context, final String url) {
        if (StringUtils.isEmpty(url))
            return;
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            final List<SaveBookmark> saved = findByUrl(url);
            if (!saved.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (SaveBookmark item : saved)
                        repository.deleteBookmark(appContext, item);
                });
            }
        }).start();
    }

    public final List<SaveBookmark> findByUrl(String url) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SaveBookmark WHERE url = ?", 1);
        query.bindString(1, url);
        Cursor cursor = DBUtil.query(repository.database, query, false, null);
        List<SaveBookmark> result = new ArrayList<>();
        try {
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int pictureUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pictureURl");
            int webArchiveUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "webArchiveUrl");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            while (cursor.moveToNext()) {
                result.add(new SaveBookmark(cursor.getString(titleIndex), cursor.getString(urlIndex),
                        cursor.getString(pictureUrlIndex), cursor.getString(webArchiveUrlIndex),
                        cursor.getLong(timeIndex), cursor.getLong(sizeIndex)));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return result;
    }
}
