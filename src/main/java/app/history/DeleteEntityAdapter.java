/*
 * Room deletion adapter that removes one row by its url and title, from History when kind is 0 and
 * from SaveBookmark otherwise. createQuery supplies the SQL for the compiled statement, and bind
 * fills its two placeholders from the entity passed in. Kind must therefore match the entity type,
 * or the cast in bind fails.
 */
package app.history;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import fenromex.msearch.data.history.SaveBookmark;

public final class DeleteEntityAdapter extends EntityDeletionOrUpdateAdapter<Object>
{
    public final Object entity;
    public final int kind;

    public DeleteEntityAdapter(Object entity, RoomDatabase databaseImpl, int kind)
    {
        super(databaseImpl);
        this.kind = kind;
        this.entity = entity;
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entry)
    {
        switch (kind)
        {
            case 0:
                HistoryItem item = (HistoryItem)entry;

                // Indexes 1 and 2 follow the placeholder order in createQuery: url first, then
                // title.
                statement.bindString(1, item.url);
                statement.bindString(2, item.title);
                break;

            default:
                SaveBookmark bookmark = (SaveBookmark)entry;

                statement.bindString(1, bookmark.url);
                statement.bindString(2, bookmark.title);
                break;
        }
    }

    @Override
    public final String createQuery()
    {
        switch (kind)
        {
            case 0:
                return "DELETE FROM `History` WHERE `url` = ? AND `title` = ?";

            default:
                return "DELETE FROM `SaveBookmark` WHERE `url` = ? AND `title` = ?";
        }
    }
}
