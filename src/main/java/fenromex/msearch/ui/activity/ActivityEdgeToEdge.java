package fenromex.msearch.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.WeakHashMap;

import unnamed.InsetsListener;
import unnamed.f43;
import unnamed.gd3;
import unnamed.jx;
import unnamed.mk0;
import unnamed.nk0;
import unnamed.nr2;
import unnamed.ok0;
import unnamed.p93;
import unnamed.pk0;
import unnamed.q93;
import unnamed.qk0;
import unnamed.rk0;
import unnamed.s93;
import unnamed.t93;
import unnamed.to;
import unnamed.w33;

public abstract class ActivityEdgeToEdge extends AppCompatActivity {
    public View statusBarView;
    /**
     * Pixel height of the status bar view; zero or less hides it.
     */
    public int statusBarHeight;
    public static final int DEFAULT_INSET = 0;

    public final void setSystemBarColor(int color) {
        Window window = getWindow();
        if (window != null) {
            // A jx.e value above 0.5 passes true to F; exactly 0.5 passes false.
            boolean lightStatusBar = jx.e(color) > 0.5d;
            View decorView = window.getDecorView();
            gd3 systemBarsHelper = new gd3(decorView);
            // The first matching bound wins: 35 and up, 30 to 34, 26 to 29, then anything older.
            int sdkInt = Build.VERSION.SDK_INT;
            (sdkInt >= 35 ? new t93(window, systemBarsHelper) : sdkInt >= 30 ? new s93(window, systemBarsHelper) : sdkInt >= 26 ? new q93(window, systemBarsHelper) : new p93(window, systemBarsHelper)).F(lightStatusBar);
        }
        // Below API 35 the window colour is set directly and no status bar view is created.
        if (Build.VERSION.SDK_INT < 35) {
            getWindow().setStatusBarColor(color);
            return;
        }
        // From API 35 the status bar colour is drawn by a view placed at the top of the decor view.
        try {
            View decorView2 = getWindow().getDecorView();
            // If the decor view is not a FrameLayout, the cast throws and the catch below only
            // logs it.
            FrameLayout frameLayout = (FrameLayout) decorView2;
            View view = this.statusBarView;
            // The view is added once and reused; later calls only resize and recolour it.
            if (view == null) {
                this.statusBarView = new View(getApplicationContext());
                // Full width (-1) and statusBarHeight tall, pinned to the top by gravity 48.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, this.statusBarHeight);
                layoutParams.gravity = 48;
                frameLayout.addView(this.statusBarView, layoutParams);
                View view2 = this.statusBarView;
                if (view2 != null) {
                    if (this.statusBarHeight > 0) {
                        // 0 is VISIBLE and 8 is GONE, so a height of zero or less hides the bar.
                        view2.setVisibility(0);
                    } else {
                        view2.setVisibility(8);
                    }
                }
            } else if (view != null) {
                ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
                // Layout params are reapplied only when the height changed, so an unchanged height
                // skips a relayout.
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
        nr2 scrimRef = new nr2();
        nr2 scrimRef2 = new nr2();
        int defaultScrim = mk0.a;
        View decorView = getWindow().getDecorView();
        decorView.getResources();
        decorView.getResources();
        int sdkInt = Build.VERSION.SDK_INT;
        to edgeToEdgeBase;
        // One implementation per API band; the first matching bound wins.
        if (sdkInt >= 30) {
            edgeToEdgeBase = new rk0();
        } else if (sdkInt >= 29) {
            edgeToEdgeBase = new qk0();
        } else if (sdkInt >= 28) {
            edgeToEdgeBase = new pk0();
        } else if (sdkInt >= 26) {
            edgeToEdgeBase = new ok0();
        } else {
            edgeToEdgeBase = new nk0();
        }
        Window window = getWindow();
        edgeToEdgeBase.M(scrimRef, scrimRef2, window, decorView, true, true);
        Window window2 = getWindow();
        edgeToEdgeBase.d(window2);
        View viewRoot = (View) findViewById(android.R.id.content);
        // The background and the insets listener are applied only when the content view exists.
        if (viewRoot != null) {
            viewRoot.setBackgroundColor(Color.BLACK);
            InsetsListener listener = new InsetsListener(0, this);
            WeakHashMap propertyMap = f43.a;
            w33.k(viewRoot, listener);
        }
        // The window is set up before the superclass runs.
        super.onCreate(savedInstanceState);
    }
}
