/*
 * Shows a dialog about an installed extension, passed in the arguments under extension_info, with
 * buttons to dismiss it, open the extension's page, or delete it. onCreateDialog builds an
 * AlertDialog from a layout and sends all three buttons to onClick, which cancels the dialog and
 * then acts. Deletion goes through the static deleteExtension, which updates ExtensionManager's
 * active list, saves it, posts a SavePageEvent, shows a toast and reports an AppMetrica event.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import events.SavePageEvent;
import io.appmetrica.analytics.AppMetrica;
import java.util.Collections;
import org.greenrobot.eventbus.EventBus;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.ToastHelper;

public class ExistingExtensionDialogFragment extends BaseThemeFragment implements View.OnClickListener {

    public FragmentActivity activity;

    public Extension extension;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only sets the window animation; it returns null, so no extra view is added beyond the
        // one built in onCreateDialog.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;

        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        extension = getArguments().getParcelable("extension_info");
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_exist_extension, null);
        dialogView.findViewById(R.id.btnOk).setOnClickListener(this);
        dialogView.findViewById(R.id.btnMore).setOnClickListener(this);
        dialogView.findViewById(R.id.btnDelete).setOnClickListener(this);

        // The about section is hidden when the extension has no success_url; the btnMore branch of
        // onClick also does nothing in that case.
        if (extension != null && TextUtils.isEmpty(extension.success_url)) {
            dialogView.findViewById(R.id.layoutAbout).setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Attention);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public final void onClick(View view) {
        // Each branch cancels the dialog before it acts.
        int id = view.getId();
        if (id == R.id.btnOk) {
            getDialog().cancel();
        } else if (id == R.id.btnMore) {
            getDialog().cancel();
            if (extension != null && !TextUtils.isEmpty(extension.success_url)) {
                // Open in the parent browser page if there is one, else in a new activity
                boolean needStartActivity = true;
                // When the parent fragment is a BrowserPageFragment the page loads in its WebView.
                // Otherwise a new ActivitySearchEngine is started, but only if an activity is
                // present.
                if (getParentFragment() instanceof BrowserPageFragment) {
                    ((BrowserPageFragment) getParentFragment()).webView.loadUrl(extension.success_url);
                    needStartActivity = false;
                }
                if (needStartActivity && activity != null) {
                    Intent intent = new Intent(activity, ActivitySearchEngine.class);
                    intent.putExtra("search_engine_url", extension.success_url);
                    activity.startActivity(intent);
                }
            }
        } else if (id == R.id.btnDelete) {
            getDialog().cancel();
            // getActivity() is passed here rather than the cached field; deleteExtension uses it
            // only when the extension is not null.
            deleteExtension(getActivity(), extension);
        }

    }

    /**
     * A null extension does nothing. markExtensionUsed runs even when the extension is not in
     * activeExtensions, and the list is saved only when an entry was found and removed (index not
     * -1); the event, the toast and the analytics report, keyed by the English title, follow in
     * both cases.
     */
    public static void deleteExtension(FragmentActivity fragmentActivity, Extension extension) {
        if (extension != null) {
            ExtensionManager extensionHelper = ExtensionManager.getInstance(fragmentActivity.getApplicationContext());
            extensionHelper.markExtensionUsed(extension);
            int index = ExtensionManager.indexOfExtension(extension, extensionHelper.activeExtensions);
            if (index != -1) {
                extensionHelper.activeExtensions.remove(index);
                extensionHelper.saveExtensionList();
            }
            EventBus.getDefault().post(new SavePageEvent(extension.action));
            ToastHelper.showToast(R.string.DialogSetupExtensionDelete, Toast.LENGTH_LONG, fragmentActivity.getApplicationContext());
            AppMetrica.reportEvent("ExtensionDelete", Collections.singletonMap("name", (Object) extension.title.en));
        }
    }
}
