/*
 * A relative layout that hides the main activity's paste layout whenever a touch gesture inside it
 * ends.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import fenromex.msearch.ui.activity.NewMainActivity;

public class RelativeLayoutDispatchTouchEvent extends RelativeLayout {
    public RelativeLayoutDispatchTouchEvent(Context context) {
        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every event for this layout, even those its children consume, so
        // a lift or cancel anywhere in it hides the view before the event goes on unchanged. Hosts
        // other than NewMainActivity see no effect.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.getContext() instanceof NewMainActivity) {
                ((NewMainActivity) this.getContext()).pasteLayout.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public RelativeLayoutDispatchTouchEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutDispatchTouchEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
