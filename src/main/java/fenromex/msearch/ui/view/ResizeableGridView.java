/*
 * A grid view that, after losing height, stretches its rows so that six of them fill the height it
 * had before. onMeasure records the last laid-out height, and onSizeChanged sets needsResize when
 * the height shrinks or stays the same. layoutChildren then resizes the rows once and clears the
 * flag.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ResizeableGridView extends GridView {

    public boolean needsResize;
    public int fullHeight;

    public ResizeableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.needsResize = false;
    }

    @Override
    public final void layoutChildren() {
        super.layoutChildren();
        View view = getChildAt(0);
        int childCount = getChildCount();
        if (view != null) {
            // stretch the rows so that six of them fill the full height
            if (view.getHeight() * 6 < this.fullHeight && this.needsResize) {
                for (int i = 0; i < childCount; i++) {
                    ViewGroup child = (ViewGroup) getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    layoutParams.height = this.fullHeight / 6;
                    child.setLayoutParams(layoutParams);
                    child.setVisibility(View.VISIBLE);
                }
                this.needsResize = false;
            }
        } else {
            if (this.needsResize) {
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight here is the height from the last layout, not the one just measured.
        this.fullHeight = this.getHeight();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h<=oldh && this.fullHeight>0) {
            this.needsResize = true;
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = h;
        }
    }

    public ResizeableGridView(Context context) {
        super(context);
    }
}
