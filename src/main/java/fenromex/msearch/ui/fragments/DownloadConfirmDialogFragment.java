/*
 * Asks the user to confirm a file download, then starts it through whichever host holds the
 * download helper. onCreateDialog reads the file name, size and blob flag from the arguments and
 * shows name and size. A click on OK starts a blob download through the parent BrowserPageFragment
 * or enqueues a URL download, saves the checkbox choice and shows a toast. Either button closes
 * the dialog.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.data.DownloadHelper;

import com.google.android.material.checkbox.MaterialCheckBox;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class DownloadConfirmDialogFragment extends BaseThemeFragment implements View.OnClickListener {

    public MaterialCheckBox showCheckBox;
    /**
     * Set from the "type_blob" argument in onCreateDialog and read in onClick, so onCreateDialog
     * must run first.
     */
    public boolean isBlob = false;
    public String fileName = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside does not close the dialog; it ends only through a button.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        // Returning null leaves the AlertDialog from onCreateDialog as the whole content.
        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_download_file, null);

        view.findViewById(R.id.btnOk).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        showCheckBox = view.findViewById(R.id.chBoxShow);
        // The caller must supply arguments; they are read without a null check.
        isBlob = getArguments().getBoolean("type_blob");//blob or file url
        fileName = getArguments().getString("arg_file_name");
        if (StringUtils.isEmpty(fileName)){
            fileName = "Download";
        }
        String info = fileName;
        long content_length = getArguments().getLong("arg_file_size");
        // A size of zero or less adds no suffix; otherwise the text becomes the name followed by
        // the formatted size in brackets.
        if (content_length > 0) {
            String contentSize = ToastHelper.formatSize(content_length);
            String contentSizeString = getString(R.string.DownloadFileSize, contentSize);
            if (!StringUtils.isEmpty(contentSizeString)) {
                info += " ("+contentSizeString+")";
            }
        }

        ((TextView) view.findViewById(R.id.tvFileName)).setText(info);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.FileCopyTitle);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity activity = getActivity();

        if (v.getId() == R.id.btnOk) {
            boolean fromFragment = false;
            // A blob download needs the host BrowserPageFragment's webView and blobUrl. Without
            // them nothing starts, but the "started" toast still shows.
            // The helper that enqueued the download, so a failed enqueue shows no "started" toast.
            DownloadHelper enqueued = null;
            if (isBlob) {
                Fragment fragment = getParentFragment();
                if (fragment == null || !(fragment instanceof BrowserPageFragment)) {
                    fromFragment = false;
                } else {
                    fromFragment = true;
                }
                if (fromFragment) {
                    BrowserPageFragment fragment1 = (BrowserPageFragment) fragment;
                    // The download starts only while the parent is added, has a WebView and a
                    // non-empty pendingUrl; this branch never sets enqueued.
                    if (fragment1.isAdded() && fragment1.webView != null && !StringUtils.isEmpty(fragment1.pendingUrl)) {
                        fragment1.blobInterface.initDownloadBlob(fragment1.pendingUrl, fileName);
                    }
                }
            } else {
                // For URL downloads the first match wins: a parent BrowserPageFragment, then
                // ActivitySearchResult, then NewMainActivity, which uses feedFragment when
                // isZenPrimary() is true and zenFragment otherwise. With no match, or a null
                // fragment, nothing is enqueued and enqueued stays null.
                Fragment fragment = getParentFragment();
                if (fragment == null || !(fragment instanceof BrowserPageFragment)) {
                    fromFragment = false;
                } else {
                    fromFragment = true;
                }
                if (fromFragment) {
                    BrowserPageFragment fragment1 = (BrowserPageFragment) fragment;
                    fragment1.contextMenuHelper.enqueueDownload();
                    enqueued = fragment1.contextMenuHelper;
                } else if (activity instanceof ActivitySearchResult){
                    ((ActivitySearchResult) activity).downloadHelper.enqueueDownload();
                    enqueued = ((ActivitySearchResult) activity).downloadHelper;
                } else if (activity instanceof NewMainActivity){
                    NewMainActivity activity1 = (NewMainActivity) activity;
                    if (activity1.isZenPrimary()){
                        WebViewRequestFilter fragment1 = activity1.pagerAdapter.feedFragment;
                        if (fragment1 !=null) {
                            fragment1.contextMenuHelper.enqueueDownload();
                            enqueued = fragment1.contextMenuHelper;
                        }
                    } else {
                        WebViewRequestFilter fragment1 = activity1.zenFragment;
                        if (fragment1 !=null) {
                            fragment1.contextMenuHelper.enqueueDownload();
                            enqueued = fragment1.contextMenuHelper;
                        }
                    }
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor edit = prefs.edit();

            // Checked stores false under "pref_load_with_asking", unchecked stores true; commit()
            // writes synchronously before the dialog closes.
            if (showCheckBox.isChecked()) {
                edit.putBoolean("pref_load_with_asking", false).commit();
            } else {
                edit.putBoolean("pref_load_with_asking", true).commit();
            }

            // The started toast is skipped only when a helper was used and reports enqueueFailed.
            if (enqueued == null || !enqueued.enqueueFailed) {
                ToastHelper.showToast(R.string.LoadFileBegin, 0, activity);
            }
        } else {
            // Only btnOk and btnCancel have this listener, so this branch is Cancel.
            ToastHelper.showToast(R.string.LoadFileCancel, 0,activity);
        }

        getDialog().cancel();
    }


}
