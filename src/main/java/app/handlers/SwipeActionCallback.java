package app.handlers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c0_2;
import androidx.recyclerview.widget.m1_2;

import app.suggest.HistoryItemHolder;

import androidx.core.content.ContextCompat;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;
import fenromex.msearch.ui.fragments.HistoryListFragment;
import fenromex.msearch.ui.fragments.ReadingListFragment;
import fenromex.msearch.ui.fragments.VisualHistoryFragment;

public final class SwipeActionCallback extends c0_2 {
    public final Object target;
    public final int mode;

    public SwipeActionCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Mode 0 gives no flags to holders other than HistoryItemHolder. All other modes give every
     * holder the same flags.
     */
    @Override
    public int d(m1_2 viewHolder) {
        switch (mode) {
            case 0:
                return (viewHolder instanceof HistoryItemHolder) ? 4 | 1024 : 0;

            case 1:
            case 2:
            case 3:
                return 4 | 1024;

            default:
                // The default mode adds 3 and 196608 to the flags of modes 1 to 3.
                return 3 | 196608 | 4 | 1024;
        }
    }

    @Override
    public void f(Canvas c, RecyclerView recyclerView, m1_2 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Every mode lets the base class draw first and then paints its own background or label on
        // top.
        switch (mode) {
            case 0:
                super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ActivityWithSuggest suggestActivity = (ActivityWithSuggest) target;
                ReadingListFragment.drawDeleteBackground(suggestActivity.getApplicationContext(), c, viewHolder, (int) dX);
                break;
            case 1:
                super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ReadingListFragment.drawDeleteBackground(((FragmentSaveBookmarkList) target).appContext, c, viewHolder, (int) dX);
                break;
            case 2:
                super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                VisualHistoryFragment visualHistory = (VisualHistoryFragment) target;
                // Mode 2 draws a close label at the item's right edge and ignores dX, so the label
                // stays fixed while the item moves.
                Resources resources = visualHistory.t();

                Paint red = new Paint();
                red.setColor(ContextCompat.getColor(visualHistory.appContext, android.R.color.white));
                red.setTextSize(visualHistory.t().getDimensionPixelOffset(R.dimen.common_18sp));
                red.setAntiAlias(true);
                Rect bounds = new Rect();
                String action = visualHistory.w(R.string.CommonClose);

                red.getTextBounds(action, 0, action.length(), bounds);

                View itemView = viewHolder.a;
                int itemHeight = itemView.getMeasuredHeight();
                int itemTopYPosition = itemView.getTop();
                int leftMargin = resources.getDimensionPixelOffset(R.dimen.common_16dp);
                int textWidth = bounds.width();
                int textHeight = bounds.height();
                // Right-aligned with a margin: with right 1080, margin 48 and text width 200, the
                // text starts at x = 832.
                int textLeftXPosition = itemView.getRight() - leftMargin - textWidth;
                // drawText takes a baseline, so half the text height is added to centre it. With
                // item height 200 and text height 40, the baseline is top + 120.
                int textCenterY = (itemHeight + textHeight) / 2;
                int textTopYPosition = itemTopYPosition + textCenterY;
                c.drawText(action, textLeftXPosition, textTopYPosition, red);

                break;
            case 3:
                super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ReadingListFragment.drawDeleteBackground(((HistoryListFragment) target).appContext, c, viewHolder, (int) dX);
                break;
            default:
                super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                ReadingListFragment.drawDeleteBackground(((ReadingListFragment) target).appContext, c, viewHolder, (int) dX);
                break;
        }
    }
}
