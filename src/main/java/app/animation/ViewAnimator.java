package app.animation;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.state.StateListener;

/**
 * Watches the soft keyboard of an activity: the listener hears true when the keyboard opens and
 * false when it closes (only changes are reported, starting from closed). The keyboard counts as
 * open while it covers more than 15 % of the window's root view.
 */
public final class ViewAnimator implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View root;
    public final StateListener listener;
    public boolean open = false;

    public ViewAnimator(View root, StateListener listener) {
        this.root = root;
        this.listener = listener;
    }

    public static void animate(Activity activity, StateListener listener) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewAnimator(root, listener));
    }

    @Override
    public final void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        boolean nowOpen = height - visible.height() > height * 0.15f;
        if (nowOpen != open) {
            open = nowOpen;
            listener.onStateChanged(nowOpen);
        }
    }
}
