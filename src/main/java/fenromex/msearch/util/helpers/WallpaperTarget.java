package fenromex.msearch.util.helpers;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import fenromex.msearch.ui.activity.NewMainActivity;

public final class WallpaperTarget extends SimpleTarget<Bitmap>
{

	public final StyleManager owner;

	public WallpaperTarget(StyleManager styleManager)
	{
		// These dimensions are passed to the SimpleTarget constructor.
		super(720, 1280);
		owner = styleManager;
	}

	@Override
	public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition)
	{
		// The bitmap goes to the main activity along with the owner's context.
		NewMainActivity.updatePanelColorFromImage(owner.context, bitmap);
	}
}
