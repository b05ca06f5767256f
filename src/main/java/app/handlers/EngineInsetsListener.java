package app.handlers;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.state.StateListener;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.BannerState;
import fenromex.msearch.util.helpers.AppUtils;

/**
 * Pads the engine layout for bottom insets and reacts to the keyboard opening and closing.
 */
public final class EngineInsetsListener implements StateListener, OnApplyWindowInsetsListener {

    final public ActivitySearchEngine engine;

    public EngineInsetsListener(ActivitySearchEngine extensionListener) {
        super();
        engine = extensionListener;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        int bottom;
        int insetBottomCompat = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int insetBottomCompat2 = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // Uses the keyboard inset unless it is zero and the browser panel is hidden. Then the
        // second type's bottom applies: 0 and 48 with the panel hidden gives 48.
        if (insetBottomCompat <= 0 && engine.browserPanel.getVisibility() != View.VISIBLE)
            bottom = insetBottomCompat2;
        else
            bottom = insetBottomCompat;
        engine.mainLayout.setPadding(0, 0, 0, bottom);
        return windowInsets;
    }

    @Override
    public final void onStateChanged(boolean selected) {
        engine.keyboardShown = selected;
        // keyboardShown is always recorded. UI changes are skipped within 500 ms of the last
        // resume.
        if (AppUtils.hasElapsed(engine.resumeTime, 500L)) {
            if (selected) {
                engine.hideSmartButton(false);
                if (engine.isFullScreen) {
                    engine.fullScreenOffButton.setVisibility(View.GONE);
                    engine.backButton.setVisibility(View.GONE);

                }
                if (engine.currentTab != null) {
                    engine.currentTab.hideBottomBanner(BannerState.None);
                }
            } else {
                // On close, the new-tab report runs after 1000 ms and search field action 0 after
                // 200 ms.
                engine.mainLayout.postDelayed(new NewTabPageRunnable(engine, 2), 1000);
                engine.mainLayout.postDelayed(new SearchFieldFocusRunnable(engine, 0), 200);
            }
        }
    }
}
