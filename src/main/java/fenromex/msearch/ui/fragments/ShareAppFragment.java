/*
 * Shows an invite dialog whose rows share a referral message through one chat or social app, by
 * mail or by SMS. onCreateView makes a row visible and clickable only when the package manager
 * resolves an activity for it, and it registers this fragment as the click listener of each such
 * row. onClick maps the tapped row id to a package and an analytics label. Each message embeds the
 * code from getInviteCode, and each handled tap is reported to AppMetrica.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import io.appmetrica.analytics.AppMetrica;

import java.util.Collections;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class ShareAppFragment extends BaseThemeFragment implements View.OnClickListener {

    public Dialog dialog;
    public Context appContext;

    /**
     * Falls back to "friend" unless app info exists and its invite code is non-empty and made only
     * of ASCII letters and digits. For example, "ab12" is returned as it is, while "ab-12" or "ab
     * 12" yields "friend".
     */
    public static String getInviteCode(Context context) {
        AppParamsManager appParamsManager = AppParamsManager.getInstance(context);

        String code = "friend";
        if (appParamsManager.appInfo != null) {
            if (!StringUtils.isEmpty(appParamsManager.appInfo.inviteCode)) {
                if (appParamsManager.appInfo.inviteCode.matches("^[a-zA-Z0-9]+$")) {
                    code = appParamsManager.appInfo.inviteCode;
                }
            }
        }

        return code ;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppMetrica.reportEvent("OpenShareAppWindow");

        // Assumes the fragment is shown as a dialog, because the dialog and its window are
        // dereferenced right away.
        dialog = getDialog();

        appContext = getActivity().getApplicationContext();

        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets that content after onCreateView returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        // Inflating with no parent drops the root's layout params, so the width is applied later
        // in onStart.
        View v = inflater.inflate(R.layout.dialog_fragment_share_app, null);

        Glide.with(appContext).load(R.drawable.dog_avatar)
                .into(new GlideDrawableImageViewTarget((ImageView) v.findViewById(R.id.ivDogGif)));

        // Each row's package name must match the package used for the same row id in onClick, or
        // the row could appear for one app and send to another.
        setupShareButton(v.findViewById(R.id.layoutShareFb), "com.facebook.katana");
        setupShareButton(v.findViewById(R.id.layoutShareGooglePlus), "com.google.android.apps.plus");
        setupShareButton(v.findViewById(R.id.layoutShareTwitter), "com.twitter.android");
        setupShareButton(v.findViewById(R.id.layoutShareVk), "com.vkontakte.android");
        setupShareButton(v.findViewById(R.id.layoutShareWhatsUp), "com.whatsapp");
        setupShareButton(v.findViewById(R.id.layoutTelegram), "org.telegram.messenger");

        // The mail row is enabled only if some app accepts a mailto SENDTO intent; otherwise it
        // keeps its layout visibility and has no listener.
        boolean mailIsOk = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
                .resolveActivity(appContext.getPackageManager()) != null;

        if (mailIsOk) {
            View view = v.findViewById(R.id.layoutShareMail);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        // The SMS row follows the same rule, using a VIEW intent on an empty sms: URI.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        if (smsIntent.resolveActivity(appContext.getPackageManager()) != null) {
            View view = v.findViewById(R.id.layoutShareSms);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        Window win = dialog.getWindow();

        win.getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Window size set in onCreateView can be overridden when the dialog is shown, so full
        // width is applied here instead.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A row is shown only if an app in that package accepts plain-text ACTION_SEND.
     */
    public final void setupShareButton(View view, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        if (intent.resolveActivity(appContext.getPackageManager()) != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
    }

    /**
     * Resolves the intent again at tap time and shows a toast when no matching app is found. The
     * TapToShare event is sent in both cases, so it counts taps rather than completed shares.
     */
    public final void shareViaApp(String appName, String reportType) {
        FragmentActivity activity = getActivity();
        String subject = appContext.getString(R.string.app_name);
        String invite = appContext.getString(R.string.ShareDialogSMSText, getInviteCode(appContext));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, invite);
        intent.setPackage(appName);
        intent.setType("text/plain");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastHelper.showMessage(activity, activity.getString(R.string.notFoundSuitableApp), 0);
        }

        AppMetrica.reportEvent("TapToShare", Collections.singletonMap("ShareService", (Object) reportType));
    }

    /**
     * Ids with no matching branch are ignored. The mail branch passes an empty recipient, so the
     * user picks one in the mail app.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutShareFb) {
            shareViaApp("com.facebook.katana", "fb");
        } else if (id == R.id.layoutShareGooglePlus) {
            shareViaApp("com.google.android.apps.plus", "g+");
        } else if (id == R.id.layoutShareTwitter) {
            shareViaApp("com.twitter.android", "twitter");
        } else if (id == R.id.layoutShareVk) {
            shareViaApp("com.vkontakte.android", "vk");
        } else if (id == R.id.layoutShareWhatsUp) {
            shareViaApp("com.whatsapp", "whatsUp");
        } else if (id == R.id.layoutTelegram) {
            shareViaApp("org.telegram.messenger", "telegram");
        } else if (id == R.id.layoutShareMail) {
            FragmentActivity activity = getActivity();
            String to = "";
            String subject = appContext.getString(R.string.ShareDialogMailTitle);
            String body = appContext.getString(R.string.ShareDialogMailText, getInviteCode(appContext));
            IntentHelper.sendEmail(activity, to, subject, body);

            AppMetrica.reportEvent("TapToShare", Collections.singletonMap("ShareService", (Object) "mail"));
        } else if (id == R.id.layoutShareSms) {
            FragmentActivity activity = getActivity();
            String text = appContext.getString(R.string.ShareDialogSMSText, getInviteCode(appContext));
            IntentHelper.sendSms(activity, text);

            AppMetrica.reportEvent("TapToShare", Collections.singletonMap("ShareService", (Object) "sms"));
        }
    }

}
