/*
 * Turns History or SaveBookmark entities into table rows for Room: createQuery picks the INSERT OR
 * REPLACE text for the kind fixed at construction, and bind fills its placeholders from the
 * entry's fields in the same column order. Room prepares the statement from createQuery and calls
 * bind for each entity inserted.
 */
package app.history;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import fenromex.msearch.data.history.SaveBookmark;

/**
 * kind 0 inserts into History and any other value into SaveBookmark; a row with the same url and
 * title is replaced.
 */
public final class HistoryInsertAdapter extends EntityInsertionAdapter<Object>
{
    public final Object owner;
    /**
     * The entries passed to bind must be of the type this kind expects, since bind casts them
     * without a check.
     */
    public final int kind;

    public HistoryInsertAdapter(Object owner, RoomDatabase database, int kind)
    {
        super(database);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final String createQuery()
    {
        switch (kind)
        {
            case 0:
                return "INSERT OR REPLACE INTO `History` (`url`,`title`,`favUrl`,`timestamp`,`engine`,`search`,`referrer_url`) VALUES (?,?,?,?,?,?,?)";

            default:
                return "INSERT OR REPLACE INTO `SaveBookmark` (`title`,`url`,`pictureURl`,`webArchiveUrl`,`time`,`size`) VALUES (?,?,?,?,?,?)";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entry)
    {
        switch (kind)
        {
            case 0:
                // Placeholders are 1-based and follow the column list, so index 4 is timestamp,
                // the fourth column in the History insert.
                HistoryItem item = (HistoryItem) entry;
                bindText(statement, 1, item.url);
                bindText(statement, 2, item.title);
                bindText(statement, 3, item.favUrl);
                statement.bindLong(4, item.timestamp);
                bindText(statement, 5, item.engine);
                bindText(statement, 6, item.search);
                bindText(statement, 7, item.referrerUrl);
                break;

            default:
                SaveBookmark bookmark = (SaveBookmark) entry;
                bindText(statement, 1, bookmark.title);
                bindText(statement, 2, bookmark.url);
                bindText(statement, 3, bookmark.pictureURl);
                bindText(statement, 4, bookmark.webArchiveUrl);
                statement.bindLong(5, bookmark.time);
                statement.bindLong(6, bookmark.size);
                break;
        }
    }

    /**
     * bindString is given only non-null values; a null field is stored as SQL NULL.
     */
    public static void bindText(SupportSQLiteStatement statement, int index, String value)
    {
        if (value == null)
            statement.bindNull(index);
        else
            statement.bindString(index, value);
    }
}
