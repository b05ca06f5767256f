/*
 * Shows a share sheet that invites friends through whichever messaging and social apps are
 * installed, plus mail and SMS when available. onCreateView reveals each share row only if its
 * target can be used and makes this fragment its click listener; onClick maps the row id back to
 * the same package name and an analytics code. All share texts embed an invite code read from
 * UserStorage, with "friend" as the fallback.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import o.ImageLoader;
import o.ImageViewTarget;
import o.ShareConstants;
import o.UserStorage;
import o.VideoIntents;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;

public class DialogFragmentShareApp extends DialogFragmentNight implements View.OnClickListener {
	private Dialog dialog;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActivityAnalitics.logShareDialogShown();
		dialog = getDialog();
		context = getActivity().getApplicationContext();
		// The no-title feature must be requested before the dialog window gets its content, which
		// is why it comes right after getDialog() and ahead of returning the view.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		View view = inflater.inflate(R.layout.dialog_fragment_share_app, null);

		ImageView ivGif = (ImageView) view.findViewById(R.id.ivDogGif);
		ImageLoader.with(context).load(R.drawable.dog_avatar).into(new ImageViewTarget(ivGif));

		// Each row is made visible and clickable only when VideoIntents reports its package as
		// installed; a row that stays without a listener cannot trigger onClick.
		showIfInstalled(view.findViewById(R.id.layoutShareFb), "com.facebook.katana");
		showIfInstalled(view.findViewById(R.id.layoutShareGooglePlus), "com.google.android.apps.plus");
		showIfInstalled(view.findViewById(R.id.layoutShareTwitter), "com.twitter.android");
		showIfInstalled(view.findViewById(R.id.layoutShareVk), "com.vkontakte.android");
		showIfInstalled(view.findViewById(R.id.layoutShareWhatsUp), "com.whatsapp");
		showIfInstalled(view.findViewById(R.id.layoutTelegram), "org.telegram.messenger");

		if (VideoIntents.isMailAvailable(context)) {
			View mail = view.findViewById(R.id.layoutShareMail);
			mail.setVisibility(View.VISIBLE);
			mail.setOnClickListener(this);
		}

		if (VideoIntents.isSmsAvailable(context)) {
			View sms = view.findViewById(R.id.layoutShareSms);
			sms.setVisibility(View.VISIBLE);
			sms.setOnClickListener(this);
		}

    /* Анимация */
		WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		wlp.windowAnimations = R.style.DialogDownloadAnimation;

		// A fully transparent background lets the layout's own shape show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return view;
	}

	private void showIfInstalled(final View view, String pkg) {
		if (VideoIntents.isAppInstalled(context, pkg)) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
	}

	/**
	 * The app name is passed as the subject and the SMS invite text as the body, then the share is
	 * logged under analiticsCode.
	 */
	private void shareViaApp(String pkg, String analiticsCode) {
		VideoIntents.shareText(getActivity(), pkg, context.getString(R.string.app_name), context
				.getString(R.string.ShareDialogSMSText, getInviteCode(context)));
		ActivityAnalitics.logShareApp(analiticsCode);
	}

  /**
   * Uses the stored user's invite code only if it is non-empty and purely ASCII letters and
   * digits, e.g. "Ab12" is kept while "ab-12" or "код" become "friend"; a missing user also gives
   * "friend".
   */
  private static String getInviteCode(Context context) {
    String inviteCode = "friend";
    UserStorage userStorage = UserStorage.getInstance(context);
    if (userStorage.user != null && !ShareConstants.isEmpty(userStorage.user.inviteCode)) {
      inviteCode = userStorage.user.inviteCode;
      if (!inviteCode.matches("^[a-zA-Z0-9]+$")) {
        inviteCode = "friend";
      }
    }
    return inviteCode;
  }

	/**
	 * Facebook, Google+, Twitter, VK, WhatsApp and Telegram go through shareViaApp; mail and SMS
	 * build their own intents and log "mail" or "sms".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutShareFb:
			shareViaApp("com.facebook.katana", "fb");
			break;
		case R.id.layoutShareGooglePlus:
			shareViaApp("com.google.android.apps.plus", "g+");
			break;
		case R.id.layoutShareMail:
			VideoIntents.sendMail(getActivity(), "", context.getString(R.string.ShareDialogMailTitle), context
					.getString(R.string.ShareDialogMailText, getInviteCode(context)));
			ActivityAnalitics.logShareApp("mail");
			break;
		case R.id.layoutShareSms:
			VideoIntents.sendSms(getActivity(), context.getString(R.string.ShareDialogSMSText,
					getInviteCode(context)));
			ActivityAnalitics.logShareApp("sms");
			break;
		case R.id.layoutShareTwitter:
			shareViaApp("com.twitter.android", "twitter");
			break;
		case R.id.layoutShareVk:
			shareViaApp("com.vkontakte.android", "vk");
			break;
		case R.id.layoutShareWhatsUp:
			shareViaApp("com.whatsapp", "whatsUp");
			break;
		case R.id.layoutTelegram:
			shareViaApp("org.telegram.messenger", "telegram");
			break;
		}
	}

	/**
	 * Stretching the window to full width has to happen in onStart, once the window exists and is
	 * shown; height stays wrap-content.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
