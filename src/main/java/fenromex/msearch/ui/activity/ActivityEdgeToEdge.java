/*
 * Base activity that lays its content out behind transparent system bars and lets subclasses
 * recolour the status bar. onCreate configures the window first: no fitting to system windows,
 * transparent bars, icon appearance for a dark background, and cutout mode. It then gives the
 * content view a black background and an InsetsListener before calling the superclass.
 * setSystemBarColor chooses icon contrast from the colour's luminance. Below API 35 it sets the
 * window's status bar colour. From API 35 it paints a view pinned to the top of the decor view,
 * sized from statusBarHeight as read at the time of each call.
 */
package fenromex.msearch.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.handlers.InsetsListener;

public abstract class ActivityEdgeToEdge extends AppCompatActivity {
    /**
     * Null until the first setSystemBarColor call on API 35 or later, then created once and
     * reused.
     */
    public View statusBarView;
    /**
     * Height in pixels of the coloured top view; zero or less makes the view GONE instead of
     * VISIBLE.
     */
    public int statusBarHeight;
    public static final int DEFAULT_INSET = 0;

    public final void setSystemBarColor(int color) {
        Window window = getWindow();
        if (window != null) {
            // A luminance above 0.5 asks for dark status bar icons; exactly 0.5 keeps light ones.
            boolean lightStatusBar = ColorUtils.calculateLuminance(color) > 0.5d;
            View decorView = window.getDecorView();
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(lightStatusBar);
        }
        // Below API 35 no view is created or touched.
        if (Build.VERSION.SDK_INT < 35) {
            getWindow().setStatusBarColor(color);
            return;
        }
        // From API 35 the status bar colour is drawn by a view placed at the top of the decor view.
        try {
            View decorView2 = getWindow().getDecorView();
            // If the decor view is not a FrameLayout, the cast throws and the catch below only
            // prints the exception.
            FrameLayout frameLayout = (FrameLayout) decorView2;
            View view = this.statusBarView;
            if (view == null) {
                this.statusBarView = new View(getApplicationContext());
                // -1 is MATCH_PARENT, so the view spans the full width; gravity 48 is Gravity.TOP.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, this.statusBarHeight);
                layoutParams.gravity = 48;
                frameLayout.addView(this.statusBarView, layoutParams);
                View view2 = this.statusBarView;
                if (view2 != null) {
                    if (this.statusBarHeight > 0) {
                        // 0 is VISIBLE and 8 is GONE.
                        view2.setVisibility(0);
                    } else {
                        view2.setVisibility(8);
                    }
                }
            } else if (view != null) {
                ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
                // Height and visibility are refreshed only when the height changed. For example, a
                // stored 0 against a new 63 resizes the view and shows it, while an unchanged
                // height skips both steps.
                if (layoutParams2 != null && layoutParams2.height != this.statusBarHeight) {
                    layoutParams2.height = this.statusBarHeight;
                    View view3 = this.statusBarView;
                    if (view3 != null) {
                        if (this.statusBarHeight > 0) {
                            view3.setVisibility(0);
                        } else {
                            view3.setVisibility(8);
                        }
                    }
                    view.setLayoutParams(layoutParams2);
                }
            }
            // The colour is applied on every call, whether the view was just created or reused.
            View view4 = this.statusBarView;
            if (view4 != null) {
                view4.setBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View decorView = getWindow().getDecorView();
        Window window = getWindow();
        // Edge to edge: the content is laid out behind transparent system bars whose icons stay
        // light, over the black content background set below.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        // From API 28 the layout also reaches into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The background and the insets listener go on the android.R.id.content view; both are
        // skipped if it is not found.
        View viewRoot = (View) findViewById(android.R.id.content);
        if (viewRoot != null) {
            viewRoot.setBackgroundColor(Color.BLACK);
            InsetsListener listener = new InsetsListener(0, this);
            ViewCompat.setOnApplyWindowInsetsListener(viewRoot, listener);
        }
        // super.onCreate runs only after all window settings are applied, so they are in place
        // before a subclass sets its content.
        super.onCreate(savedInstanceState);
    }
}
