/*
 * Shows a star-rating dialog with an animated avatar and routes the answer to the store page, a
 * feedback email or a later reminder. Each button records its choice in the pref_app_open_count
 * preference: -100 after a rating or a refusal, and 0 for a reminder. The btnNotRate button and
 * its divider appear only when the arguments set arg_with_neutral_btn, and without it the later
 * button gets the "don't ask again" text.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.ToastHelper;

public class RateAppDialogFragment extends BaseThemeFragment implements View.OnClickListener {

    /**
     * Inflated view holding the rating bar and the three buttons; onClick receives their clicks.
     */
    public View dialogView;

    /**
     * Cached from getActivity() in onCreateDialog and used for toasts and intents in onClick.
     */
    public FragmentActivity activity;
    public RatingBar ratingBar;

    public RateAppDialogFragment() {
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        boolean proMode = false;

        Bundle args = getArguments();
        if (args != null)
            proMode = args.getBoolean("arg_with_neutral_btn", false);

        activity = getActivity();
        dialogView = activity.getLayoutInflater().inflate(R.layout.pre_rate_stars_dialog, null);

        // Glide loads the avatar drawable into the image view, and GlideDrawableImageViewTarget
        // plays it when it is animated.
        Glide.with(activity.getApplicationContext())
                .load(R.drawable.dog_avatar)
                .into(new GlideDrawableImageViewTarget((ImageView)dialogView.findViewById(R.id.ivDogGif)));

        ratingBar = (RatingBar) dialogView.findViewById(R.id.app_rating_bar);
        dialogView.findViewById(R.id.btnRate).setOnClickListener(this);
        Button btnLater = (Button) dialogView.findViewById(R.id.btnRemindLater);
        btnLater.setOnClickListener(this);

        // All buttons share this fragment as their listener; btnNotRate gets it only when it stays
        // visible.
        if (proMode)
            dialogView.findViewById(R.id.btnNotRate).setOnClickListener(this);
        else {
            dialogView.findViewById(R.id.btnNotRate).setVisibility(View.GONE);
            dialogView.findViewById(R.id.middleDivider).setVisibility(View.GONE);
            btnLater.setText(R.string.RTADDontAskAgainTitle);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.RateDialog_title).setView(dialogView);

        return builder.create();
    }

    @Override
    public final void onClick(View v) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        switch (v.getId()) {
            case R.id.btnRate:
                // -100 is stored before the rating is checked, so it is already saved when the
                // toast path leaves the dialog open.
                editor.putInt("pref_app_open_count", -100).commit();

                // With zero stars, a toast asks for a rating and the dialog stays open.
                if (ratingBar.getRating() == 0) {
                    ToastHelper.showToast(R.string.RateDialogToastNotRate, Toast.LENGTH_LONG, activity);
                } else {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pref_app_open_count", -100).commit();
                    // Progress above 3 opens the store listing; any lower progress opens a
                    // feedback email whose subject comes from AppUtils.buildFeedbackEmailSubject.
                    if (ratingBar.getProgress() > 3) {
                        IntentHelper.openPlayStoreDetails(activity, "id=" + activity.getPackageName());
                    } else {
                        IntentHelper.sendEmail(activity, "support@feedsite.example", AppUtils.buildFeedbackEmailSubject(activity),
                                activity.getString(R.string.FeedBackMailTitle));
                    }
                    getDialog().cancel();
                }
                break;
            case R.id.btnNotRate:
                editor.putInt("pref_app_open_count", -100).commit();
                getDialog().cancel();
                break;
            case R.id.btnRemindLater:
                // 0 is stored for the reminder, unlike the -100 that rating or refusing stores.
                editor.putInt("pref_app_open_count", 0).commit();
                getDialog().cancel();
                break;
        }
    }

}
