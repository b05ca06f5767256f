/*
 * Starts a background task with itself, the path and the context as soon as it is built. It also
 * offers a static two-pass decoder that first reads an image file's size, then decodes it
 * downsampled so each side stays at least 100 pixels.
 */
package app.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.dispatch.BackgroundTask;

import app.network.ThreadRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class BitmapLoader extends ThreadRunner {

	public BitmapCallback callback;
	public File file;

	public BitmapLoader(Context context, String path) {

		startThread(new BackgroundTask(this, path, context, 10));

	}

	public static Bitmap decodeSampled(File file) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the dimensions, so no pixel memory is used; the stream is used up, which
			// is why it is reopened for the second pass.
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			// Halve the size until either side would drop below 100 pixels
			int scale = 1;
			int queryWidth = options.outWidth;
			int queryHeight = options.outHeight;
			// Example: 1000x800 goes to 500x400, 250x200 and 125x100, giving scale 8. One more
			// halving would give 62, so the loop stops. If the size could not be read, the width
			// is -1 and the scale stays 1.
			while (true) {
				if (queryWidth / 2 >= 100
						&& queryHeight / 2 >= 100) {
					queryWidth /= 2;
					queryHeight /= 2;
					scale *= 2;
				} else {
					break;
				}
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, options2);
			fis.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
