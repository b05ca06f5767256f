/*
 * Gathers static helpers for local files, storage paths, saving images, decoding photos and
 * posting notifications. Storage paths flow from getSecondaryStoragePaths through
 * indexOfStoragePath into isExternalStoragePath, and each call rescans storage with no cached
 * state. Saving a data URI is parsed in saveBase64DataUri, then written either through
 * saveToMediaStore on Android 10 and later or to a file that isWithinDirectory confirms lies under
 * the given folder. decodeRotatedBitmap downsamples image bytes and turns them upright with
 * rotateBitmap. The notification helpers make sure a channel exists before a notification is
 * posted or rebuilt.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.browser.trusted.TrustedWebActivityService;
import androidx.preference.PreferenceManager;

import app.extensions.ActionRunnable;

import androidx.core.content.ContextCompat;

import io.appmetrica.analytics.AppMetrica;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;

import androidx.core.app.NotificationCompat;

import parsing.Base64DataUri;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.VisualHistory;

import io.IoUtils;

public abstract class ImageFiles {

    /**
     * Matches the exact name against direct children only, with no recursion. A path that is not a
     * directory, an empty name, or a listing that comes back null all yield false.
     */
    public static boolean containsFileNamed(File directory, String name) {
        if (!directory.isDirectory() || StringUtils.isEmpty(name)) {
            return false;
        }
        File[] listFiles = directory.listFiles();
        if (listFiles == null) {
            return false;
        }
        for (File file : listFiles) {
            if (name.equals(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless external storage reports the mounted state. The temp file sits in a
     * subfolder of the app's external pictures directory, which is created on first use.
     * createTempFile adds a unique part between the timestamped prefix and the .jpg suffix, so two
     * calls in the same millisecond still get distinct files.
     */
    public static File createTempPhotoFile(Context context) throws IOException {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RphSearchPhotoTemp");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            return File.createTempFile(new StringBuilder("Search_").append(System.currentTimeMillis()).toString(), ".jpg", storageDir);
        }
        return null;
    }

    /**
     * Deletes children depth-first before the directory itself, since a directory must be empty
     * before it can be deleted. It stops at the first child that fails and returns false, so the
     * tree may be left partly removed. A plain file is simply deleted.
     */
    public static boolean deleteRecursively(File pathToDel) {
        if (pathToDel.isDirectory()) {
            for (String file : pathToDel.list()) {
                if (!deleteRecursively(new File(pathToDel, file))) {
                    return false;
                }
            }
        }
        return pathToDel.delete();
    }

    /**
     * Reads in 1 KB chunks until end of stream and returns everything read. The stream is left
     * open, so closing it stays with the caller. An empty stream gives an empty array.
     */
    public static byte[] readStreamBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;

        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        return baos.toByteArray();
    }

    /**
     * Returns an empty list when external storage is not mounted. When the SECONDARY_STORAGE
     * variable is set, only its colon-separated entries are used and the app's external files dirs
     * are not consulted; otherwise the non-null app dirs are taken. Either way, isNewStorageDir
     * admits only existing directories not already listed, so "/a:/b:/a" yields at most /a and /b.
     */
    public static ArrayList getSecondaryStoragePaths(Context paramContext) {
        ArrayList paths = new ArrayList();
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return paths;
        }
        String primaryStoragePath = System.getenv("SECONDARY_STORAGE");
        if (!StringUtils.isEmpty(primaryStoragePath)) {
            StringTokenizer tokenizer = new StringTokenizer(primaryStoragePath, ":");
            while (tokenizer.hasMoreTokens()) {
                primaryStoragePath = tokenizer.nextToken();
                if (isNewStorageDir(primaryStoragePath, paths)) {
                    paths.add(primaryStoragePath);
                }
            }
            return paths;
        }
        for (File file : ContextCompat.getExternalFilesDirs(paramContext, null)) {
            if (file == null) {
                continue;
            }
            String path = file.getAbsolutePath();
            if (isNewStorageDir(path, paths)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Returns true when the path contains the primary external storage path anywhere as a
     * substring, or when it equals the first entry of getSecondaryStoragePaths. The null check
     * only decides whether the substring test is tried first; both branches fall back to the index
     * test.
     */
    public static boolean isExternalStoragePath(Context paramContext, String paramString) {
        File localFile = Environment.getExternalStorageDirectory();
        if (localFile != null) {
            if (paramString.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                return true;
            }
            if (indexOfStoragePath(paramContext, paramString) == 0) {
                return true;
            }
        } else if (indexOfStoragePath(paramContext, paramString) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position of an exact string match in a freshly built storage list, or -1 for an
     * empty argument or no match. Because the list is rebuilt on every call, the index reflects
     * the storage state at that moment.
     */
    public static int indexOfStoragePath(Context paramContext, String paramString) {
        if (!StringUtils.isEmpty(paramString)) {
            int index = 0;
            Iterator iterator = getSecondaryStoragePaths(paramContext).iterator();
            while (iterator.hasNext()) {
                if (paramString.equals((String) iterator.next())) {
                    return index;
                }
                index += 1;
            }
        }
        return -1;
    }

    /**
     * Admits a candidate only when it is non-empty, not already in the list, and names an existing
     * directory. The trailing conditional turns a missing or non-directory path into false.
     */
    public static boolean isNewStorageDir(String paramString, ArrayList paramArrayList) {
        return (!StringUtils.isEmpty(paramString)) && (!paramArrayList.contains(paramString)) && ((!new File(paramString).exists()) || (!new File(paramString).isDirectory()) ? false : true);
    }

    /**
     * Shows a toast instead of throwing when no activity handles the downloads view action.
     */
    public static void openDownloadsList(Context paramContext) {
        Intent localIntent = new Intent("android.intent.action.VIEW_DOWNLOADS");
        localIntent.setFlags(268435456);
        try {
            paramContext.startActivity(localIntent);
            return;
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            ToastHelper.showToast(paramContext, paramContext.getString(R.string.DownloadFileDialogDownloadsListNotAvailable), 1);
        }
    }

    /**
     * Does nothing when the image directory is missing. With all set, the visible items list is
     * emptied, marked dirty and saved before the whole directory is deleted, so history no longer
     * points at the removed files. Otherwise only orphaned images are pruned.
     */
    public static void clearVisHistoryImages(Context context, boolean all) {
        File dirWithImages = new File(context.getFilesDir() + File.separator + "VisHistoryImg");
        if (dirWithImages.exists()) {
            ArrayList<VisualHistoryItem> items = VisualHistory.getInstance(context).getVisibleItems();
            if (all) {
                items.clear();
                VisualHistory.getInstance(context).dirty = true;
                VisualHistory.getInstance(context).save();
                deleteRecursively(dirWithImages);
                return;
            }

            String dirName;
            // The prune time is stored with commit, which writes synchronously before the scan
            // starts.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("pref_last_time_clear_vis_hist", System.currentTimeMillis())
                    .commit();

            dirName = dirWithImages.getPath() + File.separator;

            // Delete image files no longer referenced by any history item
            for (String fileName : dirWithImages.list()) {
                String filePath = dirName + fileName;
                boolean isExisted = false;
                // A file is kept when any item's imageUrl ends with its name. For example, file
                // 12.jpg is kept by a URL ending in /12.jpg, and also by one ending in 112.jpg,
                // because the test is a plain suffix match. Null items and null URLs are skipped.
                for (VisualHistoryItem item : items) {
                    if (item != null
                            && item.imageUrl != null
                            && item.imageUrl.endsWith(fileName)) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            // A failed delete is only reported to analytics; the loop goes on with
                            // the next file.
                            AppMetrica.reportEvent("Ошибка удаления виз. истории");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null below API 29, where the Downloads collection is not available. The row is
     * inserted with IS_PENDING set to 1 so other apps do not see a half-written file. It is filled
     * from either the stream or the byte array, as isInputStream selects, then flipped to 0 to
     * publish it. The returned File is built from the content Uri's path, not from a filesystem
     * location.
     */
    public static File saveToMediaStore(Context context, String dispFileName, String mimeType, boolean isInputStream, InputStream in, byte[] bytes) {
        OutputStream outputStream = null;
        Uri pendingUri = null;
        try {
            if (Build.VERSION.SDK_INT < 29) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, dispFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.IS_PENDING, Integer.valueOf(1));
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            pendingUri = uri;
            outputStream = resolver.openOutputStream(uri);
            if (isInputStream) {
                IoUtils.copy(in, outputStream);
            } else {
                outputStream.write(bytes);
            }
            File result = null;
            if (uri != null) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, Integer.valueOf(0));
                resolver.update(uri, values, null, null);
                result = new File(uri.getPath());
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        } catch (Exception e2) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            // The pending row of a failed write is removed, so no hidden entry is left behind.
            if (pendingUri != null) {
                try {
                    context.getContentResolver().delete(pendingUri, null, null);
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Posts a notification with an empty intent under a fixed channel. On API 26 and later the
     * channel is created, with lights, vibration and badge off, the first time it is missing. The
     * request code and the notification id are drawn separately from 0 to 999, so a later call
     * that draws an id already shown replaces that notification.
     */
    public static void showDownloadNotification(Context context, String title) {
        Intent notificationIntent = new Intent();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "download_id";// The id of the channel.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, "download", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        String contentText = context.getString(R.string.DownloadDesc);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_download_grey);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));
        builder.setContentText(contentText);
        builder.setColor(ContextCompat.getColor(context, R.color.blue_title));
        builder.setContentTitle(title);
        builder.setPriority(1);
        builder.setTicker(contentText);

        int reqCode = new Random().nextInt(1000);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                reqCode, notificationIntent, IntentHelper.getShortcutPendingIntentFlags());

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        int randomInt = new Random().nextInt(1000);
        if (notificationManager != null) {
            int notificationId = randomInt;
            notificationManager.notify(notificationId,
                    builder.build());
            // The handler uses the main looper, so the delayed ActionRunnable holding the id and
            // manager runs on the main thread even when this is called from a background thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ActionRunnable(notificationId, 3,
                    notificationManager), 60000L);
        }
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Parses a data URI whose scheme-specific part splits on ';' and ',' into type/subtype,
     * encoding and data. For "data:image/png;base64,AAAA" the parts are image/png, base64 and
     * AAAA, which gives the file name meta + ".png". Fewer than three parts, or a first part with
     * no slash, throws inside the try and ends in null. The encoding part is not checked; the data
     * is always Base64-decoded.
     */
    public static File saveBase64DataUri(Context context, String mailTo, File file, String meta) throws IOException {
        Base64DataUri dataUri;
        String isoPart = Uri.parse(mailTo).getEncodedSchemeSpecificPart();
        ArrayList<String> parts = new ArrayList<String>();
        try {
            // Expected form: type/subtype;encoding,data
            StringTokenizer tok = new StringTokenizer(isoPart, ";,", false);
            while (tok.hasMoreTokens()) {
                parts.add(tok.nextToken());
            }
            String typePart = parts.get(0);
            int slashPos = typePart.indexOf("/");
            dataUri = new Base64DataUri();
            dataUri.type = typePart.substring(0, slashPos);
            dataUri.subtype = typePart.substring(slashPos + 1);
            dataUri.encoding = parts.get(1);
            dataUri.data = parts.get(2);
        } catch (Exception e) {
            dataUri = null;
        }
        if (dataUri != null) {
            byte[] decodedBytes = Base64.decode(((String) dataUri.data).trim(), 0);
            String fileName = new StringBuilder().append(meta).append(".").append((String) dataUri.subtype).toString();
            // On Android 10 and later the bytes go to the Downloads collection with a generic
            // image MIME type, and the file argument is ignored.
            if (isAndroidQOrLater()) {
                return saveToMediaStore(context, fileName, "image/*", false, null, decodedBytes);
            }
            File resultFile = new File(file, fileName);
            // The name comes from the input, so the target is written only if its canonical path
            // stays under the directory. Otherwise null is returned and nothing is written.
            if (!isWithinDirectory(file, resultFile)) {
                return null;
            }
            FileOutputStream fop = new FileOutputStream(resultFile);
            try {
                fop.write(decodedBytes);
            } finally {
                fop.close();
            }
            return resultFile;
        }
        return null;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before walking up
     * from the target's parent. Reaching the root without meeting the base gives false. A null
     * directory is treated as the empty path, which resolves to the current working directory.
     */
    private static boolean isWithinDirectory(File directory, File target) throws IOException {
        File base = (directory != null ? directory : new File("")).getCanonicalFile();
        File current = target.getCanonicalFile().getParentFile();
        while (current != null) {
            if (current.equals(base)) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
    }

    /**
     * Rotates about the origin with filtering on. createBitmap sizes the result to the rotated
     * bounds, so a 90 or 270 degree turn swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Requires API 26 or later because it builds a NotificationChannel. Creating a channel that
     * already exists keeps its current importance, so reading it back shows whether that
     * importance has been set to zero, in which case null is returned. Otherwise the given
     * notification is rebuilt with the channel id.
     */
    public static Notification recoverNotificationWithChannel(TrustedWebActivityService service, NotificationManager mg, Notification note, String channelId, String channelName) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mg.createNotificationChannel(channel);
        if (mg.getNotificationChannel(channelId).getImportance() == 0) {
            return null;
        }
        return Notification.Builder.recoverBuilder(service, note).setChannelId(channelId).build();
    }

    /**
     * Decodes twice: a bounds-only pass reads the size, then a real pass runs at the chosen sample
     * size. For a 4000x3000 image the halves are 2000 and 1500. Both divided by 1 reach 1000, so
     * the sample size doubles to 2; then 1500/2 = 750 stops the loop, giving about 2000x1500.
     * Images up to 1000 on both sides keep a sample size of 1.
     */
    public static Bitmap decodeRotatedBitmap(Context context, Uri imgFile, byte[] data) {
        ExifInterface ei;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Downsample by powers of two while both halves stay at least 1000px
        if (height > 1000 || width > 1000) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (true) {
                if (halfHeight / inSampleSize < 1000 || halfWidth / inSampleSize < 1000) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Bitmap rotate = null;
        InputStream exifStream = null;
        // Any failure while reading EXIF is swallowed, and the downsampled bitmap is then returned
        // without rotation.
        try {
            // From API 24 the EXIF data is read through the content resolver; earlier versions
            // treat the Uri's string as a file path.
            if (Build.VERSION.SDK_INT >= 24) {
                exifStream = context.getContentResolver().openInputStream(imgFile);
                ei = new ExifInterface(exifStream);
            } else {
                ei = new ExifInterface(imgFile.toString());
            }
            // A missing tag reads as 0 and leaves the image unrotated. Only the values 3, 6 and 8
            // rotate, by 180, 90 and 270 degrees; any other value leaves the bitmap as decoded.
            int orientation = ei.getAttributeInt("Orientation", 0);
            if (orientation == 3) {
                rotate = rotateBitmap(bitmap, 180.0f);
            } else if (orientation == 6) {
                rotate = rotateBitmap(bitmap, 90.0f);
            } else if (orientation == 8) {
                rotate = rotateBitmap(bitmap, 270.0f);
            }
        } catch (Exception e) {
        } finally {
            if (exifStream != null) {
                try {
                    exifStream.close();
                } catch (IOException e) {
                }
            }
        }
        return rotate != null ? rotate : bitmap;
    }
}
