/*
 * Supplies Room's runtime plumbing for SearchDB's two tables, History and SaveBookmark, both keyed
 * on url plus title. createOpenHelper gives Room a delegate that does several jobs: it creates the
 * tables and the master row on a fresh database, drops them on a destructive migration, and checks
 * that each table's columns match the entities. The invalidation tracker watches both tables so
 * observers learn of writes. clearAllTables empties both in one transaction, and each DAO is built
 * lazily once per database instance and then reused.
 */
package fenromex.msearch.data.history;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.history.BookmarkDao;
import app.history.ModelBuilder;

/**
 * What Room's annotation processor writes for SearchDB (Room.databaseBuilder looks this class up
 * by name): the schema, its check on open, and the DAOs.
 */
public final class SearchDB_Impl extends SearchDB {
    /**
     * The column list and primary key here must agree with the columns declared in
     * onValidateSchema, or a database holding this table fails validation.
     */
    public static final String CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS `History` (`url` TEXT NOT NULL, `title` TEXT NOT NULL, `favUrl` TEXT, `timestamp` INTEGER NOT NULL, `engine` TEXT, `search` TEXT, `referrer_url` TEXT, PRIMARY KEY(`url`, `title`))";
    /**
     * SearchDB.MIGRATION runs this same statement when upgrading from version 1; IF NOT EXISTS
     * lets it run harmlessly on a database that already has the table.
     */
    public static final String CREATE_SAVE_BOOKMARK = "CREATE TABLE IF NOT EXISTS `SaveBookmark` (`title` TEXT NOT NULL, `url` TEXT NOT NULL, `pictureURl` TEXT, `webArchiveUrl` TEXT, `time` INTEGER NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`url`, `title`))";
    /**
     * Written into Room's master table when the tables are created and passed below as both the
     * current and legacy hash; RoomOpenHelper compares the stored value with it when the file is
     * opened.
     */
    public static final String IDENTITY_HASH = "5d1c2b8f0e6a4a7f9c3e2d1b0a9f8e7d";

    /**
     * volatile so a DAO published inside the synchronized block is seen fully built by threads
     * that read it without taking the lock.
     */
    private volatile ModelBuilder historyDao;
    private volatile BookmarkDao bookmarkDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper uses VERSION to choose between createAllTables for a new file and the
        // registered migrations for an older one.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_HISTORY);
                db.execSQL(CREATE_SAVE_BOOKMARK);
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `History`");
                db.execSQL("DROP TABLE IF EXISTS `SaveBookmark`");
                // mCallbacks holds callbacks added through Room's builder and is null when none
                // were added, hence this check and the ones below.
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set and the invalidation tracker started before user callbacks
                // run, so a callback that queries or observes already sees a working database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The fourth argument is the column's position in the primary key: url 1 and title
                // 2 match PRIMARY KEY(url, title), and 0 marks a column outside the key.
                HashMap<String, TableInfo.Column> history = new HashMap<>();
                history.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                history.put("title", new TableInfo.Column("title", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                history.put("favUrl", new TableInfo.Column("favUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                history.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                history.put("engine", new TableInfo.Column("engine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                history.put("search", new TableInfo.Column("search", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                history.put("referrer_url", new TableInfo.Column("referrer_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The empty sets say the table has no foreign keys and no indices; an extra index
                // in the real table would fail the comparison.
                RoomOpenHelper.ValidationResult result = check(db, new TableInfo("History", history, new HashSet<>(), new HashSet<>()));
                // Validation stops at the first mismatching table, so a broken History hides any
                // problem in SaveBookmark.
                if (!result.isValid) {
                    return result;
                }
                HashMap<String, TableInfo.Column> saved = new HashMap<>();
                saved.put("title", new TableInfo.Column("title", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                saved.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                saved.put("pictureURl", new TableInfo.Column("pictureURl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                saved.put("webArchiveUrl", new TableInfo.Column("webArchiveUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                saved.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                saved.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                return check(db, new TableInfo("SaveBookmark", saved, new HashSet<>(), new HashSet<>()));
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    private static RoomOpenHelper.ValidationResult check(SupportSQLiteDatabase db, TableInfo expected) {
        // TableInfo.read takes the live table's columns from SQLite; a missing table yields no
        // columns and so never equals the expected one.
        TableInfo found = TableInfo.read(db, expected.name);
        if (!expected.equals(found)) {
            return new RoomOpenHelper.ValidationResult(false, expected.name + "(" + SearchDB.class.getName()
                    + ").\n Expected:\n" + expected + "\n Found:\n" + found);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views; a write to either named table
        // notifies that table's observers.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "History", "SaveBookmark");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread, since the deletes and the VACUUM block.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `History`");
            db.execSQL("DELETE FROM `SaveBookmark`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // These run even if a delete threw: the checkpoint folds the WAL into the main file,
            // and VACUUM then shrinks it, but only when no outer transaction is open, because
            // SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ModelBuilder historyDao() {
        // Double-checked locking: the unlocked read is the fast path once the DAO exists, and the
        // second check stops two threads that both saw null from building two DAOs.
        if (historyDao == null) {
            synchronized (this) {
                if (historyDao == null) {
                    historyDao = new ModelBuilder(this);
                }
            }
        }
        return historyDao;
    }

    @Override
    public BookmarkDao bookmarkDao() {
        if (bookmarkDao == null) {
            synchronized (this) {
                if (bookmarkDao == null) {
                    bookmarkDao = new BookmarkDao(this);
                }
            }
        }
        return bookmarkDao;
    }
}
