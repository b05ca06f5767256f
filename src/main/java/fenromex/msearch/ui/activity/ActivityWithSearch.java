/*
 * Runs the search header, a pager of search engines, together with a drop-down list of engine
 * icons that lets the user switch engine. loadEngines builds searchEngines from
 * SearchEngineManager and adjusts it with server parameters, and both adapters keep their own
 * copies of that list. A SearchEnginesChangedEvent reloads the list and resyncs both adapters.
 * refreshColors applies the theme to these views and to parts owned by the main and result
 * screens.
 */
package fenromex.msearch.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import events.ListRefreshEvent;
import events.SearchEnginesChangedEvent;
import events.SearchSourceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.search.SearchEngineLoader;


import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.view.ViewPagerWithBlock;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;

import app.handlers.EditorActionListener;
import app.handlers.EngineItemClickListener;
import app.handlers.EngineSettingsClickListener;
import app.handlers.ViewAnimationListener;

import app.location.LocationSource;

import app.suggest.SearchEngineIconAdapter;
import app.suggest.SearchEnginePagerAdapter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class ActivityWithSearch extends ActivityWithSuggest {
	public ViewGroup mainSearchLayout;
	public ViewGroup titleLayout;
	public View upDivider;
	public ListView engineList;
	public View overlayView;

	public ViewGroup listContainer;
	public ViewPagerWithBlock searchPager;
	public ArrayList<SearchEngine> searchEngines;
	public SearchEngineIconAdapter engineAdapter;
	public SearchEnginePagerAdapter pagerAdapter;

	/**
	 * searchInput, engineList and searchEngines are used before super.onCreate, so a subclass must
	 * set its content view and fill these fields before calling up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		searchInput.setOnEditorActionListener(new EditorActionListener(this,
				1));
		engineAdapter = new SearchEngineIconAdapter(this, searchEngines);
		final View settingsView = getLayoutInflater().inflate(
				R.layout.search_engine_settings, null);
		// The settings footer is added before setAdapter, which older ListView versions require.
		engineList.addFooterView(settingsView);
		engineList.findViewById(R.id.tvEnginesSettings).setOnClickListener(
				new EngineSettingsClickListener(this, 0));
		engineList.setAdapter(engineAdapter);
		engineList.setOnItemClickListener(new EngineItemClickListener(this));
		overlayView = findViewById(R.id.viewEnginesOverlay);
		overlayView.setOnClickListener(new EngineSettingsClickListener(this, 1));
		super.onCreate(savedInstanceState);
		refreshColors();
	}

	/**
	 * Paging stays blocked after the list closes; setEngineVisible lifts the block. The icon
	 * adapter is refilled with every engine.
	 */
	public final void closeSearchPanel(boolean animate) {
		searchPager.pagingBlocked = true;
		hideEngineList(animate);
		engineAdapter.engines.clear();
		engineAdapter.engines.addAll(searchEngines);
		engineAdapter.notifyDataSetChanged();
	}

	/**
	 * With animate false the same slide runs with zero duration, so ViewAnimationListener still
	 * gets its callbacks. The dimming overlay disappears at once.
	 */
	public final void hideEngineList(boolean animate) {
		Animation slide_down_up = AnimationUtils.loadAnimation(this,
				R.anim.slide_down_up);
		if (!animate) {
			slide_down_up.setDuration(0);
		}
		overlayView.setVisibility(View.GONE);
		engineList.startAnimation(slide_down_up);
		slide_down_up.setAnimationListener(new ViewAnimationListener(this,
				3));
	}

	/**
	 * Closes the engine icon list, the header's engine shown again in its place; both callers close
	 * an open list (the engine icon's second tap, returnHome). The list gets every engine back, as
	 * after Back, and the header pages again at once.
	 */
	public final void setEngineVisible(boolean animate) {
		closeSearchPanel(animate);
		searchPager.pagingBlocked = false;
	}

	/**
	 * The pager's position runs past the list size and wraps by modulo: with 5 engines, item 52 is
	 * index 2. An empty list throws ArithmeticException.
	 */
	public final SearchEngine currentEngine() {
		return searchEngines.get(searchPager.getCurrentItem() % searchEngines.size());
	}

	/**
	 * For each engine, only the first parameter entry whose file_name_contains appears in the
	 * engine's file name is applied. Every map in that entry is merged into the engine's search
	 * parameters, so later maps overwrite earlier keys. Hidden engines are removed last, after
	 * their parameters have been applied.
	 */
	public final void loadEngines() {
		SearchEngineManager instance = SearchEngineManager
				.getInstance(getApplicationContext());
		searchEngines = instance.getEngines();
		AppInfo appInfo = AppParamsManager.getInstance(getApplicationContext()).appInfo;
		List<AppInfo.SearchEnginesParams> params = null;
		if (appInfo != null) {
			params = appInfo.searchEnginesParams;
		}
		Iterator<SearchEngine> iterator = searchEngines.iterator();
		while (iterator.hasNext()) {
			final SearchEngine searchEngine = iterator.next();
			if (params != null && params.size() > 0) {
				// apply the parameters of the first entry matching the engine's file
				for (AppInfo.SearchEnginesParams param : params) {
					String fileName = searchEngine.getFile();
					if (!StringUtils.isEmpty(param.file_name_contains) && !StringUtils.isEmpty(fileName)
							&& fileName.contains(param.file_name_contains)) {
						for (HashMap<String, String> map : param.params) {
							if (searchEngine.getSearchParam() != null) {
								searchEngine.getSearchParam().putAll(map);
							}
						}
						break;
					}
				}
			}
			if (appInfo != null && "Bing".equals(searchEngine.getShortName())) {
				String engineFile;
				// A "mobitech" provider loads the Bing definition from bing_mt, and any other
				// provider loads it from bing. The engine's file then becomes, for example,
				// bing_mt.xml.
				if ("mobitech".equals(appInfo.bingSearchProvider)) {
					engineFile = "bing_mt";
				} else {
					engineFile = "bing";
				}
				SearchEngineLoader.parseEngineXml(getApplicationContext(), engineFile, searchEngine);
				searchEngine.setFile(engineFile + ".xml");
			}
			if (searchEngine.isHidden()) {
				iterator.remove();
			}
		}
	}

	/**
	 * A nonzero value makes the next engine-change event reset the pager position.
	 */
	public int pendingSelection = 0;
	/**
	 * The main screen reads this query when its search button fires, because searchText does not
	 * put the query in the input there.
	 */
	public String pendingSearch = "";

	public ViewPager.OnPageChangeListener pageCallback = null;

	/**
	 * The input that started the current search, when one is known.
	 */
	public String currentSource;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SearchEnginesChangedEvent event) {
		loadEngines();
		engineAdapter.engines.clear();
		engineAdapter.engines.addAll(searchEngines);
		boolean pagesChanged = pagerAdapter.engines.size() != searchEngines
				.size() || pendingSelection != 0;
		pagerAdapter.engines.clear();
		pagerAdapter.engines.addAll(searchEngines);
		pendingSelection = 0;
		engineAdapter.engines.remove(0);
		engineAdapter.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
		if (pageCallback != null) {
			if (pagesChanged) {
				searchPager.setCurrentItem(searchEngines.size() * 10, false);
			} else {
				pageCallback.onPageSelected(searchEngines.size() * 10);
			}
		}
	}

	@Override
	public final void searchText(String query) {
		if (this instanceof NewMainActivity) {
			pendingSearch = query;
		} else {
			searchInput.setText("");
			searchInput.append(query);
		}
		searchButton.performClick();
	}

	/**
	 * Theme modes 0 and 3 use the history colour, with the voice circle tinted by the toolbar
	 * colour. Other modes use translucent white, and the bookmark and visited-history icons use an
	 * 80% variant. The voice button is restyled only while voice search is off, and the small
	 * icons only when noSmallIcons is true. Exceptions are ignored.
	 */
	public final void applyToolbarIconColors(NewMainActivity mainActivity,
			boolean noSmallIcons) {
		int defaultColor;
		try {
			int mode = theme.backCode;
			if (mode == 0
					|| mode == 3) {
				defaultColor = ContextCompat.getColor(getApplicationContext(), R.color.historyColor);
				if (!mainActivity.voiceSearchOn) {
					Drawable voiceBg = ContextCompat.getDrawable(getApplicationContext(),
							R.drawable.circle_find);
					voiceBg.setColorFilter(StyleManager
							.getInstance(getApplicationContext()).getToolbarColor(),
							PorterDuff.Mode.SRC_ATOP);
					mainActivity.voiceButton2.clearColorFilter();
					mainActivity.voiceButton2.setBackground(voiceBg);
				}
				if (noSmallIcons) {
					mainActivity.visHistoryButton.setColorFilter(defaultColor);
					mainActivity.bookmarkButton.setColorFilter(defaultColor);
					mainActivity.historyButton.setColorFilter(defaultColor);
					mainActivity.settingsButton.clearColorFilter();
				}
			} else {

				defaultColor = ContextCompat.getColor(getApplicationContext(), R.color.transparentWhite);
				if (!mainActivity.voiceSearchOn) {
					mainActivity.voiceButton2.setColorFilter(defaultColor);
					mainActivity.voiceButton2.setBackgroundResource(R.drawable.circle_white_transparent);
				}
				if (noSmallIcons) {
					mainActivity.historyButton.setColorFilter(defaultColor);
					mainActivity.settingsButton.setColorFilter(defaultColor);
					defaultColor = ContextCompat.getColor(getApplicationContext(), R.color.transparentWhite80);
					mainActivity.bookmarkButton.setColorFilter(defaultColor,
							PorterDuff.Mode.SRC_IN);
					mainActivity.visHistoryButton.setColorFilter(defaultColor,
							PorterDuff.Mode.SRC_IN);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The result screen also recolours its progress bar, voice button and refresh spinner, and the
	 * main screen recolours its toolbar icons. The source event is posted only when a source is
	 * known.
	 */
	public final void refreshColors() {
		mainSearchLayout.setBackgroundColor(theme.getBackgroundColor());
		engineList.setBackgroundColor(theme.getBackgroundColor());
		overlayView.setBackgroundColor(theme.getBackgroundColor());
		updateStatusBarColor(0, false);
		if (this instanceof ActivitySearchResult) {
			BrowserPageFragment.applyProgressColor(
					((ActivitySearchResult) this).progressIndicator,
					((ActivitySearchResult) this).theme);
			((ActivitySearchResult) this).updateVoiceColor();
		} else if (this instanceof NewMainActivity) {
			applyToolbarIconColors((NewMainActivity) this, true);
		}
		if (this instanceof ActivitySearchResult) {
			((ActivitySearchResult) this).swipeRefresh
					.setColorSchemeColors(theme.getBackgroundColor());
		}
		if (currentSource != null) {
			EventBus.getDefault().post(
					new SearchSourceEvent(getSearchSource()));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ListRefreshEvent listRefreshEvent) {
		refreshColors();
		onResumeSearch();
	}

	public void onResumeSearch() {
	}

	public final String getSearchSource() {
		return currentSource;
	}

	@Override
	public void onPause() {
		// Location updates stop while the screen is paused; onResume asks the helper to refresh
		// navigation data if it is stale.
		super.onPause();
		((LocationSource) HelperDispatcher.getFallbackInstance(getApplicationContext()).target).stopLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		HelperDispatcher.getFallbackInstance(getApplicationContext()).refreshNavigationIfStale(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// While the engine list is open, Back closes it with animation instead of leaving the
		// screen.
		if (engineList.getVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			closeSearchPanel(true);
		}
	}

}
