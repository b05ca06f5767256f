/*
 * Builds the summary dialog shown once a download has finished. It reads the file URI and download
 * id from the fragment arguments, then fills in the file name, the size in megabytes, the elapsed
 * download time and a coarse type label, and reports the type and time to ActivityAnalitics. The
 * elapsed time comes from the shared static map pendingDownloadTimes, which must already hold a
 * start time under the download id when the dialog is built; the entry is removed here. A button
 * click either hands the stored fileUrl to DownloadUtils or just closes the dialog.
 */
package fenromex.msearch.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import core.DownloadUtils;
import core.MathUtils;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;

public class DownloadFileDialogFragment extends DialogFragmentNight implements View.OnClickListener {

    /**
     * Maps a download id to its start time from System.currentTimeMillis(). The map is static, so
     * it is shared by every dialog instance, and its entry is removed when a dialog for that id is
     * built, so a second dialog for the same id shows no time.
     */
    public static final HashMap<Long, Long> pendingDownloadTimes = new HashMap<>();
    /**
     * Holds the file URI read from the arguments so that onClick can open the same file; it stays
     * empty until onCreateDialog runs.
     */
    private String fileUrl = "";

    @Override
    public final Dialog onCreateDialog() {
        Bundle args = this.getArguments();
        fileUrl = args.getString("arg_open_file_name", "");
        long downloadId = args.getLong("arg_file_download_id", -1L);
        LayoutInflater inflator = this.getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        @SuppressLint("InflateParams") View dialogView = inflator
                .inflate(R.layout.dialog_download_file_success, null);
        dialogView.findViewById(R.id.btnFileOpen).setOnClickListener(this);
        dialogView.findViewById(R.id.btnOpenDownloadList).setOnClickListener(this);
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(this);

        // Получаем имя файла
        Uri fileUri = Uri.parse(fileUrl);
        String fileName = fileUri.getLastPathSegment();
        if (fileName == null) {
            fileName = "Download file";
        }
        // Выставляем имя файла для отображения
        TextView fileNameTextView = (TextView) dialogView.findViewById(R.id.fileName);
        fileNameTextView.setText(fileName);
        // Получаем размер файла
        TextView fileSizeTextView = (TextView) dialogView.findViewById(R.id.tvFileSize);
        TextView fileTimeTextView = (TextView) dialogView.findViewById(R.id.tvFileTime);
        // fileUrl must be an absolute file: URI; java.net.URI and File reject other strings with
        // an IllegalArgumentException, and then no dialog is built.
        File file = new File(URI.create(fileUrl));
        if (file.exists()) {
            // Converts bytes to decimal megabytes, so 2,500,000 bytes gives 2.5; a value still
            // under 0.01 after rounding is raised to 0.01 so the size never reads as zero.
            double size = (double) file.length() / 1000000;
            size = MathUtils.round(size);
            if (size < 0.01) {
                size = 0.01;
            }
            fileSizeTextView.setVisibility(View.VISIBLE);
            fileSizeTextView.setText(getString(R.string.DownloadFileDialogFileSize,
                    String.valueOf(MathUtils.round(size))));
        }
        // Получаем время скачивания
        long timeSeconds = 0;
        // Only a recorded start time fills the time row; without one, timeSeconds stays 0 and that
        // 0 is what gets reported.
        if (pendingDownloadTimes.containsKey(downloadId)) {
            Long downloadStartTime = pendingDownloadTimes.remove(downloadId);
            // Integer division truncates, so 1,800 ms gives 1 s; anything under 1,000 ms gives 0
            // and is raised to 1 s.
            timeSeconds = (System.currentTimeMillis() - downloadStartTime) / 1000;
            if (timeSeconds == 0) {
                timeSeconds = 1;
            }
            // Only whole minutes are shown once a minute has passed, so 125 s reads as 2 min;
            // below 60 s the modulo leaves the seconds unchanged, so 45 s reads as 45 sec.
            long timeMinute = timeSeconds / 60;
            String timeFormat;
            if (timeMinute > 0) {
                timeFormat = String.valueOf(timeMinute) + " " + getString(R.string.DownloadFileDialogMin);
            } else {
                timeFormat = String.valueOf(timeSeconds % 60) + " " + getString(R.string.DownloadFileDialogSec);
            }
            // Выставляем время для отображения
            fileTimeTextView.setVisibility(View.VISIBLE);
            fileTimeTextView.setText(getString(R.string.DownloadFileDialogFileTime, timeFormat));
        }
        // Типизация файла
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
        if (fileExtension == null) {
            fileExtension = "";
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        if (mimeType == null) {
            mimeType = "";
        }
        String mimeTypeString = getString(R.string.DownloadFileDialogFileTypeOther);
        if (mimeType.startsWith("audio/")) {
            mimeTypeString = getString(R.string.DownloadFileDialogFileTypeMusic);
        } else if (mimeType.startsWith("text/")) {
            mimeTypeString = getString(R.string.DownloadFileDialogFileTypeText);
        } else if (mimeType.startsWith("image/")) {
            mimeTypeString = getString(R.string.DownloadFileDialogFileTypeImage);
        } else if (mimeType.startsWith("video/")) {
            mimeTypeString = getString(R.string.DownloadFileDialogFileTypeVideo);
        } else if (mimeType.startsWith("application/")) {
            mimeTypeString = getString(R.string.DownloadFileDialogFileTypeApp);
        }
        // Выставляем тип файла для отображения
        TextView fileTypeTextView = (TextView) dialogView.findViewById(R.id.tvFileType);
        fileTypeTextView.setText(getString(R.string.DownloadFileDialogFileType, mimeTypeString));
        builder.setTitle(R.string.DownloadFileDialogTitle);
        builder.setView(dialogView);
        // Sends the raw MIME string, which may be empty, together with the seconds, which are 0
        // when no start time was recorded.
        ActivityAnalitics.reportFileDownload(mimeType, timeSeconds);
        return builder.create();
    }

    /**
     * Sets the DialogDownloadAnimation window style before handing off to the default view
     * creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f.getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * btnFileOpen opens fileUrl and btnOpenDownloadList opens the list; every click, including
     * btnCancel, then reaches the cancel call at the end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFileOpen:
                DownloadUtils.openFile(this.getActivity(), fileUrl);
                break;
            case R.id.btnOpenDownloadList:
                DownloadUtils.openDownloadList(getActivity());
                break;
        }
        if (f != null) {
            f.cancel();
        }
    }

}
