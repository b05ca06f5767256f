package fenromex.msearch.util.helpers;

import android.graphics.Bitmap;

import fenromex.msearch.ui.activity.NewMainActivity;

public final class WallpaperTarget extends f3.e_2
{

	public final StyleManager owner;

	public WallpaperTarget(StyleManager styleManager)
	{
		// These dimensions are passed to the f3.e_2 constructor.
		super(720, 1280);
		owner = styleManager;
	}

	@Override
	public void a(Object obj, e3.c_2 transition)
	{
		// The bitmap passed to a goes to the main activity along with the owner's context.
		Bitmap bitmap = (Bitmap) obj;
		NewMainActivity.updatePanelColorFromImage(owner.context, bitmap);
	}
}
