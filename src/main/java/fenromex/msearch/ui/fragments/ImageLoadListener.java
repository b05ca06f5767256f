package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * Both outcomes schedule the tizer hide: failure hides the image, success shows it.
 */
public final class ImageLoadListener implements d3.e_2 {
    public final Animation animation;
    public final SearchBookmarksFragment fragment;

    public ImageLoadListener(SearchBookmarksFragment fragment, Animation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public final boolean a(Exception e, Object obj, f3.i_2 target, boolean bl) {
        SearchBookmarksFragment fragment = this.fragment;
        fragment.tizerImage.setVisibility(View.GONE);
        fragment.scheduleTizerHide(animation);
        return false;
    }

    @Override
    public final void b(Object obj, Object obj_2, f3.i_2 target, boolean bl, boolean bl_2) {
        SearchBookmarksFragment fragment = this.fragment;
        fragment.tizerImage.setVisibility(View.VISIBLE);
        fragment.scheduleTizerHide(animation);
    }
}
