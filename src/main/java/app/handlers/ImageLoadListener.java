/*
 * Glide request listener for the main screen's background image. On failure it falls back to the
 * default background; on success it recolours the panel from the bitmap, restores the current page
 * and can scroll the pager back to the home page. The three flags are fixed at construction and
 * passed on to the activity.
 */
package app.handlers;

import android.graphics.Bitmap;

import fenromex.msearch.ui.activity.NewMainActivity;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadListener implements RequestListener {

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
    public final boolean onException(Exception e, Object o, Target target, boolean b) {
        activity.applyDefaultBackground(reloadFlag, updateFlag);
        return false;
    }

    @Override
    public final boolean onResourceReady(Object o, Object o2, Target imageTarget, boolean b, boolean b2) {
        // The cast assumes the request was built to load a Bitmap.
        Bitmap bitmap = (Bitmap) o;
        NewMainActivity.updatePanelColorFromImage(activity.appContext, bitmap);
        activity.restoreCurrentPage(updateFlag);
        if (scrollToCurrent && activity.mainPager != null) {
            activity.mainPager.setCurrentItem(activity.getHomePageIndex(), true);
        }
        // false lets the image go on into the background view.
        return false;
    }
}
