package fenromex.msearch.data.history;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.history.BookmarkDao;
import app.history.ModelBuilder;

/**
 * The app's Room database "SmartSearchDb": the History table (visited pages and searches) and the
 * SaveBookmark table (pages saved for offline reading). SearchDB_Impl is its Room implementation.
 */
public abstract class SearchDB extends RoomDatabase {
    public static final int VERSION = 2;

    /** Version 1 held History only; version 2 adds the saved pages. */
    public static final Migration MIGRATION = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL(SearchDB_Impl.CREATE_SAVE_BOOKMARK);
        }
    };

    /** The History DAO (ModelBuilder's database kind). */
    public abstract ModelBuilder historyDao();

    public abstract BookmarkDao bookmarkDao();
}
