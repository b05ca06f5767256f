/*
 * Glide request listener for SearchBookmarksFragment's teaser image. A failed load hides the image
 * and a ready one shows it. Both paths then call scheduleTizerHide with the same stored animation.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadListener implements RequestListener {
    public final Animation animation;
    public final SearchBookmarksFragment fragment;

    public ImageLoadListener(SearchBookmarksFragment fragment, Animation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public final boolean onException(Exception e, Object obj, Target target, boolean bl) {
        SearchBookmarksFragment fragment = this.fragment;
        fragment.tizerImage.setVisibility(View.GONE);
        fragment.scheduleTizerHide(animation);
        // Returning false leaves Glide's default handling in place, so the target still receives
        // the error or the resource.
        return false;
    }

    @Override
    public final boolean onResourceReady(Object obj, Object obj_2, Target target, boolean bl, boolean bl_2) {
        SearchBookmarksFragment fragment = this.fragment;
        fragment.tizerImage.setVisibility(View.VISIBLE);
        fragment.scheduleTizerHide(animation);
        return false;
    }
}
