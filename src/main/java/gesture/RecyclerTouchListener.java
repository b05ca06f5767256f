/*
 * Item touch listener for a RecyclerView that passes every event to a GestureDetector driven by
 * MainGestureListener but never intercepts, so the RecyclerView and its children keep their own
 * scrolling and clicks. The activity and handler are shared with MainGestureListener, which uses
 * them to open screens and post long-press work.
 */
package gesture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public final GestureDetector gestureDetector;
    public final Activity activity;
    /**
     * Bound to the looper of the constructing thread, so the listener must be built on a thread
     * that has one, such as the main thread.
     */
    public final Handler handler = new Handler(Looper.myLooper());

    // Long press callback posted by the gesture listener
    public Runnable pendingLongPress;

    public RecyclerTouchListener(
            FragmentActivity activity
    ) {
        // Passing this before activity is set works because the MainGestureListener constructor
        // only stores the reference.
        this.gestureDetector = new GestureDetector(activity, new MainGestureListener(this));
        this.activity = activity;
    }

    // Feeds every event to the gesture detector without intercepting it
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Do nothing
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event){
        // Do Nothing
    }

}
