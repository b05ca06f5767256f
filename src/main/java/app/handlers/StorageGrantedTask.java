package app.handlers;

import android.net.Uri;
import android.os.Environment;

import app.data.DownloadHelper;
import app.imagedownload.ImageDownloadTask;
import fenromex.msearch.ui.fragments.ShareImageDialogFragment;
import fenromex.msearch.ui.fragments.WebViewRequestFilter;

/**
 * Runs once storage may be written (ActivityWithAnimation.requestStoragePermission): mode 0
 * prepares the download a DownloadHelper holds, mode 1 fetches the blob: URL kept by a page
 * fragment, and mode 2 saves the image of an image dialog to Downloads, also as the wallpaper
 * when the dialog asked for it, then closes the dialog.
 */
public final class StorageGrantedTask implements Runnable {
    public final Object owner;
    public final int mode;

    public StorageGrantedTask(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((DownloadHelper) owner).prepareDownload();
                return;
            case 1:
                WebViewRequestFilter fragment = (WebViewRequestFilter) owner;
                // An empty name lets the handler name the file after the page host.
                fragment.blobInterface.initDownloadBlob(fragment.pendingUrl, "");
                return;
            default:
                ShareImageDialogFragment dialog = (ShareImageDialogFragment) owner;
                String imageUrl = dialog.imageUrl;
                // The time prefix keeps repeated saves of one image apart. A data: URI is decoded
                // instead of downloaded.
                String fileName = System.currentTimeMillis() + "_" + Uri.parse(imageUrl).getLastPathSegment();
                new ImageDownloadTask(imageUrl, fileName, dialog.appContext,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        dialog.shareRequested ? 1 : 0, "data".equals(Uri.parse(imageUrl).getScheme()) ? 2 : 1);
                dialog.dismissDialog();
        }
    }
}
