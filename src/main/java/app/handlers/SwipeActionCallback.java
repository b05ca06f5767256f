/*
 * Sets up swipe and drag on five lists through one ItemTouchHelper callback, with mode choosing
 * the owner. Mode 0 is the suggestion panel's recent queries, 1 saved pages, 2 visual history, 3
 * the history list, and any other value the reading list. getMovementFlags decides the gestures a
 * row allows, onChildDraw paints around the moving row, and onSwiped deletes through the owner's
 * own store. target must match mode or the casts throw.
 */
package app.handlers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.suggest.HistoryItemHolder;
import events.HistoryChangedEvent;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.ui.fragments.BookmarkViewHolder2;
import fenromex.msearch.util.helpers.SearchHistory;
import org.greenrobot.eventbus.EventBus;

import androidx.core.content.ContextCompat;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;
import fenromex.msearch.ui.fragments.HistoryListFragment;
import fenromex.msearch.ui.fragments.ReadingListFragment;
import fenromex.msearch.ui.fragments.VisualHistoryFragment;

public final class SwipeActionCallback extends ItemTouchHelper.Callback {
    public final Object target;
    public final int mode;

    public SwipeActionCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        switch (mode) {
            case 0:
                // Flags use ItemTouchHelper's layout of direction bits shifted by 8 per action
                // state. 4 is LEFT while idle and 1024 is 4 << 8, LEFT while swiping, so only left
                // swipes are allowed, and only HistoryItemHolder rows can move here.
                return (viewHolder instanceof HistoryItemHolder) ? 4 | 1024 : 0;

            case 1:
            case 2:
            case 3:
                return 4 | 1024;

            default:
                // Adds drag: 3 is UP | DOWN while idle and 196608 is 3 << 16, UP | DOWN while
                // dragging, on top of the left swipe.
                return 3 | 196608 | 4 | 1024;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        switch (mode) {
            case 0:
                // super applies the dX offset to the row first; the shared ReadingListFragment
                // background is then painted with dX truncated to int.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ActivityWithSuggest suggestActivity = (ActivityWithSuggest) target;
                ReadingListFragment.drawDeleteBackground(suggestActivity.getApplicationContext(), c, viewHolder, (int) dX);
                break;
            case 1:
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ReadingListFragment.drawDeleteBackground(((FragmentSaveBookmarkList) target).appContext, c, viewHolder, (int) dX);
                break;
            case 2:
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                VisualHistoryFragment visualHistory = (VisualHistoryFragment) target;
                Resources resources = visualHistory.getResources();

                // Visual history draws a label instead: the close string in white at the
                // common_18sp size, right-aligned 16dp from the row's right edge.
                Paint red = new Paint();
                red.setColor(ContextCompat.getColor(visualHistory.appContext, android.R.color.white));
                red.setTextSize(visualHistory.getResources().getDimensionPixelOffset(R.dimen.common_18sp));
                red.setAntiAlias(true);
                Rect bounds = new Rect();
                String action = visualHistory.getString(R.string.CommonClose);

                red.getTextBounds(action, 0, action.length(), bounds);

                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getMeasuredHeight();
                int itemTopYPosition = itemView.getTop();
                int leftMargin = resources.getDimensionPixelOffset(R.dimen.common_16dp);
                int textWidth = bounds.width();
                int textHeight = bounds.height();
                int textLeftXPosition = itemView.getRight() - leftMargin - textWidth;
                // The baseline sits half of row height plus text height below the row top, which
                // centres the glyphs. A 100px row with 20px text gets a baseline of 60, so the
                // text spans 40 to 60.
                int textCenterY = (itemHeight + textHeight) / 2;
                int textTopYPosition = itemTopYPosition + textCenterY;
                c.drawText(action, textLeftXPosition, textTopYPosition, red);

                break;
            case 3:
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ReadingListFragment.drawDeleteBackground(((HistoryListFragment) target).appContext, c, viewHolder, (int) dX);
                break;
            default:
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ReadingListFragment.drawDeleteBackground(((ReadingListFragment) target).appContext, c, viewHolder, (int) dX);
                break;
        }
    }
    /**
     * Only the reading list (the default mode) has drag flags: the dragged row swaps with its
     * neighbour in the shown list, which is the store's own list unless a search filter copied it.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        ReadingListFragment fragment = (ReadingListFragment) this.target;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(fragment.adapter.items, from, to);
        fragment.adapter.notifyItemMoved(from, to);
        // This method writes nothing itself; it sets the same changed flag that precedes saveItems
        // in DialogClickListener.
        fragment.readingListHelper.hasUnsavedChanges = true;
        return true;
    }

    /**
     * A row swiped away is deleted the same way its delete button deletes it.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position indexes the owner's list directly, so header and placeholder rows
        // are filtered by the checks below.
        int position = viewHolder.getAdapterPosition();
        switch (mode) {
            case 0: {
                // A recent query of the suggestion panel: removed from the query history.
                ActivityWithSuggest suggestActivity = (ActivityWithSuggest) target;
                SearchHistory searchHistory = SearchHistory.getInstance(suggestActivity.getApplicationContext());
                // The tag text at the swiped position is removed from the history's list by
                // equality. changed is raised only when a match was removed, while the event and
                // the adapter reload happen either way.
                String query = ((Trend.Tag) suggestActivity.trendsAdapter.tags.get(position)).getText();
                List queries = (List) searchHistory.items;
                if (queries.remove(query)) {
                    searchHistory.changed = true;
                }
                EventBus.getDefault().post(new HistoryChangedEvent());
                suggestActivity.trendsAdapter.reload();
                break;
            }
            case 1: {
                FragmentSaveBookmarkList fragment = (FragmentSaveBookmarkList) target;
                // Only positions inside items are deleted, through the database with the app
                // context.
                if (position < fragment.items.size()) {
                    fragment.database.deleteBookmark(fragment.appContext, (SaveBookmark) fragment.items.get(position));
                } else {
                    // the "no saved pages" row springs back
                    fragment.adapter.notifyItemChanged(position);
                }
                break;
            }
            case 2:
                ((VisualHistoryFragment) target).historyAdapter.removeItem(position);
                break;
            case 3: {
                HistoryListFragment fragment = (HistoryListFragment) target;
                if (viewHolder instanceof BookmarkViewHolder2) {
                    HistoryItem item = (HistoryItem) fragment.items.get(position);
                    // The history row is deleted by DatabaseTask with mode 2 on a new thread,
                    // keeping database work off the UI thread.
                    new Thread(new DatabaseTask(fragment.historyDatabase, item, 2)).start();
                } else {
                    // date headers and the empty row spring back
                    fragment.adapter.notifyItemChanged(position);
                }
                break;
            }
            default:
                // The reading list shows the undo snackbar.
                ((ReadingListFragment) target).adapter.deleteItem(position, true);
                break;
        }
    }
}
