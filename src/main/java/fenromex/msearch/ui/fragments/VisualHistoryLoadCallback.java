package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.view.View;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import events.VisualHistoryItemUpdatedEvent;
import app.imagedownload.ContextTask;
import app.network.SuggestCallback;
import fenromex.msearch.data.item.VisualHistoryItem;
import org.greenrobot.eventbus.EventBus;

/**
 * The fields change type by role. For onResult, item is a ShareAppsAdapter and context a View;
 * for onGenerated, a VisualHistoryItem and a Context. A wrong pairing fails with ClassCastException.
 */
public final class VisualHistoryLoadCallback implements Palette.PaletteAsyncListener, SuggestCallback {
	public final Object item;
	public final Object context;
	public final boolean primaryFavicon;

	public VisualHistoryLoadCallback(Object type, Object data, boolean isMatching) {
		this.item = type;
		this.context = data;
		this.primaryFavicon = isMatching;
	}

	@Override
	public final void onResult(String faviconPath) {
		// Allow the entry (view) to be clicked again.
		ShareAppsAdapter item = (ShareAppsAdapter) this.item;
		View v = (View) this.context;
		v.setClickable(true);
		// An empty path falls back to the bundled default icon name.
		if (faviconPath.equals("")) {
			faviconPath = "default_favicon.png";
		}
		ContextTask drawable = new ContextTask(item.fragment.context, faviconPath);
		if (this.primaryFavicon) {
			drawable.loader = new MenuActionCallback(item, faviconPath, 0);
		} else {
			drawable.loader = new MenuActionCallback(item, faviconPath, 1);
		}
	}

	@Override
	public final void onGenerated(Palette thumb) {
		VisualHistoryItem item = (VisualHistoryItem) this.item;
		Context context = (Context) this.context;
		if (thumb != null) {
			int screenshotType = BrowserPageFragment.DEFAULT_MODE;
			// Prefers the dominant swatch, then the LIGHT_VIBRANT one, then LIGHT_MUTED. If none
			// exists, the item's color is left unchanged.
			Palette.Swatch bitmapData = thumb.getDominantSwatch();
			if (bitmapData == null) {
				bitmapData = thumb.getSwatchForTarget(Target.LIGHT_VIBRANT);
				if (bitmapData == null) {
					bitmapData = thumb.getSwatchForTarget(Target.LIGHT_MUTED);
				}
			}
			if (bitmapData != null) {
				item.color = bitmapData.getRgb();
			}
		}
		// The item is saved and announced even without a thumbnail.
		BrowserPageFragment.addToHistory(context, item);
		EventBus.getDefault().post(new VisualHistoryItemUpdatedEvent(item));
	}
}
