/*
 * Lets the user reorder engines and hide them in a draggable list, where a placeholder engine
 * separates visible engines from hidden ones. The list is a sorted copy of SearchEngineManager's
 * engines. Save checks that at least one engine stays visible and strips the placeholder. It
 * writes to the manager only if the list differs from the opening hash, then posts
 * SearchEnginesChangedEvent so the search screens reload. Cancel closes without saving.
 */
package fenromex.msearch.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import events.ListRefreshEvent;
import events.SearchEnginesChangedEvent;

import java.util.ArrayList;
import java.util.Collections;

import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.view.dynamicListView.DynamicListView;
import fenromex.msearch.util.helpers.SearchEngineManager;

import app.handlers.DialogActionClickListener;
import app.handlers.RestoreDefaultsClickListener;

import app.suggest.SearchEngineListAdapter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeSearchEngineActivity extends ActivityWithNightMode implements
		android.view.View.OnClickListener {
	public ArrayList<SearchEngine> engines;
	public SearchEngineListAdapter adapter;
	public Context appContext;
	public SearchEngineManager engineManager;
	public DynamicListView listView;
	public Button restoreButton;
	public View titleLayout;

	// placeholder that separates visible engines from hidden ones
	public SearchEngine emptyEngine;

	/**
	 * List.hashCode depends on order and on each engine's hashCode, so a reorder or a change that
	 * alters an engine's hash counts as a change.
	 */
	public int originalHash = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_search_engine_activity);
		appContext = getApplicationContext();
		titleLayout = findViewById(R.id.layoutTitle);
		engineManager = SearchEngineManager.getInstance(appContext);
		engines = new ArrayList<SearchEngine>();
		engines.addAll(engineManager.getEngines());
		Collections.sort(engines);
		originalHash = engines.hashCode();
		emptyEngine = new SearchEngine();
		emptyEngine.setSearchUrl("empty_search_url");
		emptyEngine.setHidden(true);
		// The placeholder goes before the first hidden engine: [A, B, C(hidden)] becomes [A, B,
		// empty, C]. If no engine is hidden, no placeholder is added.
		int i = -1;
		for (int j = 0; j < engines.size(); j++) {
			if (engines.get(j).isHidden()) {
				i = j;
				break;
			}
		}
		if (i != -1) {
			engines.add(i, emptyEngine);
		}

		adapter = new SearchEngineListAdapter(ChangeSearchEngineActivity.this,
				engines, emptyEngine);
		listView = (DynamicListView) findViewById(R.id.lvSpeedLink);
		listView.editMode = true;
		listView.bindAdapter(adapter);
		restoreButton = (Button) getLayoutInflater().inflate(
				R.layout.restore_button, null);
		restoreButton.setOnClickListener(new RestoreDefaultsClickListener(
				ChangeSearchEngineActivity.this, 12));
		listView.addFooterView(restoreButton);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		titleLayout.setBackgroundColor(theme.getBackgroundColor());
		updateStatusBarColor(0, false);
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCancel) {
			finish();
		} else if (id == R.id.btnSave) {
			// The placeholder is marked hidden, so it never counts as visible. With no visible
			// engine a dialog is shown and the screen stays open.
			boolean hasAtLeastOneVisibleEngine = false;
			for (SearchEngine eng : engines) {
				if (!eng.isHidden()) {
					hasAtLeastOneVisibleEngine = true;
					break;
				}
			}
			if (!hasAtLeastOneVisibleEngine) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.ChangeEnginesFormDialogEmptyEngines)
						.setCancelable(true);
				builder.setPositiveButton(R.string.Ok,
						new DialogActionClickListener(this,
								2));

				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			ArrayList<SearchEngine> filtered = new ArrayList<SearchEngine>();
			for (SearchEngine eng : engines) {
				if (eng != emptyEngine) {
					filtered.add(eng);
				}
			}
			// The manager's list is replaced and written to its file. The preference flag is set
			// once with a synchronous commit.
			if (originalHash != filtered.hashCode() && filtered.size() > 0) {
				engineManager.engines = filtered;
				engineManager.saveEnginesFile();
				EventBus.getDefault().post(
						new SearchEnginesChangedEvent());
				SharedPreferences m_defaultSharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				if (!m_defaultSharedPreferences.getBoolean(
						"pref_search_engines_was_changed", false)) {
					m_defaultSharedPreferences
							.edit()
							.putBoolean("pref_search_engines_was_changed",
									true).commit();
				}
			}

			finish();
		}

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ListRefreshEvent event) {
		titleLayout.setBackgroundColor(theme.getBackgroundColor());
		updateStatusBarColor(0, false);
	}

}
