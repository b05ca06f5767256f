/*
 * A frame layout whose one helper, getAvailableHeight, subtracts the bottom_panel_height_big
 * dimension from the parent's measured height; a 1800 px parent and a 300 px panel give 1500. The
 * parent must be a View that has already been measured.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import fenromex.msearch.R;

public class FrameLayoutSize extends FrameLayout {

    public final int getAvailableHeight() {
        return ((View) this.getParent()).getMeasuredHeight() - this.getContext().getResources().getDimensionPixelSize(R.dimen.bottom_panel_height_big);
    }

    public FrameLayoutSize(Context context) {
        super(context);
    }

    public FrameLayoutSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
