/*
 * Shared base for the image dialogs. It holds the image URL and the timestamped file name that
 * subclasses fill in, and starts share and background downloads through ImageDownloadTask. Saving
 * and setting wallpaper take two steps: requestSave or requestWallpaper records the pending choice
 * and asks an ActivityWithSuggest host for permission 8. applyPendingAction later runs the
 * recorded choice through ImageStorage and closes the dialog. onCreate caches the activity and its
 * application context, which later calls rely on.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;

import util.ImageDownloadTask;
import util.ImageStorage;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

/**
 * вывод диалога сохранения картинки
 *
 */
public class BrowserImageAbstract extends DialogFragmentNight {


    /**
     * Application context set in onCreate; ImageStorage and downloads receive this instead of the
     * activity.
     */
    protected Context appContext2;
    protected String fileName = "";
    protected FragmentActivity activity;
    protected String imageUrl;
    /**
     * Pending choice read by applyPendingAction, which passes it as the boolean argument to
     * ImageStorage.saveImage.
     */
    private boolean setAsWallpaper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = getActivity();
        appContext2 = activity.getApplicationContext();
    }


    protected final void shareImage() {

        Toast.makeText(activity, R.string.SharePictureLoading,
                Toast.LENGTH_SHORT).show();
        // Images for sharing go into a share_images subfolder of the cache directory, which is
        // created on first use.
        File folderPath = new File(activity.getCacheDir() + File.separator + "share_images");
        // create folder if not exist
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        new ImageDownloadTask().execute(imageUrl, "shareFile.jpeg", activity,
                folderPath, 4, 1);
    }

    /**
     * Stores the image as msearch_back.jpg in the internal files directory; changeBack selects
     * mode 3 when true and 2 when false. It is static, so callers without a dialog instance can
     * use it.
     */
    public static void downloadImage(Context context, String imageUrl, boolean changeBack) {
        new ImageDownloadTask().execute(imageUrl,
                "msearch_back.jpg",
                context,
                context.getFilesDir(),
                changeBack ? 3 : 2,
                1);
    }

    protected final void requestSave() {
        setAsWallpaper = false;
        // With any other host no permission is requested, so nothing further happens here and the
        // flag simply stays set.
        if (getActivity() instanceof ActivityWithSuggest) {
            ((ActivityWithSuggest) getActivity()).requestPermission(8);
        }
    }

    protected final void requestWallpaper() {
        setAsWallpaper = true;
        if (getActivity() instanceof ActivityWithSuggest) {
            ((ActivityWithSuggest) getActivity()).requestPermission(8);
        }
    }

    /**
     * Uses imageUrl and fileName set by the subclass in onCreateDialog, so it must run after the
     * dialog has been created.
     */
    public final void applyPendingAction() {
        if (setAsWallpaper) {
            ImageStorage imageStorage = new ImageStorage(appContext2);
            imageStorage.saveImage(imageUrl, fileName, true);
        } else {
            ImageStorage imageStorage = new ImageStorage(appContext2);
            imageStorage.saveImage(imageUrl, fileName, false);
        }
        dismissDialog();
    }

    public final void dismissDialog() {
        // Skips the call when dialog is null; cancel is used, so any cancel listener also runs.
        if (dialog!=null) {
            dialog.cancel();
        }
    }
}
