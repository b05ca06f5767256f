/*
 * Saves PDF files that a web page holds only as blob URLs. initDownloadBlob picks a file name,
 * either the caller's or one built from the blob's host and the current date and time, and then
 * either shows a confirm dialog or calls startJSLoadBloab to run a script in the WebView. That
 * script fetches the blob inside the page, reads it as a base64 data URL and passes the text back
 * to getBase64FromBlobData through the JavaScript object named NAME. This handler therefore has to
 * be registered on the WebView under that name. The callback decodes the bytes and writes them to
 * the public Downloads collection, through MediaStore on Android 10 and later or as a plain file
 * before that.
 */
package app.network;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.data.DownloadHelper;
import script.WebScripts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

import app.download.ImageFiles;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public final class DownloadBlobHandler {

	/**
	 * Prefix that marks a blob URL; initDownloadBlob strips it so the URL behind it can be parsed
	 * for its host.
	 */
	public static final String BLOB_PREFIX = "blob:";
	/**
	 * The generated script calls back through this name, so it must match the name this object is
	 * added under as a JavaScript interface.
	 */
	public static final String NAME = "AndroidDownloadBlob";

	private Context context;
	private FragmentManager fragmentManager;
	private WebView webView;

	public DownloadBlobHandler(Context context, FragmentManager fragmentManager, WebView webView) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.webView = webView;
	}

	/**
	 * Builds the script that startJSLoadBloab runs. Any URL not starting with "blob" gives a
	 * script that only logs to the console. Both values are escaped because they are pasted into
	 * single-quoted literals. The fetched blob is read as a data URL, and that text goes to
	 * getBase64FromBlobData together with the same name.
	 */
	private String getBase64StringFromBlobUrl(String blobUrl, String name) {
		if (blobUrl.startsWith("blob")) {
			return "var xhr = new XMLHttpRequest();" +
					"xhr.open('GET', '" + escapeJs(blobUrl) + "', true);" +
					"xhr.setRequestHeader('Content-type','application/pdf');" +
					"xhr.responseType = 'blob';" +
					"xhr.onload = function(e) {" +
					"    if (this.status == 200) {" +
					"        var blobPdf = this.response;" +
					"        var reader = new FileReader();" +
					"        reader.readAsDataURL(blobPdf);" +
					"        reader.onloadend = function() {" +
					"            base64data = reader.result;" +
					NAME + "" +
					"            .getBase64FromBlobData(base64data,'" + escapeJs(name) + "');" +
					"        }" +
					"    }" +
					"};" +
					"xhr.send();";
		}
		return "console.log('It is not a Blob URL');";
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJs(String value) {
		// A null value stays null, so string concatenation writes the word null into the script.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; doing that after the quote step would also double the
		// backslashes that step adds.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@JavascriptInterface
	public void getBase64FromBlobData(String base64Data, String name) throws IOException {
		// Only a prefix naming application/pdf is removed; a data URL with another MIME type keeps
		// its header when it reaches the decoder.
		base64Data = base64Data.replaceFirst("^data:" + "application/pdf" + ";base64,", "");
		byte[] pdfAsBytes = Base64.decode(base64Data, 0);

		// From Android 10 the file goes through MediaStore, with no storage path needed. The
		// download notification is shown even when the write failed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, name);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");

			ContentResolver resolver = context.getContentResolver();
			Uri candidate = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

			try {
				OutputStream fos = resolver.openOutputStream(candidate);
				fos.write(pdfAsBytes);
				fos.close();
				ToastHelper.show(R.string.SVFileLoadSuccessToast, 0, context);
			} catch (Exception e) {
				ToastHelper.show(R.string.LoadFileFail, 0, context);
			}

			ImageFiles.showDownloadNotification(context, name);

		} else {
			// keep the file inside the downloads folder
			String fileName = name == null ? null : name.replace(File.separatorChar, '_');
			File filePath = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);
			try {
				FileOutputStream os = new FileOutputStream(filePath);
				os.write(pdfAsBytes);
				os.flush();
				os.close();
			} catch (Exception e) {
				ToastHelper.show(R.string.LoadFileFail, 0, context);
			}

			// A file that exists is registered with DownloadManager as a finished, visible PDF
			// download with its real length on disk.
			if (filePath.exists()) {
				try {
					ToastHelper.show(R.string.SVFileLoadSuccessToast, 0, context);

					DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					manager.addCompletedDownload(name,
							context.getString(R.string.SVFileLoadSuccessToast),
							true, "application/pdf",
							filePath.getAbsolutePath(),
							filePath.length(),
							true);
				} catch (Exception e) {
					ToastHelper.show(R.string.LoadFileFail, 0, context);
				}
			} else {
				ToastHelper.show(R.string.LoadFileFail, 0, context);
			}
		}
	}

	/**
	 * An empty name gets one built here. A given name is used as is and skips the confirm dialog.
	 */
	public void initDownloadBlob(String url, String name) {
		if (StringUtils.isEmpty(name)) {
			String nameBase = "";
			try {
				String currentSiteHost = "";
				if (!StringUtils.isEmpty(url) && url.startsWith(BLOB_PREFIX)) {
					// The URL after "blob:" is parsed and its host becomes the name base. An empty
					// host or a parse error falls back to "Download".
					currentSiteHost = Uri.parse(url.substring(BLOB_PREFIX.length())).getHost();
				}

				if (!StringUtils.isEmpty(currentSiteHost)) {
					nameBase = currentSiteHost;
				}
			} catch (Exception e) {
				nameBase = "";
			}

			if (StringUtils.isEmpty(nameBase)) {
				nameBase = "Download";
			}

			// For example, host h gives h_, then the locale's date-time text, then .pdf.
			nameBase += "_" + DateFormat.getDateTimeInstance().format(new Date()) + ".pdf";

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// When asking is on, which is the default, this method only shows the dialog and does
			// not start the script.
			Boolean showConfirmDialog = settings.getBoolean("pref_load_with_asking", true);
			if (showConfirmDialog) {
				DownloadHelper.showConfirmDialog(nameBase, fragmentManager,
						true, 0L);
			} else {
				startJSLoadBloab(url, nameBase);
			}
		} else {
			startJSLoadBloab(url, name);
		}
	}

	public void startJSLoadBloab(String url, String fileName) {
		WebScripts.evaluate(webView, getBase64StringFromBlobUrl(url, fileName));
	}
}
