/*
 * Runs on the task's background thread: it gets the image either by HTTP download or by decoding a
 * data URI. It then asks the media scanner to index the file before Android Q and, for action 1,
 * sets the file as the wallpaper. It records failure in the task's succeeded flag. Whatever
 * happens, it posts one PostResultRunnable to the main thread.
 */
package app.imagedownload;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.download.ImageFiles;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.Reference;

import fenromex.msearch.util.helpers.StringUtils;

public final class SaveImageRunnable implements Runnable {

	@Override
	public final void run() {
		String url = fileName;
		File directory = this.directory;
		ImageDownloadTask downloadTask = task;
		Reference contextRef = task.contextRef;
		int mode = this.mode;
		try {
			File file;
			// Mode 1 downloads from the network; any other mode treats fileName as a data URI
			// string.
			if (mode == 1) {
				file = downloadTask.download();
			} else {
				// The task's file name is set to the saved file's name, or to "img_" plus a
				// timestamp if nothing was saved or the name is empty.
				file = ImageFiles.saveBase64DataUri((Context) contextRef.get(), url, directory, "img_" + System.currentTimeMillis());
				if (file != null) {
					downloadTask.fileName = file.getName();
					if(StringUtils.isEmpty(downloadTask.fileName)) {
						downloadTask.fileName = "img_" + System.currentTimeMillis();
					}
				} else {
					downloadTask.fileName = "img_" + System.currentTimeMillis();
				}
			}

			if (contextRef.get() != null) {
				Context context = (Context)contextRef.get();

				// Let the media scanner pick up the saved file on older Android versions
				if (action != 2 && action != 3) {
					if (!ImageFiles.isAndroidQOrLater()){
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(Uri.fromFile(file));
						context.sendBroadcast(mediaScanIntent);
					}
				}

				switch (action) {
					case 1:
						try {
							WallpaperManager.getInstance(context).setStream(new FileInputStream(file));
							downloadTask.succeeded = true;
						} catch (Exception e) {
							e.printStackTrace();
							downloadTask.succeeded = false;
						}
						break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			downloadTask.succeeded = false;
		} finally {
			// This is in finally, so the result is posted once on every path, including failures.
			downloadTask.postToMainThread(new PostResultRunnable(downloadTask, 11));
		}
	}

	public final File directory;
	public final String fileName;
	public final int mode;
	public final ImageDownloadTask task;

	/**
	 * Holds the task's saveMode: 1 sets the wallpaper.
	 */
	public final int action;

	public SaveImageRunnable(ImageDownloadTask task, int mode, String fileName, File directory, int action) {
		this.task = task;
		this.mode = mode;
		this.fileName = fileName;
		this.directory = directory;
		this.action = action;
	}

}
