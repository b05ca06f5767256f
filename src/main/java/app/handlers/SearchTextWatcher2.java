/*
 * Watches text in the search engine activity in two modes. Mode 0 drives the main search input: it
 * clears a fully selected text when favPushReady is set, toggles the copy, clear and favicon
 * views, shows trends when the field empties, and requests suggestions. Any other mode runs an
 * in-page find on the current tab's WebView for the trimmed text and shows or hides the match
 * count.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.StringUtils;

public final class SearchTextWatcher2 implements TextWatcher {
	public final ActivitySearchEngine engine;
	public final int mode;

	public SearchTextWatcher2(ActivitySearchEngine engine, int mode) {
		this.mode=mode;
		this.engine=engine;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		switch (mode) {
			case 0:
				// Runs only when the selection covers the whole non-empty text, from 0 to its
				// length.
				if (engine.searchInput.getSelectionEnd() != 0 && engine.searchInput.getSelectionEnd() == engine.searchInput.length() && engine.searchInput.getSelectionStart() == 0) {
					// The watcher detaches itself around setText so the clearing does not re-enter
					// this listener's callbacks.
					engine.searchInput.removeTextChangedListener(this);
					if (engine.favPushReady) {
						engine.favPushReady = false;
						engine.searchInput.setText("");
					}
					engine.searchInput.addTextChangedListener(this);
				}
		}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public final void afterTextChanged(Editable s) {
		switch (mode) {
			case 0:
				// Every edit re-arms favPushReady, so the next whole-text replacement clears the
				// field again.
				engine.favPushReady = true;
				if (s.length() > 0) {
					if (engine.copyButton.getVisibility() != View.VISIBLE) {
						engine.copyButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (engine.copyButton.getVisibility() != View.INVISIBLE) {
						engine.copyButton.setVisibility(View.INVISIBLE);
					}
					if (engine.backgroundView.getVisibility() == View.VISIBLE) {
						engine.showTrends();
					}
				}
				if (s.length() == 0) {
					engine.clearSearchButton.setVisibility(View.GONE);
					engine.favIconView.setVisibility(View.GONE);
				} else {
					// The clear button is shown only while the bookmark button is gone.
					if (engine.bookmarkButton.getVisibility() == View.GONE) {
						engine.clearSearchButton.setVisibility(View.VISIBLE);
					}
				}

				// Suggestions are fetched only for non-empty text while suggestActive is set. The
				// URL is built from the current engine and the input's text rather than from s.
				if (s.length() > 0 && engine.suggestActive) {
					engine.resetSuggest();
					engine.loadSuggestions(StringUtils.buildSearchUrl(engine.searchEngine, engine.searchInput.getText().toString()), engine.searchInput.getText().toString());
				}
				break;
			default:
				String text = s.toString().trim();
				engine.currentTab.webView.findAllAsync(text);
				// A new FindResultListener is installed on every change, replacing the previous
				// one.
				engine.currentTab.webView.setFindListener(new FindResultListener(engine));

				if(!text.isEmpty()){
					engine.searchCountView.setVisibility(View.VISIBLE);
				}else{
					engine.searchCountView.setVisibility(View.GONE);
				}

				engine.keyboardShown=true;

				break;
		}
	}
}
