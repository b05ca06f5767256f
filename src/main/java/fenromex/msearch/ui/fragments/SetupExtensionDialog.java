/*
 * Asks the user to confirm adding an extension, then activates it. showExtensionDialog shows
 * either ExistingExtensionDialogFragment, for an extension that is already active, or this dialog,
 * and uses fragment tags to keep one of each on screen. onCreateDialog reads the extension from
 * the "extension_info" argument and fills in the icon, name and description. The OK button calls
 * installExtension, which adds the extension to ExtensionManager's active list, saves the list and
 * schedules ExtensionSetupRunnable 750 ms later on the main looper. When 12 extensions are already
 * active, it instead posts a SingleExtensionUpdate and shows a toast.
 */
package fenromex.msearch.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import events.SingleExtensionUpdate;
import app.imagedownload.BitmapLoader;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.ToastHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * activity and extension are set in onCreateDialog and read in onClick, so the buttons depend on
 * onCreateDialog having run first.
 */
public class SetupExtensionDialog extends BaseThemeFragment implements View.OnClickListener {
    public Context appContext;
    public static final int ZERO = 0;

    public Extension extension = null;
    public FragmentActivity activity;
    public ImageButton iconView;

    /**
     * Static so that other screens can activate an extension without this dialog. A null extension
     * or activity returns at once.
     */
    public static void installExtension(FragmentActivity context, Extension extension,
                                        boolean showAlertDialog, int overlayId) {
        if (extension == null || context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        ExtensionManager extensionManager = ExtensionManager.getInstance(appContext);
        // At most 12 extensions can be active at once
        if (extensionManager.activeExtensions.size() < 12) {
            boolean contain = ExtensionManager.indexOfExtension(extension, extensionManager.activeExtensions) != -1;
            // An extension that is already active is not added or saved again, but the event and
            // the delayed runnable still run.
            if (!contain) {
                extensionManager.activeExtensions.add(extension);
                extensionManager.saveExtensionList();

                extensionManager.markExtensionUsed(extension);
            }

            String extName = extension.title.en;
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", extName);
            AppMetrica.reportEvent("ExtensionActive", map);
            // The 750 ms delay runs on the main looper, and the runnable keeps a reference to the
            // activity until then.
            new Handler(Looper.getMainLooper()).postDelayed(new ExtensionSetupRunnable(appContext, extension,
                    showAlertDialog, context), 750);
        } else {
            // The overlayId is passed through unchanged; the OK button in this dialog passes -1.
            EventBus.getDefault().post(new SingleExtensionUpdate(overlayId));
            ToastHelper.showToast(R.string.DialogSetupExtensionMistakeMax, Toast.LENGTH_LONG, appContext);
        }
    }

    public static void showExtensionDialog(Context context, FragmentManager managerSD, Extension info) {
        ArrayList<Extension> activeExtensions = ExtensionManager.getInstance(context).activeExtensions;
        // Membership in ExtensionManager's active list decides which of the two dialogs appears.
        boolean contain = ExtensionManager.indexOfExtension(info, activeExtensions) != -1;
        if (contain) {
            // The tag lookup stops repeated taps from stacking a second copy of the same dialog.
            Fragment existExtension = managerSD.findFragmentByTag("DialogFragmentExistExtension");
            if (existExtension == null) {
                DialogFragment dialogFragment = new ExistingExtensionDialogFragment();

                Bundle args = new Bundle();
                args.putParcelable("extension_info", info);
                dialogFragment.setArguments(args);

                // The dialog is not shown once the manager is destroyed, and any exception from
                // show is ignored, so the dialog then simply does not appear.
                boolean activityDestroyed = managerSD.isDestroyed();
                if (!activityDestroyed) {
                    try {
                        dialogFragment.show(managerSD, "DialogFragmentExistExtension");
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            Fragment dialog = managerSD.findFragmentByTag("DialogFragmentSetupExtension");
            if (dialog == null) {
                DialogFragment dialogFragment = new SetupExtensionDialog();

                Bundle args = new Bundle();
                args.putParcelable("extension_info", info);
                dialogFragment.setArguments(args);

                boolean activityDestroyed = managerSD.isDestroyed();
                if (!activityDestroyed) {
                    try {
                        dialogFragment.show(managerSD, "DialogFragmentSetupExtension");
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because the content comes from onCreateDialog. Here the dialog is only set
        // not to close on an outside touch, and its window animation style is set.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.DialogDownloadAnimation;

        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        appContext = activity.getApplicationContext();

        Bundle arg = getArguments();
        extension = arg.getParcelable("extension_info");

        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_fragment_setup_extension, null);
        View okButton = view.findViewById(R.id.btnОk);
        okButton.setOnClickListener(this);
        View cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        String extName = extension.title.en;
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", extName);
        AppMetrica.reportEvent("ExtensionInstall", map);

        iconView = view.findViewById(R.id.ivExtension);

        if (extension != null && !TextUtils.isEmpty(extension.img_url)) {
            String url = extension.img_url;
            // The icon loads asynchronously. isAdded guards the result, since it may arrive after
            // the dialog has been dismissed.
            BitmapLoader bl = new BitmapLoader(appContext, url);
            bl.callback = result -> {
                if (result != null) {
                    if (isAdded()) {
                        iconView.setImageBitmap(result);
                    }
                }
            };
        }

        String title, desc;
        // Only a "ru" locale language selects the Russian texts; every other language gets the
        // English ones.
        if ("ru".equals(getResources().getConfiguration().locale.getLanguage())) {
            title = extension.title.ru;
            desc = extension.description.ru;
        } else {
            title = extension.title.en;
            desc = extension.description.en;
        }

        TextView extensionName = view.findViewById(R.id.tvExtensionName);
        // An empty title or description hides its view instead of showing a blank line.
        if (TextUtils.isEmpty(title)) {
            extensionName.setVisibility(View.GONE);
        } else {
            extensionName.setText(title);
        }

        TextView extensionDescription = view.findViewById(R.id.tvExtensionDesc);
        if (TextUtils.isEmpty(desc)) {
            extensionDescription.setVisibility(View.GONE);
        } else {
            extensionDescription.setText(desc);
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.DialogSetupExtensionTitle);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnОk) {
            // ZERO - 1 passes -1 as the overlay id. The dialog is cancelled right after activation
            // is scheduled, and the delayed setup runs on its own.
            installExtension(activity, extension, true, ZERO - 1);
            getDialog().cancel();
        } else if (id == R.id.btnCancel) {
            getDialog().cancel();
        }
    }
}
