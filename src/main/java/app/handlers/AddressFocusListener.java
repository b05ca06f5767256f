package app.handlers;

import android.view.View;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * The browser's address bar: focusing it opens the search overlay (the background, the trend panel
 * and the add-ons button when extensions fit the page) and swaps the star for the clear button;
 * leaving it puts the panel back.
 */
public final class AddressFocusListener implements View.OnFocusChangeListener {
    public final ActivitySearchEngine engine;

    public AddressFocusListener(ActivitySearchEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            engine.suggestActive = true;
            engine.searchClosed = false;
            engine.backgroundView.setVisibility(View.VISIBLE);
            engine.bookmarkButton.setVisibility(View.GONE);
            if (engine.searchInput.getText().length() > 0) {
                engine.clearSearchButton.setVisibility(View.VISIBLE);
            }
            engine.extensionAdapter.reloadExtensions();
            engine.addonsButton.setVisibility(engine.extensionAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            engine.showTrends();
            ActivityAnalitics.reportSearchFocus("browser");
        } else {
            engine.backgroundView.setVisibility(View.GONE);
            engine.clearSearchButton.setVisibility(View.GONE);
            engine.addonsButton.setVisibility(View.GONE);
            engine.bookmarkButton.setVisibility(View.VISIBLE);
            engine.favIconView.setVisibility(View.VISIBLE);
        }
    }
}
