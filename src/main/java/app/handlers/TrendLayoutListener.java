package app.handlers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Watches the browser's layout while the trend panel is open: once the keyboard that came with the
 * panel is closed (it covers no more than 15 % of the window), the panel closes as a tap beside it
 * would close it.
 */
public final class TrendLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ActivitySearchEngine engine;
    public boolean keyboardSeen = false;

    public TrendLayoutListener(ActivitySearchEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onGlobalLayout() {
        Rect visible = new Rect();
        engine.mainLayout.getWindowVisibleDisplayFrame(visible);
        int height = engine.mainLayout.getRootView().getHeight();
        if (height - visible.height() > height * 0.15f) {
            keyboardSeen = true;
        } else if (keyboardSeen && engine.trendMainLayout.getVisibility() == View.VISIBLE) {
            keyboardSeen = false;
            engine.searchClosed = true;
            engine.suggestActive = false;
            engine.hideKeyboard();
            engine.trendMainLayout.setVisibility(View.GONE);
            engine.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            engine.copyLayout.setVisibility(View.GONE);
        }
    }
}
