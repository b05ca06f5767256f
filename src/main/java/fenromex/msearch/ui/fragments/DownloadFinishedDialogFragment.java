/*
 * Shows a summary after a download ends and offers to open the file or the downloads list. show()
 * puts the DownloadItem and an alt flag into the arguments. onCreateDialog reads them, fills in
 * name, elapsed time, size and a type category, and sends a DownloadFinished event to AppMetrica
 * with file type, seconds and downloader. onClick opens the file through a VIEW intent or opens
 * the downloads list, and every button closes the dialog.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import app.download.ImageFiles;
import fenromex.msearch.R;
import fenromex.msearch.data.item.DownloadItem;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class DownloadFinishedDialogFragment extends BaseThemeFragment implements View.OnClickListener {
    public static final HashMap downloadsCache = new HashMap();
    /**
     * Holds the item's url for onClick, which treats it as a file URI string.
     */
    public String fileUri;

    public static void show(androidx.fragment.app.FragmentManager fragmentManager, DownloadItem item, Boolean alt) {
        Bundle args = new Bundle();
        args.putParcelable("download_item", item);
        args.putBoolean("downloader_alt", alt.booleanValue());
        DownloadFinishedDialogFragment fragment = new DownloadFinishedDialogFragment();
        fragment.setArguments(args);
        // A failure while showing, such as a manager whose state is already saved, is printed and
        // ignored.
        try {
            fragment.show(fragmentManager,"DownloadFileDialogFragment");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String type;
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download_file_success, null);
        DownloadItem downloadItem = getArguments().getParcelable("download_item");
        this.fileUri = downloadItem.url;
        View viewFileOpen = view.findViewById(R.id.btnFileOpen);
        viewFileOpen.setOnClickListener(this);
        boolean alt = getArguments().getBoolean("downloader_alt", false);
        // On Android Q or later, or with the alternative downloader, the open button and its
        // divider are hidden (8 is View.GONE), leaving only the list and cancel buttons.
        if (ImageFiles.isAndroidQOrLater() || alt) {
            viewFileOpen.setVisibility(8);
            view.findViewById(R.id.dividerOpen).setVisibility(8);
        }
        view.findViewById(R.id.btnOpenDownloadList).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        TextView tv = view.findViewById(R.id.fileName);
        tv.setText(StringUtils.isEmpty(downloadItem.fileName) ? "Download file" : downloadItem.fileName);
        String downloadTime = "";
        long ms = 0;
        Context context = getContext();
        // Elapsed whole seconds, at least 1. Example: 59,999 ms gives 59, shown in seconds;
        // 125,000 ms gives 125, shown as 2 minutes because leftover seconds are dropped. A
        // startTime of 0 leaves the text empty and reports 0.
        if (downloadItem.startTime != 0) {
            long millis = System.currentTimeMillis() - downloadItem.startTime;
            long time = millis / 1000;
            if (time == 0) {
                time = 1;
            }
            ms = time;
            long minutes = time / 60;
            if (minutes > 0) {
                downloadTime = minutes + " " + context.getString(R.string.DownloadFileDialogMin);
            } else {
                downloadTime = (time % 60) + " " + context.getString(R.string.DownloadFileDialogSec);
            }
        }
        // A missing mime type is reported as "unknown".
        String type2 = downloadItem.mimeType;
        if (StringUtils.isEmpty(type2)) {
            type = "unknown";
        } else {
            type = type2;
        }
        String strAlt = alt ? "alternative" : "downloader_def";
        HashMap params = new HashMap();
        params.put("filetype", type);
        params.put("time", Long.valueOf(ms));
        params.put("downloader", strAlt);
        AppMetrica.reportEvent("DownloadFinished", params);
        // The time row appears only for a positive startTime, and the size row below only for a
        // positive fileSize.
        if (downloadItem.startTime > 0) {
            TextView tv_time = view.findViewById(R.id.tvFileTime);
            String time_text = getString(R.string.DownloadFileDialogFileTime,downloadTime);
            tv_time.setText(time_text);
            tv_time.setVisibility(View.VISIBLE);
        }
        if (downloadItem.fileSize > 0) {
            TextView tv_size = view.findViewById(R.id.tvFileSize);
            tv_size.setVisibility(View.VISIBLE);
            String size_text = getString(R.string.DownloadFileDialogFileSize,ToastHelper.formatSize(downloadItem.fileSize));
            tv_size.setText(size_text);
        }
        TextView tv_type = view.findViewById(R.id.tvFileType);
        String contentType = downloadItem.mimeType;
        String typeStr = getContext().getString(R.string.DownloadFileDialogFileTypeOther);
        // Only the mime prefix picks the label: "image/png" gives the image string, while null or
        // any other prefix keeps the Other label.
        if (contentType != null) {
            if (contentType.startsWith("audio/")) {
                typeStr = getContext().getString(R.string.DownloadFileDialogFileTypeMusic);
            } else if (contentType.startsWith("text/")) {
                typeStr = getContext().getString(R.string.DownloadFileDialogFileTypeText);
            } else if (contentType.startsWith("image/")) {
                typeStr = getContext().getString(R.string.DownloadFileDialogFileTypeImage);
            } else if (contentType.startsWith("video/")) {
                typeStr = getContext().getString(R.string.DownloadFileDialogFileTypeVideo);
            } else if (contentType.startsWith("application/")) {
                typeStr = getContext().getString(R.string.DownloadFileDialogFileTypeApp);
            }
        }
        String type_text = getString(R.string.DownloadFileDialogFileType,typeStr);
        tv_type.setText(type_text);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DownloadFileDialogTitle);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnFileOpen) {
            FragmentActivity context = getActivity();
            String filePath = this.fileUri;
            Intent intent = new Intent("android.intent.action.VIEW");
            if (filePath != null) {
                try {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", new File(URI.create(filePath)));
                    } else {
                        uri = Uri.parse(filePath);
                    }
                    // The mime type is guessed from the URI's extension and is null when the
                    // extension is unknown.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    intent.setDataAndType(uri, mimeType);
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the viewer may read the content
                    // URI.
                    intent.addFlags(1);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showToastText(context, context.getString(R.string.DownloadFileDialogNotFindApp), 1);
                } catch (Exception e2) {
                    ToastHelper.showToastText(context, context.getString(R.string.DownloadFileDialogCantOpenFile), 1);
                }
            }
        } else if (id == R.id.btnOpenDownloadList) {
            FragmentActivity context2 = getActivity();
            ImageFiles.openDownloadsList(context2);
        }
        // Every button, including a failed open, closes the dialog; getDialog() may be null once
        // it is gone.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
