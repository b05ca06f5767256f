package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.view.View;

import b1.f_2;
import b1.g_2;
import b1.h_2;
import b1.i_2;
import events.VisualHistoryItemUpdatedEvent;
import app.imagedownload.ContextTask;
import app.network.SuggestCallback;
import fenromex.msearch.data.item.VisualHistoryItem;
import t.j_2;
import org.greenrobot.eventbus.EventBus;

/**
 * The fields change type by role. For onFaviconLoaded, item is a BookmarkSuggestion and context a
 * View; for b(), a VisualHistoryItem and a Context. A wrong pairing fails with ClassCastException.
 */
public final class VisualHistoryLoadCallback implements f_2, SuggestCallback {
	public final Object item;
	public final Object context;
	public final boolean primaryFavicon;

	public VisualHistoryLoadCallback(Object type, Object data, boolean isMatching) {
		this.item = type;
		this.context = data;
		this.primaryFavicon = isMatching;
	}

	@Override
	public final void onFaviconLoaded(String faviconPath) {
		// Allow the entry (view) to be clicked again.
		BookmarkSuggestion item = (BookmarkSuggestion) this.item;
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
	public final void b(h_2 thumb) {
		VisualHistoryItem item = (VisualHistoryItem) this.item;
		Context context = (Context) this.context;
		if (thumb != null) {
			int screenshotType = BrowserPageFragment.DEFAULT_MODE;
			// Prefers d, then the i_2.e entry, then i_2.h. If none exists, the item's color is
			// left unchanged.
			g_2 bitmapData = thumb.d;
			if (bitmapData == null) {
				j_2 thumbails = thumb.b;
				bitmapData = (g_2) thumbails.getOrDefault(i_2.e, null);
				if (bitmapData == null) {
					bitmapData = (g_2) thumbails.getOrDefault(i_2.h, null);
				}
			}
			if (bitmapData != null) {
				item.color = bitmapData.d;
			}
		}
		// The item is saved and announced even without a thumbnail.
		BrowserPageFragment.addToHistory(context, item);
		EventBus.getDefault().post(new VisualHistoryItemUpdatedEvent(item));
	}
}
