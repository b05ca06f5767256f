/*
 * A linear layout that infers keyboard visibility from size changes: on each measure it compares
 * its last laid-out height with the height it is now offered and notifies every registered
 * KeyboardListener.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class KeyboardDetectorLinearLayout extends LinearLayout {
    /** Told when the layout shrinks (keyboard shown) or grows back (keyboard hidden). */
    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Raw list of KeyboardListener objects that callers add to directly; a listener must not add
     * or remove entries while being notified, or the iterator throws.
     */
    public final ArrayList listeners = new ArrayList<>();

    public KeyboardDetectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newSize = MeasureSpec.getSize(heightMeasureSpec);
        int newHeight = this.getHeight();

        // Example: 1800 px laid out and 1100 px offered means shown, and equal heights notify
        // nobody. Since getHeight only changes after layout, several measure passes can repeat the
        // same call.
        if (newHeight>newSize) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ((KeyboardListener) iterator.next()).onKeyboardShown();
            }
        } else if (newHeight<newSize) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ((KeyboardListener) iterator.next()).onKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public KeyboardDetectorLinearLayout(Context context) {
        super(context);
    }
}
