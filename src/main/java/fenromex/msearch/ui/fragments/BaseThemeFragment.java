/*
 * Dialog fragment base that stores the application context on creation. When the stored night mode
 * flag and eye protection flag are both true, it posts an EyeOverlayRunnable to the main looper.
 * overlayLayout and context are shared with subclasses.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.handlers.EyeOverlayRunnable;

public class BaseThemeFragment extends DialogFragment {
    public static final int DEFAULT_THEME = 0;
    public FrameLayout overlayLayout;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both flags default to false, so a missing preference means no overlay.
        if (prefs.getBoolean("night_mode_on", false)
                && prefs.getBoolean("protect_eye_mode_on", false)) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            // Posting instead of running inline defers the runnable until the main thread finishes
            // its current work, which includes the rest of this creation.
            uiHandler.post(new EyeOverlayRunnable(this, 6));
        }
    }
}
