/*
 * Downloads an image over HTTP and saves it, running the work on a background thread that starts
 * in the constructor. The request sends the WebView cookies for the URL and follows at most one
 * extra redirect by hand. On Android Q and later with mode 0, the bytes go to the MediaStore;
 * otherwise they go to a file that must resolve inside the target directory. The success flag is
 * shared with the runnable.
 */
package app.imagedownload;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.download.ImageFiles;

import app.network.ThreadRunner;

import io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import fenromex.msearch.util.helpers.StringUtils;

public final class ImageDownloadTask extends ThreadRunner {

	public final WeakReference contextRef;
	public final File directory;
	public String fileName;
	public final int mode;
	public String url = "";

	/**
	 * The constructor's mode goes to the runnable's mode, which chooses between a download and a
	 * data URI. saveMode is stored here as mode and also becomes the runnable's action.
	 */
	public ImageDownloadTask(String url, String fileName, Context context,
                             File directory, int saveMode, int mode) {
		super();

		this.url = url;
		this.fileName = fileName;
		contextRef = new WeakReference(context);
		this.directory = directory;
		this.mode = saveMode;

		startThread(new SaveImageRunnable(this, mode, url, directory, saveMode));
	}

	/**
	 * Both timeouts are 30 seconds. The cookie header is whatever the caller passes, which after a
	 * redirect is the Set-Cookie value.
	 */
	public static HttpURLConnection openConnection(String str, String cookie) throws IOException {
		URLConnection openConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(str).openConnection());

			((HttpURLConnection) openConnection).addRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");

		openConnection.setConnectTimeout(30000);
		openConnection.setReadTimeout(30000);
		((HttpURLConnection) openConnection).setInstanceFollowRedirects(true);

		((HttpURLConnection) openConnection).addRequestProperty("Cookie", cookie);

		return (HttpURLConnection) openConnection;
	}

	/**
	 * Starts true; SaveImageRunnable sets it false when saving or setting the wallpaper throws.
	 */
	public boolean succeeded = true;

	public final File download() throws IOException {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		HttpURLConnection connection = openConnection(url, cookie);
		// A 3xx code only shows up here when HttpURLConnection's own redirect following did not
		// act on it, for example when the redirect switches between http and https.
		int responseCode = connection.getResponseCode();
		// Follow one redirect by hand, passing on the cookies it sets
		if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                responseCode == 307) {
			String redirectUrl = connection.getHeaderField("Location");
			if (!StringUtils.isEmpty(redirectUrl)) {
				String cookies = connection.getHeaderField("Set-Cookie");
				if (cookies == null) {
					cookies = "";
				}
				connection.disconnect();
				connection = openConnection(redirectUrl, cookies);
			}
		}
		try {
			InputStream inputStream = connection.getInputStream();
			try {
				// If the name has no extension, a null name becomes a timestamp plus ".jpg", and a
				// name such as "photo" becomes "photo.jpg".
				if (MimeTypeMap.getFileExtensionFromUrl(fileName).equals("")) {
					if (fileName == null) {
						String sb = System.currentTimeMillis() + ".jpg";
						fileName = sb;
					} else if (!fileName.endsWith(".jpg") && !fileName.endsWith(".png") && !fileName.endsWith("bmp")) {
						fileName = fileName + ".jpg";
					}
				}
				File file;
				// In the MediaStore branch, nothing is written if the context has been collected,
				// and the method returns null in either case.
				boolean saveToDownloads = ImageFiles.isAndroidQOrLater() && mode == 0;
				if (saveToDownloads) {
					if (contextRef != null && contextRef.get() != null) {
						ImageFiles.saveToMediaStore((Context) contextRef.get(), fileName, "image/*", true, inputStream, null);
					}
					file = null;
				} else {
					file = resolveInDirectory(directory, fileName);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					try {
						IoUtils.copy(inputStream, fileOutputStream);
					} finally {
						fileOutputStream.close();
					}
				}
				return file;
			} finally {
				inputStream.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A trailing separator is added before the prefix check so that "/a/img2/x" does not match the
	 * base "/a/img". A name such as "../x.jpg" throws an exception. A null directory resolves
	 * against the current working directory.
	 */
	private static File resolveInDirectory(File directory, String name) throws IOException {
		File file = new File(directory, name);
		String basePath = (directory != null ? directory : new File("")).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name outside target directory: " + name);
		}
		return file;
	}

}
