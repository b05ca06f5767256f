/*
 * WorkManager job that downloads one URL from its input data, saves it, posts a notification and
 * broadcasts the result. doWork reads the inputs and calls download, which follows at most one
 * redirect. Download writes the body through MediaStore on Android Q and later, or into a chosen
 * folder before that, then sends a DownloadItem to the app's own receivers. Any failure ends in a
 * failure notification rather than an exception, and the work is always reported as successful.
 */
package fenromex.msearch.util.helpers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkerParameters;

import app.favicon.FaviconLoader;
import app.download.ImageFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

import fenromex.msearch.R;
import fenromex.msearch.data.item.DownloadItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;

public class DownloadWorker extends androidx.work.Worker {

	public DownloadWorker(
			Context context,
			WorkerParameters params) {
		super(context, params);
	}

	/**
	 * Скачивание файла
	 * @param url ссылка
	 * @param fileName имя файла
	 * @param mimeType тип файла
	 * @param fileSize размер в байтах
	 * @param date дата
	 */
	private void download(String url, String fileName, String mimeType, long fileSize, long date) {
		try {
			// Reported before connecting, so a download that fails still counts as started.
			ActivityAnalitics.reportDownloadStarted(mimeType, true);
			HttpURLConnection conn = FaviconLoader.openConnection2(url);
			try {
				int responseCode = conn.getResponseCode();
				// 301, 302, 303 and 307 are followed by opening Location once; a redirect with an
				// empty Location falls through and the original response is read.
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
						|| responseCode == 307) {
					String newUrl = conn.getHeaderField("Location");
					if (!StringUtils.isEmpty(newUrl)) {
						conn.disconnect();
						conn = FaviconLoader.openConnection2(newUrl);
					}
				}
				InputStream is = conn.getInputStream();
				try {
					boolean isAndroidQ = ImageFiles.isAndroidQOrLater();
					Context app = getApplicationContext();
					File file = null;
					if (isAndroidQ) {
						file = ImageFiles.saveToMediaStore(app, fileName, mimeType, true, is, null);
					} else {
						// Before Q, the whole body is buffered in memory and then written in one
						// call.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						Objects.requireNonNull(is);
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						byte[] result = baos.toByteArray();
						// A configured folder is used only if it exists; an empty or missing one
						// falls back to the public Downloads directory.
						String savePath = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_download_url", "");
						File downDir;
						if (StringUtils.isEmpty(savePath)) {
							downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						} else {
							File dir = new File(savePath);
							if (!dir.exists()) {
								downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
							} else {
								downDir = dir;
							}
						}
						// Throws for names that leave the folder, and the outer catch then shows
						// the failure notification.
						file = fileInDirectory(downDir, fileName);
						// пишем байты в файл
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(result);
						} finally {
							out.close();
						}
					}
					showDownloadNotification(fileName, true);
					DownloadItem downloadItem = new DownloadItem(date, fileSize, fileName, mimeType, file != null ? Uri.fromFile(file).toString() : "");
					// setPackage limits the broadcast to this app. If no File is produced, the
					// item's location is an empty string.
					Intent intent = new Intent("org.fenromex.DOWNLOAD_END");
					intent.putExtra("download_item", downloadItem);
					intent.setPackage(app.getPackageName());
					app.sendBroadcast(intent);
				} finally {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
			} finally {
				conn.disconnect();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			showDownloadNotification(fileName, false);
		}
	}

	private static File fileInDirectory(File dir, String name) throws IOException {
		// Compares canonical paths, which resolve '..' and links. For example, folder
		// /sdcard/Download and name ../a.apk give /sdcard/a.apk, which lacks the prefix
		// /sdcard/Download/ and is rejected. The added separator stops a sibling like
		// /sdcard/Download2/a.apk from passing.
		File file = new File(dir, name);
		String base = dir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	@Override
	public final Result doWork() {
		String url = getInputData().getString("url");
		String fileName = getInputData().getString("file_name");
		String mimeType = getInputData().getString("mime_type");
		// file_size is taken only if it is stored as a Long; an Integer or missing value leaves 0.
		Object fileSizeObj = getInputData().getKeyValueMap().get("file_size");
		long fileSize = 0;
		if (fileSizeObj instanceof Long) {
			fileSize = (Long) fileSizeObj;
		}
		// The item's date is when the work starts, not when the download finishes.
		long date = System.currentTimeMillis();
		download(url, fileName, mimeType, fileSize, date);
		// Success is returned even after a failed download, so WorkManager does not retry it.
		return Result.success();
	}

	/**
	 * Отобразить уведомление для скачанного файла
	 * @param fileName имя файла
	 * @param download загрузка удачна
	 */
	public final void showDownloadNotification(String fileName, boolean download) {
		// With a fixed id, each new download notification replaces the previous one, whether it
		// succeeded or failed.
		int id = 202;
		Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), id, intent, IntentHelper.getShortcutPendingIntentFlags());
		Context context = getApplicationContext();
		String desc = context.getString(R.string.DownloadDesc);
		if (!download) {
			desc = context.getString(R.string.LoadFileFail);
		}
		int icon = R.drawable.baseline_download;
		String notifyChannel = "downloads";
		NotificationHelper.createNotificationChannel(context, notifyChannel, context.getString(download?R.string.LocalPushChannelDownloads:R.string.LoadFileFail));
		NotificationCompat.Builder builder = NotificationHelper.buildNotification(getApplicationContext(), desc, fileName, notifyChannel, icon, "", "", "1087d8", false);
		builder.setContentIntent(pi);
		Notification ntf = builder.build();
		// Auto-cancel removes the notification once tapped; the tap opens the system downloads
		// view.
		ntf.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManagerCompat.from(context).notify(id, ntf);
	}
}
