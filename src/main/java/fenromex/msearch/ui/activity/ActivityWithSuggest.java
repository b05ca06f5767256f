package fenromex.msearch.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.dispatch.BackgroundTask;
import app.dispatch.TaskRunnable;
import app.handlers.BackgroundTaskRunnable;
import app.handlers.ClipboardChangeListener;
import app.handlers.ExtensionCallback;
import app.handlers.ImageLoadListener2;
import app.handlers.SuggestResponseCallback;
import app.handlers.SuggestRunnable;
import app.handlers.SuggestTouchListener;
import app.handlers.TtsInitListener;
import app.history.SearchRepository;
import app.network.FullscreenCallback;
import app.network.SuggestCache;
import app.network.SuggestLoader;
import app.suggest.BookmarkAdapter;
import app.suggest.SuggestAdapter;
import app.suggest.TrendAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SearchCacheItem;
import fenromex.msearch.data.item.SmartSuggestAd;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.data.item.SuggestKeyItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.util.YandexTtsRetrofit;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.ImageSearchClient;
import fenromex.msearch.util.helpers.SearchServerClient;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.SuggestTakeAdsRetrofit;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.TrendCache;
import fenromex.msearch.util.helpers.HistoryAddMode;
import retrofit2.Call;

/**
 * Base of the screens with a search field: suggestions while typing (engine suggestions, query
 * history, bookmarks and ad suggestions), the trend and speed-dial panel under the field, voice
 * and camera search, the gamification coin and text-to-speech for pages.
 */
public abstract class ActivityWithSuggest extends ActivityWithAnimation {
	public static final int REQUEST_VOICE = 1234;
	public static final int REQUEST_CAMERA = 1235;
	/**
	 * Prefs key (in the suggest cache prefs) of the ad suggestions the user opened.
	 */
	public static final String SAVED_AD_SUGGESTS = "saved_ad_suggests";

	public EditText searchInput;
	public Button searchButton;
	public RecyclerView suggestList;
	public SuggestAdapter suggestAdapter;
	public View trendLayout;
	public RecyclerView trendsList;
	public TrendAdapter trendsAdapter;
	public RecyclerView bookmarksList;
	public BookmarkAdapter bookmarkAdapter;
	public ImageView coinView;
	public InputMethodManager inputMethodManager;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public AppParamsManager appParams;
	public BookmarkManager bookmarkManager;
	public TrendCache trendCache;
	public SearchRepository historyRepository;
	public SuggestCache searchCache;
	public SuggestKeyItem suggestKeyItem = new SuggestKeyItem();
	public SuggestLoader suggestLoader;
	/**
	 * Ad suggestions of the last query, shown after the engine suggestions.
	 */
	public ArrayList<SuggestItem> adSuggests = new ArrayList<>();
	public ClipboardManager clipboardManager;
	public ClipboardChangeListener clipboardListener;

	public Handler handler;
	public Runnable hideRunnable;

	public TextToSpeech tts;
	public boolean ttsReady = false;
	public String ttsErrorText;
	public MediaPlayer ttsPlayer;

	/**
	 * Where the camera writes the photo for a camera search or a page's file chooser.
	 */
	public Uri photoUri;

	/**
	 * The engine suggestions, shown after the history and bookmark rows.
	 */
	public abstract void showSuggestList(List items);

	/**
	 * Runs a search for a chosen suggestion.
	 */
	public abstract void onSuggestSubmitted(String query);

	/**
	 * Puts the text in the field and submits it the way the search button does.
	 */
	public abstract void searchText(String text);

	/**
	 * Shows the screen's smart button.
	 */
	public abstract void setSuggestVisible(boolean animate);

	/**
	 * Sets the data every screen needs; screens that use it before their layout is set call it
	 * first, onCreate calls it otherwise.
	 */
	public final void preCreate() {
		Context appContext = getApplicationContext();
		appParams = AppParamsManager.getInstance(appContext);
		bookmarkManager = BookmarkManager.getInstance(appContext);
		trendCache = TrendCache.getInstance(appContext);
		historyRepository = SearchRepository.getInstance(appContext);
		if (SuggestCache.instance == null) {
			SuggestCache.instance = new SuggestCache(appContext);
		}
		searchCache = SuggestCache.instance;
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (appParams == null) {
			preCreate();
		}
		super.onCreate(savedInstanceState);
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboardManager != null) {
			clipboardListener = new ClipboardChangeListener(this);
			clipboardManager.addPrimaryClipChangedListener(clipboardListener);
		}
	}

	@Override
	public void onDestroy() {
		if (clipboardManager != null && clipboardListener != null) {
			clipboardManager.removePrimaryClipChangedListener(clipboardListener);
		}
		if (handler != null && hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
		}
		stopSpeech();
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		super.onDestroy();
	}

	/**
	 * The queries added on this screen are written to pref_history when it pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SearchHistory.getInstance(getApplicationContext()).saveQueries();
	}

	/**
	 * suggestList must be set.
	 */
	public final void setupSuggestList() {
		suggestAdapter = new SuggestAdapter(this);
		suggestList.setLayoutManager(new LinearLayoutManager(this));
		suggestList.setAdapter(suggestAdapter);
		suggestList.addOnItemTouchListener(new SuggestTouchListener(this, this, suggestList));
	}

	/**
	 * Fills the panel under the search field (trendLayout must be set): trend chips and the
	 * speed-dial bookmarks.
	 */
	public final void setupViews() {
		Context appContext = getApplicationContext();
		Trend trend = trendCache.getTrend(appContext);
		trendsAdapter = new TrendAdapter(trend, this);
		trendsList = (RecyclerView) trendLayout.findViewById(R.id.lvTreads);
		trendsList.setLayoutManager(new GridLayoutManager(appContext, 2));
		trendsList.setAdapter(trendsAdapter);
		bookmarkAdapter = new BookmarkAdapter(this,
				bookmarkManager.getBookmarks(appContext), trend,
				!(this instanceof NewMainActivity));
		bookmarksList = (RecyclerView) trendLayout.findViewById(R.id.lvBookmarksSlide);
		bookmarksList.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
		bookmarksList.setAdapter(bookmarkAdapter);
	}

	/**
	 * Opens the trend and speed-dial panel under the focused field, with fresh chips.
	 */
	public final void showTrendLayout() {
		if (trendsAdapter != null) {
			trendsAdapter.reload();
		}
		if (trendLayout.getVisibility() != View.VISIBLE) {
			trendLayout.setVisibility(View.VISIBLE);
			trendLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_animation_enter_fast));
			ActivityAnalitics.reportTrendsPopularsShow(this instanceof NewMainActivity ? "main"
					: this instanceof ActivitySearchResult ? "search" : "browser");
		}
	}

	/**
	 * Closes the panel; animated, it fades out first.
	 */
	public final void hideTrendLayout(boolean animate) {
		BackgroundTaskRunnable hide = new BackgroundTaskRunnable(this, 4);
		if (animate && trendLayout.getVisibility() == View.VISIBLE) {
			Animation fade = AnimationUtils.loadAnimation(this, R.anim.alpha_animation_exit_fast);
			trendLayout.startAnimation(fade);
			trendLayout.postDelayed(hide, fade.getDuration());
		} else {
			hide.run();
		}
	}

	/**
	 * Typed or suggested text goes through the cached trend's query replacements, so a rule can
	 * turn it into the address it stands for. Without a trend the text stays as it is.
	 */
	public final String prepareQuery(String query) {
		Trend trend = trendCache.getTrend(getApplicationContext());
		return trend == null ? query : applyQueryReplace(trend, query, trend.getQuaryReplace(), false);
	}

	/**
	 * History is saved for Add and WithDelay, and never in private mode.
	 */
	public final boolean shouldAddToHistory(HistoryAddMode mode) {
		return mode != HistoryAddMode.No
				&& !fenromex.msearch.util.helpers.WebProfileManager.getInstance(getApplicationContext()).privateMode;
	}

	// ---- suggestions ----

	/**
	 * Starts the engine suggestions for the typed text; the result comes back through
	 * refreshSuggestions.
	 */
	public final void loadSuggestions(String suggestUrl, String query) {
		if (suggestLoader != null) {
			suggestLoader.request = null;
		}
		new BackgroundTask(this, (Object) suggestUrl, query, 4).run();
	}

	/**
	 * Drops the pending engine suggestions and the list on screen.
	 */
	public final void resetSuggest() {
		if (suggestLoader != null) {
			suggestLoader.request = null;
			suggestLoader = null;
		}
		suggestKeyItem.query = "";
		suggestKeyItem.suggestions.clear();
		adSuggests.clear();
	}

	/**
	 * Ad suggestions for the query from the cache, or requested from the server when the cache
	 * has none; the list passed in is shown meanwhile.
	 */
	public final void showSuggestions(String query, ArrayList<Object> ads) {
		String cached = searchCache.prefs.getString(query.toLowerCase(), null);
		if (cached != null) {
			try {
				SearchCacheItem item = new Gson().fromJson(cached, SearchCacheItem.class);
				showAdSuggests(query, item.ads);
				return;
			} catch (Exception e) {
				searchCache.removeKey(query.toLowerCase());
			}
		}
		adSuggests.clear();
		for (Object ad : ads) {
			if (ad instanceof SuggestItem) {
				adSuggests.add((SuggestItem) ad);
			}
		}
		Call call = SearchServerClient.requestSuggestAds(getApplicationContext(), query);
		if (call != null) {
			call.enqueue(new SuggestResponseCallback(this, false, query));
		}
	}

	/**
	 * Sends the engine suggestions to the takeads provider, which resolves them to ads.
	 */
	public final void loadAdSuggests(String query, ArrayList<String> suggestions) {
		AppInfo appInfo = appParams.appInfo;
		// ready is cleared when a resolve request fails, and takeads is not asked again.
		if (appInfo == null || appInfo.smartSuggest == null || !searchCache.ready) {
			return;
		}
		JsonObject body = new JsonObject();
		body.addProperty("query", query);
		JsonArray phrases = new JsonArray();
		for (String suggestion : suggestions) {
			phrases.add(suggestion);
		}
		body.add("phrases", phrases);
		body.addProperty("locale", Locale.getDefault().getLanguage());
		// No authorization is configured for the provider, so Retrofit leaves that header out.
		SuggestTakeAdsRetrofit.getApi().getSuggest(null, "application/json", body)
				.enqueue(new SuggestResponseCallback(this, true, query));
	}

	/**
	 * Parses the suggest-ads server answer: {"ads":[{"title","url","icon","click_url"}]}.
	 */
	public static void parseSmartAds(ActivityWithSuggest suggest, String json, ArrayList<SmartSuggestAd> ads) {
		JsonElement root = JsonParser.parseString(json);
		JsonArray array = root.isJsonArray() ? root.getAsJsonArray()
				: root.getAsJsonObject().getAsJsonArray("ads");
		if (array == null) {
			return;
		}
		AppInfo appInfo = suggest.appParams.appInfo;
		List<String> blacklist = appInfo != null && appInfo.smartSuggest != null
				? appInfo.smartSuggest.adsBlacklist : new ArrayList<String>();
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			SmartSuggestAd ad = new SmartSuggestAd(getString(object, "title"), getString(object, "url"),
					getString(object, "icon"));
			String clickUrl = getString(object, "click_url");
			// override_click_url opens the tracking link in place of the plain one.
			if (appInfo != null && appInfo.smartSuggest != null && appInfo.smartSuggest.isOverrideClickUrl()
					&& !StringUtils.isEmpty(clickUrl)) {
				ad.url = clickUrl;
			}
			if (!StringUtils.isEmpty(ad.title) && !StringUtils.isEmpty(ad.url)
					&& !blacklist.contains(ad.title.toLowerCase())) {
				ads.add(ad);
			}
		}
	}

	/**
	 * Parses the takeads resolve answer: {"data":[{"phrase","title","trackingLink","imageUrl"}]}.
	 * Without takeads_titles the phrase is shown in place of the advertiser's title.
	 */
	public static void parseResolutions(ActivityWithSuggest suggest, String json, ArrayList<SmartSuggestAd> ads, String query) {
		JsonArray array = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data");
		if (array == null) {
			return;
		}
		AppInfo appInfo = suggest.appParams.appInfo;
		boolean titles = appInfo != null && appInfo.smartSuggest != null && appInfo.smartSuggest.isTakeAdsTitles();
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			String phrase = getString(object, "phrase");
			SmartSuggestAd ad = new SmartSuggestAd(titles || StringUtils.isEmpty(phrase) ? getString(object, "title") : phrase,
					getString(object, "trackingLink"), getString(object, "imageUrl"));
			if (!StringUtils.isEmpty(ad.title) && !StringUtils.isEmpty(ad.url)) {
				ads.add(ad);
			}
		}
	}

	private static String getString(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/**
	 * Shows the ads (at most ads_rows of them, default 1) with the current suggestions.
	 */
	public final void showAdSuggests(String query, ArrayList<SmartSuggestAd> ads) {
		adSuggests.clear();
		AppInfo appInfo = appParams.appInfo;
		int rows = appInfo != null && appInfo.smartSuggest != null && appInfo.smartSuggest.adsRows > 0
				? appInfo.smartSuggest.adsRows : 1;
		for (SmartSuggestAd ad : ads) {
			if (adSuggests.size() >= rows) {
				break;
			}
			adSuggests.add(new SuggestItem(4, ad.title, ad.url, ad.icon, query, System.currentTimeMillis()));
		}
		if (query.equals(suggestKeyItem.query)) {
			refreshSuggestions();
		} else {
			showSuggestList(new ArrayList<Object>(adSuggests));
		}
	}

	/**
	 * Engine suggestions have arrived: the newest history row for the text is looked up on a
	 * worker thread, which hands over to fillSuggestions.
	 */
	public final void refreshSuggestions() {
		String query = suggestKeyItem.query;
		if (StringUtils.isEmpty(query) || !query.equals(searchInput.getText().toString())) {
			return;
		}
		new Thread(new scheduler.ActionRunnable(this, query, 0, new ArrayList(), 0)).start();
	}

	/**
	 * Builds the list shown under the field: the history row (already in list), ads opened before
	 * whose title starts with the text, matching bookmarks, the ad suggestions and the engine
	 * suggestions.
	 */
	public final void fillSuggestions(String query, List list, int index, SuggestItem historyItem) {
		if (!query.equals(searchInput.getText().toString())) {
			return;
		}
		String lower = query.toLowerCase();
		for (SuggestItem saved : getSavedAdSuggests()) {
			if (saved.title != null && saved.title.toLowerCase().startsWith(lower)) {
				saved.type = 1;
				list.add(saved);
				break;
			}
		}
		AppInfo appInfo = appParams.appInfo;
		int maxBookmarks = appInfo != null && appInfo.smartSuggest != null ? appInfo.smartSuggest.bookmarks : 1;
		int added = 0;
		for (Object entry : BookmarkManager.getInstance(getApplicationContext()).getBookmarks(getApplicationContext())) {
			Bookmark bookmark = (Bookmark) entry;
			if (added >= Math.max(maxBookmarks, 1)) {
				break;
			}
			String name = bookmark.getName() == null ? "" : bookmark.getName().toLowerCase();
			String url = bookmark.getUrl() == null ? "" : bookmark.getUrl().toLowerCase();
			if (bookmark.getId() != -300 && !StringUtils.isEmpty(url)
					&& (name.startsWith(lower) || StringUtils.toDisplayUrl(url).startsWith(lower))) {
				SuggestItem item = new SuggestItem(bookmark.isUserBookmark() ? 5 : 3, bookmark.getName(),
						bookmark.getUrl(), bookmark.getIcon(), query, 0);
				item.deepLink = bookmark.getNativeUrl();
				item.userBookmark = bookmark.isUserBookmark();
				list.add(item);
				added++;
			}
		}
		list.addAll(adSuggests);
		Iterator<SuggestItem> iterator = suggestKeyItem.suggestions.iterator();
		while (iterator.hasNext()) {
			SuggestItem item = iterator.next();
			if (historyItem == null || !item.title.equals(historyItem.query)) {
				list.add(item);
			}
		}
		showSuggestList(list);
	}

	/**
	 * Keeps an opened ad suggestion, so it is offered again for the same text.
	 */
	public final void saveAdSuggest(SuggestItem item) {
		ArrayList<SuggestItem> saved = getSavedAdSuggests();
		Iterator<SuggestItem> iterator = saved.iterator();
		while (iterator.hasNext()) {
			String savedUrl = iterator.next().url;
			if (item.url != null && item.url.equals(savedUrl)) {
				iterator.remove();
			}
		}
		saved.add(0, item);
		while (saved.size() > 20) {
			saved.remove(saved.size() - 1);
		}
		searchCache.prefs.edit().putString(SAVED_AD_SUGGESTS, new Gson().toJson(saved)).apply();
	}

	public final ArrayList<SuggestItem> getSavedAdSuggests() {
		ArrayList<SuggestItem> saved = new ArrayList<>();
		try {
			SuggestItem[] items = new Gson().fromJson(searchCache.prefs.getString(SAVED_AD_SUGGESTS, "[]"), SuggestItem[].class);
			if (items != null) {
				for (SuggestItem item : items) {
					saved.add(item);
				}
			}
		} catch (Exception e) {
			searchCache.removeKey(SAVED_AD_SUGGESTS);
		}
		return saved;
	}

	// ---- voice and camera ----

	public final void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		try {
			startActivityForResult(intent, REQUEST_VOICE);
		} catch (ActivityNotFoundException e) {
			handler.post(new SuggestRunnable(this, 0));
		}
	}

	/**
	 * Camera search: with the permission granted onCameraGranted takes the photo.
	 */
	public final void requestCameraPermission(boolean fromBookmark) {
		requestCameraAccess(getString(R.string.PermissionCameraPhoto));
	}

	@Override
	public void onCameraGranted() {
		File dir = new File(getCacheDir(), "camera");
		dir.mkdirs();
		File photo = new File(dir, "search_photo_" + System.currentTimeMillis() + ".jpg");
		try {
			startActivityForResult(photoCaptureIntent(photo), REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			ToastHelper.show(this, getString(R.string.notFoundSuitableApp), 0);
		}
	}

	/** The camera's capture intent, which writes its photo to the file (through photoUri). */
	public final Intent photoCaptureIntent(File photo) {
		photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == 0) {
			onCameraGranted();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VOICE) {
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results != null && results.size() > 0 && !StringUtils.isBlank(results.get(0))) {
					handler.post(new TaskRunnable(12, this, results.get(0)));
				} else {
					handler.postDelayed(new SuggestRunnable(this, 0), 300L);
				}
			} else if (resultCode != RESULT_CANCELED) {
				handler.postDelayed(new SuggestRunnable(this, 0), 300L);
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photoUri != null) {
			Intent intent = new Intent(this, ActivitySearchEngine.class);
			intent.putExtra("search_image_url", photoUri.toString());
			intent.putExtra("search_engine_url", ImageSearchClient.engineUrlFor(this));
			startActivity(intent);
		}
	}

	// ---- coin ----

	public static void loadCoinImage(FullscreenCallback callback, ActivityWithSuggest activity, ImageView coin) {
		AppInfo appInfo = AppParamsManager.getInstance(activity.getApplicationContext()).appInfo;
		if (appInfo == null || appInfo.gamification == null || StringUtils.isEmpty(appInfo.gamification.coinImgUrl)) {
			return;
		}
		Glide.with(activity).load(appInfo.gamification.coinImgUrl)
				.listener(new ImageLoadListener2(callback, activity, coin)).into(coin);
	}

	/**
	 * Plays unless the server's coin_sound is "0" or empty.
	 */
	public static void playCoinSound(Context context) {
		AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
		if (appInfo != null && appInfo.gamification != null && !StringUtils.isEmpty(appInfo.gamification.coinSound)
				&& !"0".equals(appInfo.gamification.coinSound)) {
			MediaPlayer player = MediaPlayer.create(context, R.raw.lootbox_tap);
			if (player != null) {
				player.setVolume(0.2f, 0.2f);
				player.setOnCompletionListener(MediaPlayer::release);
				player.start();
			}
		}
	}

	public final void showCoin() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new SuggestRunnable(this, 1));
	}

	public final void hideCoin() {
		if (handler != null && hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
		}
		if (coinView != null) {
			coinView.clearAnimation();
			coinView.setVisibility(View.GONE);
			coinView.setClickable(false);
		}
	}

	// ---- text to speech ----

	/**
	 * smartsearch://TextToSpeech?text=..&lang=..&speaker=..&emotion=..&speed=..&key=..: the page
	 * asks to read a text; the audio comes from the TTS server, and Android's TextToSpeech takes
	 * over when it fails.
	 */
	public final void handleSpeakUri(Uri uri) {
		String text = uri.getQueryParameter("text");
		if (StringUtils.isEmpty(text)) {
			stopSpeech();
			return;
		}
		ttsErrorText = uri.getQueryParameter("error");
		Double speed = null;
		try {
			String speedParam = uri.getQueryParameter("speed");
			if (!StringUtils.isEmpty(speedParam)) {
				speed = Double.valueOf(speedParam);
			}
		} catch (NumberFormatException e) {
		}
		String lang = uri.getQueryParameter("lang");
		YandexTtsRetrofit.getApi().getSynthesizeText(text, "mp3",
				StringUtils.isEmpty(lang) ? Locale.getDefault().toString().replace('_', '-') : lang,
				uri.getQueryParameter("speaker"), uri.getQueryParameter("emotion"), speed,
				uri.getQueryParameter("key")).enqueue(new ExtensionCallback(0, this, text));
	}

	public final void playTtsFile(File file, String text) {
		stopSpeech();
		try {
			ttsPlayer = new MediaPlayer();
			ttsPlayer.setDataSource(file.getAbsolutePath());
			ttsPlayer.prepare();
			ttsPlayer.start();
		} catch (Exception e) {
			speakText(text);
		}
	}

	public final void speakText(String text) {
		if (tts != null && ttsReady) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			if (tts != null) {
				tts.shutdown();
			}
			tts = new TextToSpeech(getApplicationContext(), new TtsInitListener(this, text));
		}
	}

	public final void stopSpeech() {
		if (ttsPlayer != null) {
			try {
				ttsPlayer.stop();
			} catch (IllegalStateException e) {
			}
			ttsPlayer.release();
			ttsPlayer = null;
		}
		if (tts != null && ttsReady) {
			tts.stop();
		}
	}

	// ---- smart links ----

	/**
	 * The trend's template with @url (encoded) and @subid filled in.
	 */
	public static String buildSmartLinkUrl(String url, Trend trend, String subId) {
		return trend.getSmartlinks_template().replace(Trend.FORMAT_URL, Uri.encode(url))
				.replace(Trend.FORMAT_SUB_ID, subId);
	}

	/**
	 * The first query replacement whose text the URL contains rewrites it: a smart-link rule
	 * wraps the URL in the smart-link template, a pattern rule is a regular expression, "all"
	 * replaces every match, and a strict rule only matches the URL's whole host.
	 */
	public static String applyQueryReplace(Trend trend, String url, List<Trend.QueryReplace> replaces, boolean force) {
		if (replaces == null || StringUtils.isEmpty(url)) {
			return url;
		}
		String host = Uri.parse(url).getHost();
		for (Trend.QueryReplace replace : replaces) {
			String text = replace.getText();
			if (StringUtils.isEmpty(text)) {
				continue;
			}
			boolean matches;
			if (replace.isStrict()) {
				matches = host != null && (host.equals(text) || host.equals("www." + text));
			} else if (replace.getPattern()) {
				matches = java.util.regex.Pattern.compile(text).matcher(url).find();
			} else {
				matches = url.contains(text);
			}
			if (!matches) {
				continue;
			}
			if (replace.isSmartLink()) {
				if (trend.isSmartLinksTemplateEnabled(force)) {
					return buildSmartLinkUrl(url, trend, Trend.SUB_ID_SUGGEST);
				}
				continue;
			}
			String with = replace.getUrl() == null ? "" : replace.getUrl();
			if (replace.getPattern()) {
				return replace.isAll() ? url.replaceAll(text, with) : url.replaceFirst(text, with);
			}
			if (replace.isStrict()) {
				return StringUtils.isEmpty(with) ? url : with;
			}
			if (replace.isAll()) {
				return url.replace(text, with);
			}
			int at = url.indexOf(text);
			return url.substring(0, at) + with + url.substring(at + text.length());
		}
		return url;
	}
}
