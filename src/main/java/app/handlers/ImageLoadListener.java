package app.handlers;

import android.graphics.Bitmap;

import fenromex.msearch.ui.activity.NewMainActivity;
import d3.ImageLoadCallback;
import f3.ImageTarget;

/**
 * Load callback for the home background image. It carries the flags passed back into the activity.
 */
public final class ImageLoadListener implements ImageLoadCallback {

    public final boolean reloadFlag;
    public final boolean scrollToCurrent;
    public final boolean updateFlag;
    public final NewMainActivity activity;


    public ImageLoadListener(NewMainActivity activity, boolean reloadFlag, boolean updateFlag, boolean scrollToCurrent) {
        this.activity = activity;
        this.reloadFlag = reloadFlag;
        this.updateFlag = updateFlag;
        this.scrollToCurrent = scrollToCurrent;
    }

    @Override
    public final boolean onLoadFailed(Exception e, Object o, ImageTarget target, boolean b) {
        // On failure the default background is applied with the same flags the success path would
        // use.
        activity.applyDefaultBackground(reloadFlag, updateFlag);
        return false;
    }

    @Override
    public final void onResourceReady(Object o, Object o2, ImageTarget imageTarget, boolean b, boolean b2) {
        // The resource must be a Bitmap. Panel colour is derived from it before the page is
        // restored.
        Bitmap bitmap = (Bitmap) o;
        NewMainActivity.updatePanelColorFromImage(activity.appContext, bitmap);
        activity.restoreCurrentPage(updateFlag);
        // Scrolls to the home page only when asked to and only once the pager exists.
        if (scrollToCurrent && activity.mainPager != null) {
            activity.mainPager.A(activity.getHomePageIndex(), true);
        }
    }
}
