package app.suggest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import app.favicon.FaviconLoader;
import app.graphics.RoundedIconDrawable;
import app.targets.BitmapTarget;

import fenromex.msearch.data.item.Bookmark;

/**
 * Target for bitmap icons loaded from a url. It wraps the bitmap in a rounded drawable and puts it
 * into the holder's icon.
 */
public final class BookmarkIconTarget extends BitmapTarget {
    public BookmarkIconTarget(BookmarkAdapter bookmarkadapter, ImageView imageview, BookmarkViewHolder bookmarkviewholder, Bookmark bookmark1) {
        super(imageview, 0);
        adapter = bookmarkadapter;
        holder = bookmarkviewholder;
        bookmark = bookmark1;
    }

    @Override
    public final void onLoadFailed(Exception exception, Drawable drawable) {
        // On failure, falls back to the favicon loader with the same icon value and bookmark.
        super.onLoadFailed(exception, drawable);
        Context context = adapter.context;
        ImageView imageview = holder.icon;
        Bookmark bookmark1 = bookmark;
        FaviconLoader.loadFavicon(context, imageview, false, bookmark1.getIcon(), bookmark1);
    }

    @Override
    public final void onResourceReady(Object resource) {
        setResource((Bitmap) resource);
    }

    @Override
    public final void setResource(Bitmap bitmap) {
        Resources resources = adapter.context.getResources();
        RoundedIconDrawable drawable;
        // The third constructor argument is 0 on API 21 and above, and 1 below.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = new RoundedIconDrawable(resources, bitmap, 0);
        } else {
            drawable = new RoundedIconDrawable(resources, bitmap, 1);
        }
        // The corner radius is the adapter's margin, which is 8dp in pixels. The paint is updated
        // only when the radius changes.
        float radius = adapter.margin;
        if (drawable.cornerRadius != radius) {
            Paint paint = drawable.paint;
            boolean rounded;
            // The shader is used only for a radius above 0.05. Otherwise the paint draws with no
            // shader.
            if (radius > 0.05F)
                rounded = true;
            else
                rounded = false;
            if (rounded) {
                paint.setShader(drawable.shader);
            } else {
                paint.setShader(null);
            }
            drawable.cornerRadius = radius;
            drawable.invalidateSelf();
        }
        holder.icon.setImageDrawable(drawable);
    }

    public final BookmarkAdapter adapter;
    public final BookmarkViewHolder holder;
    public final Bookmark bookmark;
}
