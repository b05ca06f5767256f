/*
 * Single-method callback that receives a loaded Bitmap.
 */
package app.imagedownload;

import android.graphics.Bitmap;

public interface BitmapCallback {

	public void onBitmapLoaded(Bitmap bitmap);

}
