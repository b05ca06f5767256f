package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import dispatch.DeferredAction;

public class BaseThemeFragment extends androidx.fragment.app.o_2 {
    public static final int DEFAULT_THEME = 0;
    public FrameLayout overlayLayout;
    public Context context;

    /**
     * The deferred action runs only when both night mode and eye protection are on. Posting it to
     * the main looper runs it after the current message, so after creation finishes.
     */
    @Override
    public void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        context = h().getApplicationContext();
        SharedPreferences prefs = androidx.preference.i_2.b(context);
        if (prefs.getBoolean("night_mode_on", false)
                && prefs.getBoolean("protect_eye_mode_on", false)) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new DeferredAction(this, 6));
        }
    }
}
