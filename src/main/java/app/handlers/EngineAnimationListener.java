/*
 * Runs one follow-up step on the search screen when an animation ends, picked by the kind given at
 * construction: showing the top menu, switching to full screen, hiding the smart net button,
 * hiding the smart search controls, or hiding the current tab's page view.
 */
package app.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class EngineAnimationListener implements Animation.AnimationListener {
	public final ActivitySearchEngine engine;
	public final int kind;

	public EngineAnimationListener(ActivitySearchEngine engine, int kind) {
		this.kind = kind;
		this.engine = engine;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		switch (kind) {
			case 2:
				engine.topBrowserMenu.setVisibility(View.VISIBLE);
				// The height goes back to wrap content so the menu takes its content's height
				// again once visible.
				engine.topBrowserMenu.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				engine.emptyView.setVisibility(View.VISIBLE);
				break;
			case 1:
				engine.browserPanel.setVisibility(View.INVISIBLE);
				engine.topBrowserMenu.setVisibility(View.GONE);
				engine.showFullScreenButtons();
				break;
			case 0:
				engine.hideSmartNetButton(false);
				break;
			case 3:
				engine.smartSearchButton.setVisibility(View.GONE);
				engine.smartLinksList.setVisibility(View.GONE);
				break;
			default:
				// Only this branch checks for nulls; every other kind expects engine and its views
				// to exist.
				if (engine != null && engine.currentTab != null && engine.currentTab.pageScreenView != null) {
					engine.currentTab.pageScreenView.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
