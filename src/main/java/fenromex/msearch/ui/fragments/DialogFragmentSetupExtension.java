/*
 * Shows a confirmation dialog for installing a search extension passed as a parcelable argument,
 * and adds it to the shared ExtensionStore when the user accepts. The static show routes an
 * extension already in the store to DialogFragmentExistExtension and any other to this dialog;
 * both are keyed by a fragment tag so a second call while one is open does nothing. a() builds the
 * view from the extension's image, localized title and description. onClick saves the extension,
 * then after a short delay opens its success_url in the parent browser fragment or in a new search
 * engine activity.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import o.BitmapCallback;
import o.BitmapLoader;
import o.EventBus;
import o.ExtensionDeletedEvent;
import o.ExtensionStore;
import o.FragmentManagerCompat;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public class DialogFragmentSetupExtension extends DialogFragmentNight implements View.OnClickListener {

  /**
   * Both branches pass the same "extension_info" argument; only the dialog class and its tag
   * differ, so the tag lookup is what keeps repeated taps from stacking dialogs.
   */
  public static void show(Context context, FragmentManagerCompat fragmentManager,
      Extension extension) {
    if (ExtensionStore.getInstance(context).contains(extension)) {
      if (fragmentManager.findFragmentByTag("DialogFragmentExistExtension") == null) {
        DialogFragmentExistExtension dialogFragmentExistExtension =
            new DialogFragmentExistExtension();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extension_info", extension);
        dialogFragmentExistExtension.setArguments(bundle);
        dialogFragmentExistExtension.show(fragmentManager, "DialogFragmentExistExtension");
      }
    } else if (fragmentManager.findFragmentByTag("DialogFragmentSetupExtension") == null) {
      DialogFragmentSetupExtension dialogFragmentSetupExtension =
          new DialogFragmentSetupExtension();
      Bundle bundle = new Bundle();
      bundle.putParcelable("extension_info", extension);
      dialogFragmentSetupExtension.setArguments(bundle);
      dialogFragmentSetupExtension.show(fragmentManager, "DialogFragmentSetupExtension");
    }
  }

  ImageButton imageButton;
  Context appContext;
  Extension extension;
  Activity activity;

  /**
   * Fills the fields that onClick later reads (activity, appContext, extension), so the buttons
   * depend on this having run first.
   */
  @Override
  public final Dialog a() {
    activity = getActivity();
    appContext = activity.getApplicationContext();
    extension = getArguments().getParcelable("extension_info");

    View v = activity.getLayoutInflater().inflate(R.layout.dialog_fragment_setup_extension, null);
    v.findViewById(R.id.btnОk).setOnClickListener(this);
    v.findViewById(R.id.btnCancel).setOnClickListener(this);
    ActivityAnalitics.logExtensionSetupShown(extension.title.en);

    imageButton = (ImageButton) v.findViewById(R.id.ivExtension);
    // The icon loads asynchronously with the application context; a failed load (null bitmap)
    // hides the button instead of leaving it empty.
    if (extension != null && !TextUtils.isEmpty(extension.img_url)) {
      BitmapLoader bitmapLoader = new BitmapLoader();
      bitmapLoader.callback = new BitmapCallback() {
        @Override
        public void onBitmapLoaded(Bitmap image) {
          if (image != null) {
            imageButton.setImageBitmap(image);
          } else {
            imageButton.setVisibility(View.GONE);
          }
        }
      };
      bitmapLoader.execute(extension.img_url, appContext);
    }

    String name = null;
    String description = null;
    // Only a "ru" locale picks the Russian texts; every other language, e.g. "de", falls back to
    // the English fields.
    String language = getResources().getConfiguration().locale.getLanguage();
    if ("ru".equals(language)) {
      name = extension.title.ru;
      description = extension.description.ru;
    } else {
      name = extension.title.en;
      description = extension.description.en;
    }

    TextView tvExtensionName = (TextView) v.findViewById(R.id.tvExtensionName);
    // An empty or null title or description removes its TextView with GONE, so the layout closes
    // the gap.
    if (TextUtils.isEmpty(name)) {
      tvExtensionName.setVisibility(View.GONE);
    } else {
      tvExtensionName.setText(name);
    }
    TextView tvExtensionDesc = (TextView) v.findViewById(R.id.tvExtensionDesc);
    if (TextUtils.isEmpty(description)) {
      tvExtensionDesc.setVisibility(View.GONE);
    } else {
      tvExtensionDesc.setText(description);
    }

    // Сборка диалога
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
    alertBuilder.setTitle(R.string.DialogSetupExtensionTitle);
    alertBuilder.setView(v);

    return alertBuilder.create();
  }

  /**
   * Touching outside cannot close this dialog; the user must press OK or Cancel.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Dialog d = this.getDialog();

    d.setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams wlp = d.getWindow().getAttributes();
    wlp.windowAnimations = R.style.DialogDownloadAnimation;

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.btnОk:
        if (extension != null) {
          ExtensionStore extensionStore = ExtensionStore.getInstance(appContext);
          // The store holds at most 8 extensions: with 8 already saved, OK only shows the
          // "maximum" toast and adds nothing.
          if (extensionStore.extensions.size() < 8) {

            // Re-checking contains keeps a duplicate out of the list, but the success flow below
            // still runs for it.
            if (!extensionStore.contains(extension)) {
              extensionStore.extensions.add(extension);
              extensionStore.save();
            }
            ActivityAnalitics.logExtensionInstalled(extension.title.en);

            // The toast, event and navigation run 750 ms later on a Handler created here, after
            // getDialog().cancel() below has already closed the dialog; they use the saved
            // appContext and activity fields for that reason.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {

                Toast.makeText(appContext, R.string.DialogSetupExtensionSuccess,
                    Toast.LENGTH_LONG).show();
                // Lets EventBus subscribers refresh their view of the extension list after the
                // change.
                EventBus.getDefault().post(new ExtensionDeletedEvent());

                boolean needToLaunch = true;
                // Without a success_url nothing is opened; with one, a parent BrowserFragment
                // loads it in its WebView and otherwise ActivitySearchEngine is started with it as
                // "search_engine_url".
                if (!TextUtils.isEmpty(extension.success_url)) {
                  Fragment fragment = getParentFragment();
                  if (fragment != null && fragment instanceof BrowserFragment) {
                    ((BrowserFragment) fragment).webView.loadUrl(extension.success_url);
                    needToLaunch = false;
                  }

                  if (needToLaunch && activity != null) {
                    Intent intent = new Intent(activity, ActivitySearchEngine.class);
                    intent.putExtra("search_engine_url", extension.success_url);
                    activity.startActivity(intent);
                  }
                }
              }
            }, 750);
          } else {
            Toast.makeText(appContext, R.string.DialogSetupExtensionMistakeMax, Toast.LENGTH_LONG)
                .show();
          }
        }
        // Reached for both a successful install and a full store, so OK always closes the dialog.
        getDialog().cancel();
        break;
      case R.id.btnCancel:

        getDialog().cancel();
        break;
    }
  }
}
