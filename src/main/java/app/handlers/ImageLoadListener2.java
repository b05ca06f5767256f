/*
 * Glide request listener that runs in two modes, with untyped fields whose meaning depends on the
 * constructor used. Mode 0 reacts only to a successful load: it cancels the fullscreen callback
 * and makes the icon clickable. Mode 1 reacts only to a failed load, loading the suggestion's
 * favicon into the view holder's icon instead.
 */
package app.handlers;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.ui.activity.ActivityWithSuggest;

import app.favicon.FaviconLoader;
import app.network.FullscreenCallback;
import app.suggest.SuggestAdapter;
import app.suggest.SuggestViewHolder;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadListener2 implements RequestListener {
	/**
	 * Interpreted per mode: mode 0 stores a FullscreenCallback here, an activity in item and an
	 * ImageView in context, while mode 1 stores a SuggestViewHolder, SuggestItem and
	 * SuggestAdapter.
	 */
	public final Object source;
	public final Object item;
	public final Object context;
	public final int mode;

	public ImageLoadListener2(FullscreenCallback suggestView, ActivityWithSuggest activityWithSuggest, ImageView historyIcon) {
		mode=0;
		source=suggestView;
		item=activityWithSuggest;
		context=historyIcon;
	}
	
	public ImageLoadListener2(SuggestAdapter context, SuggestViewHolder source, SuggestItem item) {
		mode=1;
		this.context=context;
		this.source=source;
		this.item=item;
	}

	@Override
	public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
		// Both paths call loadImage, which does its own switch on mode.
		switch (mode) {
			case 0:
				return loadImage();
		}
		return loadImage();
	}

	@Override
	public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
		switch (mode) {
			case 0:
				return bindClickListener();
		}
		return bindClickListener();
	}

	/**
	 * Returns false in mode 0, so Glide handles the failure itself. In mode 1 it returns true
	 * after starting the favicon fallback, telling Glide the failure is handled.
	 */
	public final boolean loadImage() {
		switch (mode) {
			case 0:
				return false;
		}
		Context context = ((SuggestAdapter)this.context).context;
		ImageView historyIcon = ((SuggestViewHolder) source).historyIcon;
		SuggestItem item=(SuggestItem)this.item;
		String domain = item.icon;
		FaviconLoader.loadFavicon(context, historyIcon, false, domain, new Bookmark(-831, domain, item.title, item.url, "", false));
		return true;
	}

	/**
	 * Always returns false so Glide still delivers the resource to its target. In mode 1 nothing
	 * else happens.
	 */
	public final boolean bindClickListener() {
		switch (mode) {
			case 0:
				FullscreenCallback suggestView = (FullscreenCallback)source;
				FragmentActivity activity = (FragmentActivity)item;
				ImageView historyIcon = (ImageView)context;
				suggestView.onCancel();
				Context context0 = activity.getApplicationContext();
				historyIcon.setOnClickListener(new SuggestClickListener(context0, activity, historyIcon, suggestView, 0));
				break;
		}
		return false;
	}
}
