/*
 * Shows a dialog about the extension passed in the "extension_info" argument, with three buttons
 * that share one onClick handler. a() reads the argument, inflates the layout, wires the buttons
 * and hides the about section when the extension has no success_url. The more button opens
 * success_url, either in the web view of a parent BrowserFragment or, failing that, in a new
 * ActivitySearchEngine. The delete button removes the extension from ExtensionStore, saves the
 * store, posts an ExtensionDeletedEvent, shows a toast and logs the title.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import core.ExtensionDeletedEvent;
import core.ExtensionStore;
import o.clq;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public class DialogFragmentExistExtension extends DialogFragmentNight implements View.OnClickListener {
    /**
     * Captured in a() so onClick can later start ActivitySearchEngine from it; stays null until
     * a() runs.
     */
    private Activity activity;

    /**
     * Read from the "extension_info" argument; when it is null every button only closes the
     * dialog.
     */
    private Extension extension;

    @Override
    public final Dialog a() {
        activity = getActivity();
        extension = getArguments().getParcelable("extension_info");

        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_fragment_exist_extension, null);

        v.findViewById(R.id.btnOk).setOnClickListener(this);
        v.findViewById(R.id.btnMore).setOnClickListener(this);
        v.findViewById(R.id.btnDelete).setOnClickListener(this);

        // With no extension the about section stays visible; it is hidden only when an extension
        // exists and its success_url is null or empty.
        if(extension!=null && TextUtils.isEmpty(extension.success_url)){
            v.findViewById(R.id.layoutAbout).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Attention);


        builder.setView(v);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f.getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnMore:
                f.cancel();
                boolean openActivity = true;

                if (extension != null && !TextUtils.isEmpty(extension.success_url)) {
                    // The parent's web view takes priority; clearing the flag stops a second
                    // screen from opening for the same URL.
                    if (getParentFragment() instanceof BrowserFragment) {
                        ((BrowserFragment) getParentFragment()).webView.loadUrl(extension.success_url);
                        openActivity = false;
                    }

                    if (openActivity) {
                        if (activity != null) {
                            Intent intentPref = new Intent(activity, ActivitySearchEngine.class);
                            intentPref.putExtra("search_engine_url", extension.success_url);
                            activity.startActivity(intentPref);
                        }
                    }
                }

                break;

            case R.id.btnOk:
                f.cancel();
                break;

            case R.id.btnDelete:
                f.cancel();

                if (extension != null) {
                    ExtensionStore requestStore = ExtensionStore.getInstance(getActivity().getApplicationContext());
                    int i = requestStore.indexOf(extension);
                    // indexOf gives -1 when the store does not hold the extension; then nothing is
                    // removed or saved, but the event, toast and analytics below still run.
                    if(i!=-1) {
                        requestStore.extensions.remove(i);
                        requestStore.save();
                    }

                    clq.a().d(new ExtensionDeletedEvent());
                    Toast.makeText(getActivity().getApplicationContext(), R.string.DialogSetupExtensionDelete, Toast.LENGTH_LONG).show();

                    // Analytics get the English title of the deleted extension.
                    ActivityAnalitics.extensionDeleted(extension.title.en);
                }

                break;
        }
    }
}
