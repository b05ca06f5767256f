package fenromex.msearch.ui.fragments;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;

import com.makeramen.roundedimageview.RoundedImageView;

import androidx.core.content.ContextCompat;
import app.handlers.VisualHistoryAdapter;
import fenromex.msearch.R;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Once a screenshot loads, this sets the border tint of the rounded view. The tint is light gray
 * when lightTint is set, and the loading color otherwise.
 */
public final class TintedImageLoadListener implements RequestListener<Uri, Bitmap>
{

    public TintedImageLoadListener(VisualHistoryAdapter captureImageRequest, VisualHistoryViewHolder holder,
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
    public final boolean onException(Exception e, Uri onResult,
                                      Target<Bitmap> thumbnailView,
                                      boolean callback)
    {
        Uri uri = onResult;
        return false;
    }

    @Override
    public final boolean onResourceReady(
            Bitmap resource, Uri graphicAdapter, Target<Bitmap> screen,
            boolean completedDrawnFrames, boolean actualFrameRate)
    {
        // The border colors must be non-null before the first load, because equals is called
        // on them.
        RoundedImageView captureImageRequest = holder.screenshot;
        Bitmap bitmap = resource;
        Uri uri = graphicAdapter;
        int color = lightTint
                ? ContextCompat.getColor(host.context, R.color.light_gray)
                : ContextCompat.getColor(host.context, R.color.zen_loading);
        ColorStateList tint = ColorStateList.valueOf(color);
        // Apply the new border color only when it differs from the current one
        if (!captureImageRequest.getBorderColors().equals(tint)) {
            captureImageRequest.setBorderColor(tint);
        }
        // false lets Glide put the bitmap into the view as usual.
        return false;
    }

    public final VisualHistoryAdapter host;
    public final VisualHistoryViewHolder holder;
    public final boolean lightTint;
}
