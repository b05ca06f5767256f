package fenromex.msearch.ui.view.dynamicListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fenromex.msearch.R;
import lists.BaseItemListAdapter;

/**
 * ListView whose rows can be dragged to a new place while editMode is on. A drag starts when a row
 * is pressed on its move handle (ivMove) or long-pressed; a snapshot of the row follows the finger
 * and each time it passes the middle of a neighbour the two entries swap in the adapter's list
 * (BaseItemListAdapter.swapItems, which also hides or shows an entry moved past the placeholder).
 * The placeholder row itself is not dragged.
 */
public class DynamicListView extends ListView {
    public boolean editMode = false;
    public BaseItemListAdapter itemAdapter;

    /** Position of the dragged entry in the list, -1 while nothing is dragged. */
    public int dragPosition = -1;
    public Bitmap hoverBitmap;
    public final Rect hoverBounds = new Rect();
    public int lastY;
    public int downY;
    /** Offset of the finger inside the dragged row. */
    public int touchOffset;
    public final Paint hoverPaint = new Paint();

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        hoverPaint.setAlpha(200);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return editMode && startDrag(position);
            }
        });
    }

    /**
     * Shows adapter and drags entries of its list. Called again when the adapter got a new list.
     */
    public final void bindAdapter(BaseItemListAdapter adapter) {
        itemAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = (int) event.getY();
            lastY = downY;
            if (editMode) {
                int position = pointToPosition((int) event.getX(), downY);
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                View handle = row == null ? null : row.findViewById(R.id.ivMove);
                if (handle != null && handle.getVisibility() == VISIBLE) {
                    Rect handleRect = new Rect();
                    handle.getHitRect(handleRect);
                    // the handle may sit in a nested layout: its rect is made relative to the row
                    for (View p = (View) handle.getParent(); p != null && p != row; p = (View) p.getParent()) {
                        handleRect.offset(p.getLeft(), p.getTop());
                    }
                    if (handleRect.contains((int) event.getX(), downY - row.getTop()) && startDrag(position)) {
                        return true;
                    }
                }
            }
        }
        return dragPosition != -1 || super.onInterceptTouchEvent(event);
    }

    /**
     * Takes a snapshot of the row at position and hides the row itself while it is dragged.
     */
    public final boolean startDrag(int position) {
        if (itemAdapter == null || position < 0 || position >= itemAdapter.items.size()
                || BaseItemListAdapter.isPlaceholder(itemAdapter.items.get(position))) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        hoverBitmap = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(hoverBitmap));
        hoverBounds.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        touchOffset = lastY - row.getTop();
        dragPosition = position;
        row.setVisibility(INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == -1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = (int) event.getY();
                int top = lastY - touchOffset;
                hoverBounds.offsetTo(hoverBounds.left, top);
                swapWithNeighbour();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
        }
        return true;
    }

    /**
     * When the snapshot's centre passes the centre of the row above or below, the entries swap.
     * Near the edges the list scrolls so the drag can continue.
     */
    public final void swapWithNeighbour() {
        int centre = hoverBounds.centerY();
        int target = -1;
        View above = getChildAt(dragPosition - 1 - getFirstVisiblePosition());
        View below = getChildAt(dragPosition + 1 - getFirstVisiblePosition());
        if (above != null && dragPosition - 1 >= 0 && centre < (above.getTop() + above.getBottom()) / 2) {
            target = dragPosition - 1;
        } else if (below != null && dragPosition + 1 < itemAdapter.items.size() && centre > (below.getTop() + below.getBottom()) / 2) {
            target = dragPosition + 1;
        }
        if (target != -1) {
            View row = getChildAt(dragPosition - getFirstVisiblePosition());
            if (row != null) {
                row.setVisibility(VISIBLE);
            }
            itemAdapter.swapItems(dragPosition, target);
            // the adapter may re-sort, so the dragged entry is looked up again
            dragPosition = target;
            layoutChildren();
            View moved = getChildAt(dragPosition - getFirstVisiblePosition());
            if (moved != null) {
                moved.setVisibility(INVISIBLE);
            }
        }
        int edge = hoverBounds.height() / 2;
        if (hoverBounds.top < edge) {
            smoothScrollBy(-edge, 0);
        } else if (hoverBounds.bottom > getHeight() - edge) {
            smoothScrollBy(edge, 0);
        }
    }

    public final void endDrag() {
        View row = getChildAt(dragPosition - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(VISIBLE);
        }
        dragPosition = -1;
        hoverBitmap = null;
        itemAdapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, hoverBounds.left, hoverBounds.top, hoverPaint);
        }
    }
}
