package app.handlers;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import fenromex.msearch.ui.activity.ActivityEdgeToEdge;

/**
 * Keeps an edge-to-edge screen's content clear of the system bars and records the status bar
 * height that ActivityEdgeToEdge.setSystemBarColor gives its status bar view.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int mode;
    public final ActivityEdgeToEdge activity;

    public InsetsListener(int mode, ActivityEdgeToEdge activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        activity.statusBarHeight = bars.top;
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
