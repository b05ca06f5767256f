/*
 * Supplies the SQL for a reusable Room delete on the History table, picked by the kind fixed at
 * construction: 0 matches url and title, 1 url only, and any other value deletes every row.
 */
package app.history;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class HistoryStatement extends SharedSQLiteStatement
{
    public final int kind;

    public HistoryStatement(RoomDatabase databaseImpl, int queryKind)
    {
        super(databaseImpl);
        kind = queryKind;
    }

    @Override
    public final String createQuery()
    {
        switch (kind)
        {
            case 0:
                // The arguments bind in order, url first and then title; LIKE treats % and _ in
                // them as wildcards.
                return "DELETE FROM History WHERE url LIKE ? AND title LIKE ?";

            case 1:
                return "DELETE FROM History WHERE url LIKE ?";

            default:
                return "DELETE FROM History";
        }
    }
}
