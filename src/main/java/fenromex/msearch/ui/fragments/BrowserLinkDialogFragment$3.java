/*
 * Animation listener for the background-tab slide in openInBrowserTab. When the slide ends, it
 * hides the browser fragment's page screenshot, which was made visible over the page for the
 * animation.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

final class BrowserLinkDialogFragment$3 implements Animation.AnimationListener{
	private final ActivitySearchEngine context;
	BrowserLinkDialogFragment$3(ActivitySearchEngine context){
		this.context=context;
	}
	@Override
	public final void onAnimationStart(Animation animation) { }

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Each reference in the chain is checked, so a missing fragment or image view just skips
		// the hide.
		if (context != null && context.browserFragment != null
				&& context.browserFragment.pageScreenshot != null) {
			context.browserFragment.pageScreenshot
					.setVisibility(View.GONE);
		}
	}
}
