/*
 * Base dialog fragment that lays a tinted overlay over its dialog window when both night mode and
 * eye protection are on in the default preferences. onCreate checks the two flags and posts
 * addOverlay to a Handler, so the overlay is added after onCreate returns. addOverlay adds a
 * full-size layer that takes no focus or touches, and keeps one FrameLayout per fragment.
 * removeOverlay leaves that layer in place and only resets its foreground to transparent.
 * Subclasses inherit appContext and both methods.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.FrameLayout;

import o.mj;

import fenromex.msearch.R;

public class DialogFragmentNight extends DialogFragment {

    /**
     * Set in onCreate; used for the preferences and the colour lookups.
     */
    protected Context appContext;

    /**
     * Created on the first addOverlay call, so until then removeOverlay does nothing.
     */
    protected FrameLayout nightOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Both flags must be true; either one alone adds no overlay.
        if(prefs.getBoolean("night_mode_on",false) && prefs.getBoolean("protect_eye_mode_on",false)) {
            // A Handler created without a looper posts to the calling thread's looper, which
            // defers the overlay until this callback has finished.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addOverlay();
                }
            });
        }
    }

    protected final void addOverlay(){
        // Any exception raised while building or adding the overlay is swallowed, and the dialog
        // then shows without it.
        try {
            int flags;
            // the overlay does not take focus or touches from the dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version branch.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                ;
            } else {
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }

            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams
                    (WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            flags,
                            PixelFormat.TRANSLUCENT);

            // The tint is set only when the view is first created.
            if (nightOverlay == null) {
                nightOverlay = new FrameLayout(getActivity());
                nightOverlay.setForeground(new ColorDrawable(mj.c(appContext, R.color.transparentYellowFg)));
            }
            f.getWindow().addContentView(nightOverlay, windowParams);
        } catch (Exception e){}
    }

    protected final void removeOverlay(){
        if (nightOverlay != null) {
            try {
                // Only the tint is cleared; the view stays in the window.
                nightOverlay.setForeground(new ColorDrawable(mj.c(appContext, android.R.color.transparent)));
            } catch (Exception e){}
        }
    }
}
