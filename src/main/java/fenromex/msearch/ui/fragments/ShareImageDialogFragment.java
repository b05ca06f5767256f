/*
 * Downloads images with ImageDownloadTask: a background picture saved to the app's files
 * directory, and a picture for sharing saved in a cache subfolder. onCreate caches the activity
 * and its application context, so the fragment must be attached first, and shareImage relies on
 * those fields. shareImage also takes imageUrl from its field, which must be set before the call.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.imagedownload.ImageDownloadTask;

import java.io.File;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ToastHelper;

public class ShareImageDialogFragment extends BaseThemeFragment  {

    public Context appContext;
    public FragmentActivity activity;

    public String imageUrl;
    public String shareText = "";
    public boolean shareRequested;


    /**
     * Builds one ImageDownloadTask with the fixed name msearch_back.jpg in getFilesDir(), passing
     * 3 when a resize is wanted and 2 otherwise; the task object is not kept.
     */
    public static void downloadBackgroundImage(Context context, String imageUrl, boolean needResize) {
        String fileName = "msearch_back.jpg";
        new ImageDownloadTask(imageUrl, fileName, context, context.getFilesDir(), (needResize ? 3 : 2), 1);
    }

    public ShareImageDialogFragment() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        appContext = activity.getApplicationContext();
    }

    public final void dismissDialog() {
        // getDialog() can be null when no dialog exists yet, and then nothing is cancelled.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public final void shareImage() {
        ToastHelper.showToast(R.string.SharePictureLoading, Toast.LENGTH_SHORT, activity);
        // Builds the share_images folder path under the cache directory and creates it, with any
        // parents, when it is missing.
        File cacheFile = new File(String.join("", activity.getCacheDir().getPath(),
                File.separator, "share_images"));
        if (!cacheFile .exists())
            cacheFile .mkdirs();
        // Mode 4 saves imageUrl as shareFile.jpeg in that folder, so each share writes over the
        // same file name.
        new ImageDownloadTask(imageUrl, "shareFile.jpeg", activity, cacheFile ,
                4, 1);
    }


}
