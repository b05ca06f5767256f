package app.handlers;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import fenromex.msearch.R;
import fenromex.msearch.ui.fragments.BaseThemeFragment;

/**
 * Puts the yellow eye-protection overlay over a dialog's content, as ActivityWithNightMode does
 * for activity windows.
 */
public final class EyeOverlayRunnable implements Runnable {
    public final BaseThemeFragment fragment;
    public final int mode;

    public EyeOverlayRunnable(BaseThemeFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    /**
     * The overlay view is created once and reused. It takes no focus or touches, so the dialog
     * below stays usable; NightModeDialogFragment makes it transparent again. A dialog already
     * gone when this runs throws, and that is ignored.
     */
    @Override
    public final void run() {
        BaseThemeFragment fragment = this.fragment;
        try {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            if (fragment.overlayLayout == null) {
                fragment.overlayLayout = new FrameLayout(fragment.getActivity());
                fragment.overlayLayout.setForeground(new ColorDrawable(ContextCompat.getColor(fragment.context, R.color.transparentYellowFg)));
            }
            fragment.getDialog().getWindow().addContentView(fragment.overlayLayout, windowParams);
        } catch (Exception e) {
        }
    }
}
