/*
 * Stand-in for CropTransformation of glide-transformations 2.x (jp.wasabeef:glide-transformations,
 * the line written for Glide 3), which no registry that this build reaches serves for Glide 3.
 * Scales the bitmap so that it covers width x height (a 0 takes the source's own size) and crops
 * the rest away, keeping the part the crop type names; TOP keeps the top of the page, as the
 * tab screenshots of the visual history use it.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CropTransformation extends BitmapTransformation {

    public enum CropType {
        TOP
    }

    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        super(context);
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int cropWidth = width == 0 ? source.getWidth() : width;
        int cropHeight = height == 0 ? source.getHeight() : height;
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(cropWidth, cropHeight, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(cropWidth, cropHeight, config);
        }
        // The larger scale makes the source cover the whole crop; the surplus falls outside it.
        float scale = Math.max((float) cropWidth / source.getWidth(), (float) cropHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (cropWidth - scaledWidth) / 2;
        // TOP: the top edges meet, so only the bottom of the source is cut off.
        float top = 0;
        new Canvas(bitmap).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return bitmap;
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
