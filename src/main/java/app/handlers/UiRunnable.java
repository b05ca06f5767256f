/*
 * Applies a result on the UI side, chosen by kind. Kind 0 animates and shows the smart net button.
 * The other kinds put the inherited result, read as a String, into a history row's URL, a
 * suggestion line or a history title.
 */
package app.handlers;

import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.VisualHistoryViewHolder;
import fenromex.msearch.util.helpers.StringUtils;
import app.suggest.HistoryAdapter;
import app.suggest.HistoryItemHolder;
import app.tasks.ResultRunnable;

public final class UiRunnable extends ResultRunnable {

	public final Object target;
	public final Object payload;
	public final int kind;

	public UiRunnable(int kind, Object target, Object payload) {
		super(1);
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				final ActivitySearchEngine engine = (ActivitySearchEngine) target;
				engine.smartNetButton.startAnimation((Animation) payload);
				engine.showSmartNetButton();
				break;
			}
			case 1:
				((VisualHistoryViewHolder)payload).siteUrl.setText((String)result);
				break;
			case 2: {
				final TextView view = (TextView) payload;
				final HistoryAdapter adapter = (HistoryAdapter) target;
				view.setText((String) result);
				// Color choice: the URL color when the result is a URL, otherwise white for
				// adapter modes 1 and 2 and black for any other mode.
				if(StringUtils.isUrl((String)result)) {
					view.setTextColor(adapter.activity.getResources().getColor(R.color.urlSuggest));
				} else if(adapter.mode == 1 || adapter.mode == 2) {
					view.setTextColor(ContextCompat.getColor(adapter.activity, android.R.color.white));
				} else {
					view.setTextColor(ContextCompat.getColor(adapter.activity, android.R.color.black));
				}
				break;
			}
			default:
				((HistoryItemHolder)payload).title.setText((String)result);
				break;
		}
	}
}
