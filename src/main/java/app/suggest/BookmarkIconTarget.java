/*
 * Receives the Glide bitmap for an ad tile's remote icon and shows it with rounded corners in the
 * holder's icon view. When the download fails, it hands the same icon URL to FaviconLoader
 * instead.
 */
package app.suggest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import app.favicon.FaviconLoader;

import fenromex.msearch.data.item.Bookmark;

public final class BookmarkIconTarget extends BitmapImageViewTarget {
    public BookmarkIconTarget(BookmarkAdapter bookmarkadapter, ImageView imageview, BookmarkViewHolder bookmarkviewholder, Bookmark bookmark1) {
        super(imageview);
        adapter = bookmarkadapter;
        holder = bookmarkviewholder;
        bookmark = bookmark1;
    }

    @Override
    public final void onLoadFailed(Exception exception, Drawable drawable) {
        // The superclass call shows Glide's error drawable first, and FaviconLoader may then
        // replace it.
        super.onLoadFailed(exception, drawable);
        Context context = adapter.context;
        ImageView imageview = holder.icon;
        Bookmark bookmark1 = bookmark;
        FaviconLoader.loadFavicon(context, imageview, false, bookmark1.getIcon(), bookmark1);
    }

    @Override
    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // Routed through setResource so ready bitmaps get the same rounding.
        setResource(resource);
    }

    @Override
    public final void setResource(Bitmap bitmap) {
        Resources resources = adapter.context.getResources();
        // The factory picks the API 21+ drawable or the older one itself.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // The corner radius is the adapter's margin, which is 8dp in pixels.
        float radius = adapter.margin;
        drawable.setCornerRadius(radius);
        holder.icon.setImageDrawable(drawable);
    }

    public final BookmarkAdapter adapter;
    public final BookmarkViewHolder holder;
    public final Bookmark bookmark;
}
