package app.history;

import app.delegate.RefreshTask;
import app.dispatch.DatabaseImpl;

public final class DeleteQuery extends RefreshTask
{
    public final int kind;

    public DeleteQuery(DatabaseImpl databaseImpl, int queryKind)
    {
        super(databaseImpl);
        kind = queryKind;
    }

    @Override
    public final String createQuery()
    {
        // Kinds 0 and 1 use LIKE, so the bound values may carry wildcards. Any other kind deletes
        // every History row.
        switch (kind)
        {
            case 0:
                return "DELETE FROM History WHERE url LIKE ? AND title LIKE ?";

            case 1:
                return "DELETE FROM History WHERE url LIKE ?";

            default:
                return "DELETE FROM History";
        }
    }
}
