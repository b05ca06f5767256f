package fenromex.msearch.ui.fragments;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;

import com.makeramen.roundedimageview.RoundedImageView;

import androidx.core.content.ContextCompat;
import app.handlers.VisualHistoryAdapter;
import fenromex.msearch.R;
import request.ImageLoadCallback;
import target.ImageTarget;

/**
 * Once a screenshot loads, this sets the border tint of the rounded view. The tint is light gray
 * when lightTint is set, and the loading color otherwise.
 */
public final class TintedImageLoadListener implements ImageLoadCallback
{

    public TintedImageLoadListener(VisualHistoryAdapter captureImageRequest, RoundedImageHolder holder,
                                   boolean lightTint)
    {
        this.host = captureImageRequest;
        this.holder = holder;
        this.lightTint = lightTint;
    }

    /**
     * Load failures are ignored, and false is always returned.
     */
    @Override
    public final boolean onLoadFailed(Exception e, Object onResult,
                                      ImageTarget thumbnailView,
                                      boolean callback)
    {
        Uri uri = (Uri) onResult;
        return false;
    }

    @Override
    public final void onResourceReady(
            Object resource, Object graphicAdapter, ImageTarget screen,
            boolean completedDrawnFrames, boolean actualFrameRate)
    {
        // captureImageRequest.c must be non-null before the first load, because equals is called
        // on it.
        RoundedImageView captureImageRequest = holder.screenshot;
        Bitmap bitmap = (Bitmap) resource;
        Uri uri = (Uri) graphicAdapter;
        int color = lightTint
                ? ContextCompat.getColor(host.context, R.color.light_gray)
                : ContextCompat.getColor(host.context, R.color.zen_loading);
        ColorStateList tint = ColorStateList.valueOf(color);
        // Apply the new border color only when it differs from the current one
        if (!captureImageRequest.c.equals(tint)) {
            ColorStateList tint2 = tint != null ? tint : ColorStateList.valueOf(-16777216);
            captureImageRequest.c = tint2;
            captureImageRequest.d();
            captureImageRequest.c(false);
            if (captureImageRequest.d > 0.0F) {
                captureImageRequest.invalidate();
            }
        }
    }

    public final VisualHistoryAdapter host;
    public final RoundedImageHolder holder;
    public final boolean lightTint;
}
