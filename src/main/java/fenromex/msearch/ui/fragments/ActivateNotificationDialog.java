/*
 * Decides whether to show a dialog asking the user to turn on notifications, and builds that
 * dialog. The static entry point goes on only if the activity is alive, no copy is already
 * attached under the same tag, and the device runs API 33 or later. It also needs a week to have
 * passed since the last showing, unless the call comes from settings. When it shows the dialog it
 * stores the time in the settings preferences, and the from_settings argument it passes is read
 * back in onCreateView to pick the description text.
 */
package fenromex.msearch.ui.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import app.handlers.MultiClickListener;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppSettings;

public class ActivateNotificationDialog extends BaseThemeFragment {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    /**
     * Returns true only when it actually shows the dialog; a null or finishing activity, an
     * attached copy, an older API level or a recent showing all give false.
     */
    public static boolean showActivateNotificationDialog(FragmentActivity activity, boolean fromSettings) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentActivateNotification") == null) {
            boolean shouldShow = Build.VERSION.SDK_INT >= 33;
            if (shouldShow) {
                AppSettings settings = AppSettings.getInstance(activity.getApplicationContext());

                // shown at most once a week unless opened from the settings
                long lastShown = ((SharedPreferences) settings.backupInfo).getLong("notification_dialog_show_time", 0L);
                // Example: a stored 0 means never shown, so the difference is far above 604800000
                // and the dialog shows; shown three days earlier (259200000 ms) it stays hidden
                // unless fromSettings.
                if (System.currentTimeMillis() - lastShown > 604800000L || fromSettings) {
                    ActivateNotificationDialog fragment1 = new ActivateNotificationDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_settings", fromSettings);
                    fragment1.setArguments(bundle);
                    // The time is stored after every showing, including calls from settings, so
                    // those also restart the weekly wait.
                    fragment1.show(activity.getSupportFragmentManager(), "DialogFragmentActivateNotification");

                    ((SharedPreferences) settings.backupInfo).edit().putLong("notification_dialog_show_time", System.currentTimeMillis()).apply();

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyAlertDialogStyleTransparent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_activate_notification, null);
        rootView.findViewById(R.id.btnActivateNotification).setOnClickListener(new MultiClickListener(this, 3));
        Bundle arguments = getArguments();
        // The default true applies only to arguments that lack the key; the static entry point
        // always sets it.
        if (arguments != null && arguments.getBoolean("from_settings", true)) {
            ((TextView) rootView.findViewById(R.id.tvNotification)).setText(R.string.DialogNotificationDescSettings);
        }
        Glide.with(getActivity()).load(R.drawable.dog_avatar)
                .into((ImageView) rootView.findViewById(R.id.ivDogGif));
        return rootView;
    }
}
