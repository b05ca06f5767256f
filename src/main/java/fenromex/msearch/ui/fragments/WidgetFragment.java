/*
 * Hosts the home-screen widget page in a WebView and carries out the custom links that page sends
 * back. onCreateView wires the WebView to a page client, a chrome client and a JavaScript bridge,
 * restores the widget version and web app from preferences, and applies theme colors.
 * buildWidgetUrl packs device, location, bookmark, stats and theme values into one query string,
 * and loadWidget loads it. handleWidgetLink picks a branch by the link's host and changes
 * backgrounds, themes, news feed, search, sharing, coins or navigation, reaching straight into the
 * owning NewMainActivity's pagers and fragments. The public fields are shared by all of these
 * methods and must be set by onCreateView first.
 */
package fenromex.msearch.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import data.WidgetRefreshListener;
import app.dispatch.TaskRunnable;
import events.BackgroundChangedEvent;
import events.CoinsChangedEvent;
import events.IconStyleChangedEvent;
import events.ListRefreshEvent;
import app.handlers.BackgroundTaskRunnable;
import app.handlers.BrowserWebViewClient;
import app.handlers.MainActionRunnable;
import app.handlers.MultiClickListener;
import app.handlers.ScriptAlertChromeClient;
import app.network.FaviconLoader;
import app.suggest.BookmarksPagerAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.view.FrameLayoutSize;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.WebViewHelper;
import scheduler.MultiActionHandler;
import org.greenrobot.eventbus.EventBus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment on BaseWebFragment; the webView field is assigned here but not declared, so it comes
 * from the base class.
 */
public class WidgetFragment  extends BaseWebFragment  {

	public static final int ZERO_VALUE = 0;
	public Context context;//контекст приложения, не активити
	public NewMainActivity mainActivity;
	/**
	 * Default shared preferences of the activity; prefsEditor below is the single editor kept for
	 * them and is used by updateNotificatorState.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public LinearProgressIndicator progressIndicator;
	public WebViewHelper webViewHelper;
	public SwipeRefreshLayout refreshLayout;
	public TextView zenProblemText;
	public StyleManager themeManager;

	public boolean isLoading = false;
	public int themeCode = 0;
	/**
	 * Both are read from preferences in onCreateView and sent as the version and webapp parameters
	 * of the widget URL; each defaults to an empty string.
	 */
	public String widgetVersion = "";
	/**
	 * Overwritten by loadWidget before the URL is built, and used by the Widgets branch as the
	 * fallback when the current page URL has no webapp parameter.
	 */
	public String widgetWebApp = "";
	/**
	 * Sent unchanged as the status parameter of the widget URL.
	 */
	public String widgetState = "active";

	public int refreshIntervalSeconds = 3600;
	public boolean animateNotification = true;
	public String lastUrl = "";
	public String lastTag = "";
	public boolean showAnimation = true;
	public boolean hasError = false;
	public boolean pageReady = false;
	/**
	 * Set on every handleWidgetLink call; the news feed analytics report "tizer" when it is true
	 * and "widgets" otherwise.
	 */
	public boolean isTizer = false;
	/**
	 * Raised by the CoinsChangedEvent subscriber and never cleared in this class.
	 */
	public boolean coinsChanged = false;

	//включаем активный значок уведомлений в шапке
	public static void updateNotificatorState(WidgetFragment fragment) {
		// The 8 dp right padding is converted to pixels for the current screen density before it
		// is applied.
		fragment.mainActivity.widgetsButton.setPadding(0, 0, AppUtils.dpToPixels(fragment.context, 8), 0);
		fragment.mainActivity.widgetsButton.setImageResource(R.drawable.ic_header_shortcut_active);
		NewMainActivity mainActivity = fragment.mainActivity;
		// The animation plays only when the activity has one loaded, the button exists and the
		// show_animation_notification preference is on, which defaults to true.
		if (mainActivity.notificationAnimation != null && mainActivity.widgetsButton != null
				&& mainActivity.prefs.getBoolean("show_animation_notification", true)) {
			mainActivity.widgetsButton.startAnimation(mainActivity.notificationAnimation);
		}
		// commit writes synchronously, so the flag is already stored when this method returns.
		fragment.prefsEditor.putBoolean("notificator_state", true).commit();
		NewMainActivity.sFirstRunChecked = true;
	}

	//инициализация фрагмента
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Inflated with no parent, so the layout is not attached to the container here; the
        // fragment manager attaches the returned view.
        v = inflater.inflate(R.layout.fragment_widget, null);
        mainActivity = (NewMainActivity)getActivity();
        // The application context is kept rather than the activity, so later toasts and system
        // services do not depend on the activity instance.
        context = getActivity().getApplicationContext();
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
		themeManager = StyleManager.getInstance(context);
		webView = (WebView) v.findViewById(R.id.webView);
		webViewHelper = new WebViewHelper(getActivity(),webView);
		prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		prefsEditor = prefs.edit();
		progressIndicator = (LinearProgressIndicator) v.findViewById(R.id.pbSiteLoad);

		WebView webViewForSettings = webView;
		// A second helper is created only to configure the WebView's settings; webViewHelper above
		// stays the one used by link handling.
		new WebViewHelper(getActivity(), webView).configureWebSettings(webViewForSettings.getSettings(),false);
		webView.setInitialScale(1);
		zenProblemText = (TextView) v.findViewById(R.id.tvZenProblem);

		container = (ViewGroup) v.findViewById(R.id.layoutWithErrorConnection);
		ImageView imageError = (ImageView) v.findViewById(R.id.ivErrorZen);
		imageError.setImageResource(R.drawable.ic_launcher_c);
		View btnRetryLoadPage = v.findViewById(R.id.btnRetry);
		btnRetryLoadPage.setOnClickListener(new MultiClickListener(this, 8));
		webView.setWebViewClient(new BrowserWebViewClient(this, 1));
		webView.setWebChromeClient(new ScriptAlertChromeClient(this, progressIndicator, 1));

		// Page scripts reach the bridge under the name widgetInterface; the bridge receives this
		// fragment so it can call back into it.
		webView.addJavascriptInterface(new WidgetJsBridge(this, 0), "widgetInterface");

		pageReady = true;

		// Restored before the first URL is built, so the widget reopens with the version and web
		// app saved earlier.
		widgetVersion = prefs.getString("pref_widget_version","");
		widgetWebApp = prefs.getString("pref_widget_web_app","");

		// Pull-to-refresh gets the fragment, its activity and the WebView, so the refresh logic
		// can reload or rebuild the page.
		refreshLayout.setOnRefreshListener(new WidgetRefreshListener(this, getActivity(), webView));

		// Theme colors are applied before the view is returned, so the refresh spinner and
		// progress bar never show default colors.
		refreshWidgetView();
		applyWebViewTheme();
    	return v;
    }

	//освобождаем WebView
	@Override
	public final void onDestroy() {
		super.onDestroy();
		ToastHelper.destroyWebView(context, webView);

	}

	@Override
	public final void onPause(){
		super.onPause();
		// WebView.onPause and onResume tie the page's background work to the fragment's lifecycle.
		webView.onPause();
	}

	@Override
	public final void onResume(){
		super.onResume();
		webView.onResume();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Posting to the WebView queues the task to run after onStart has returned, not during it.
		webView.post(new BackgroundTaskRunnable(this, 7));
	}

	/**
	 * Returns the full widget URL. Every value goes into one positional format call, and spaces in
	 * the result are replaced with underscores.
	 */
	public final String buildWidgetUrl()
	{
		Formatter formatter;
		String latitude = "",longitude="";
        Location location = HelperDispatcher.getFallbackInstance(context).getLocation();
		// Without a location both strings stay empty; with one, latitude becomes the pair
		// "lat,lon", for example 55.75 and 37.61 give "55.75,37.61", and only that string is sent.
		if (location != null) {
			Double lat = location.getLatitude();
			Double lon = location.getLongitude();
			latitude = String.valueOf(lat);
			longitude = String.valueOf(lon);
			latitude += "," + longitude;
		}

		formatter = new Formatter();

		//если активити нет, считаем что Google Play есть
		String googlePlayString = "1";
		// With no activity the flag stays "1". With an activity it becomes "0" unless one of the
		// three store package names is installed.
		if (getActivity() != null) {
			googlePlayString = "0";
			Context application = getActivity().getApplication();
			if (application != null) {
				// The scan result is cached in AppUtils, but only a positive result is stored, so
				// while no store package is found the full package list is scanned again on every
				// call.
				if (AppUtils.googlePlayAvailable == null) {
					PackageManager packageManager = application.getPackageManager();
					if (packageManager != null) {
						for (PackageInfo info : packageManager.getInstalledPackages(0)) {
							if (info != null && ("com.google.market".equals(info.packageName)
									|| "com.android.vending".equals(info.packageName)
									|| "com.google.android.feedback".equals(info.packageName))) {
								AppUtils.googlePlayAvailable = Boolean.TRUE;
								break;
							}
						}
					}
				}
				Boolean googlePlayAvailable = AppUtils.googlePlayAvailable;
				if (googlePlayAvailable != null && googlePlayAvailable) {
					googlePlayString = "1";
				}
			}
		}

		StringBuilder builder = new StringBuilder();
		int loopIndex = 0;
		ArrayList<Bookmark> allBookmarks = new ArrayList<Bookmark>();
		allBookmarks.addAll(BookmarkManager.getInstance(context).getVisibleBookmarks(context));

		// Visible bookmarks are sorted by the favorites comparator, user bookmarks are skipped,
		// and the first four remaining ids are joined with commas, for example "12,7,3,9". The
		// result is empty when none qualify.
		Collections.sort(allBookmarks, Bookmark.FavBookmarkComparator);
		for (Bookmark tempBookmark : allBookmarks) {
			if (tempBookmark.isUserBookmark()) continue;

			if (loopIndex != 0)
				builder.append(",");
			builder.append(tempBookmark.getId());
			loopIndex++;
			if (loopIndex == 4) //максимум 4 топа
				break;
		}

		boolean limitAds = prefs.getBoolean("pref_limit_ads", false);
		String limitAdsValue = "0";
		if (limitAds)
			limitAdsValue = "1";

		// The install timestamp comes from the backup preferences and is 0 when it was never
		// stored.
		long installTime = ((SharedPreferences) AppSettings.getInstance(context).backupInfo)
				.getLong("user_install_timestamp", 0L);

		StatsCounter stats = StatsCounter.getInstance(mainActivity);

		//высота области под виджеты на главном экране
		int widgetHeight = 0;
		BookmarksPagerAdapter pagerAdapter = mainActivity.pagerAdapter;
		if (pagerAdapter != null) {
			SearchBookmarksFragment mainScreen = pagerAdapter.firstBookmarkFragment;
			if (mainScreen != null) {
				FrameLayoutSize frameLayoutSize = mainScreen.feedContainer;
				if (frameLayoutSize != null) {
					widgetHeight = frameLayoutSize.getAvailableHeight();
				}
			}
		}

		// The 20 values fill placeholders %1$ to %20$ in order. install_time, small and wh use %d,
		// so those three must stay integral (long or int). The StringBuilder of bookmark ids is
		// printed through toString by %s.
		Object[] coinsArray = {AppUtils.getLanguage(context), AppUtils.getAppVersion(context),
				AppUtils.getDeviceModel(),
				System.currentTimeMillis(), AppUtils.getUid(context), Build.VERSION.RELEASE, widgetVersion, widgetWebApp, widgetState, latitude, googlePlayString, AppUtils.getAdvertisingId(context), builder, limitAdsValue,
				installTime, stats.getTodayStatsKey(), stats.getAllStatsKey(), themeManager.getColorHex(), (!AppUtils.isFullLayout(mainActivity)) ? 1 : 0, widgetHeight};
		// The space replacement runs over the whole URL, so a device model such as "Pixel 7" is
		// sent as "Pixel_7".
		String url = formatter
				.format("https://portal.example/services/index.php?lang=%1$s&appVersion=%2$s&model=%3$s&timestamp=%4$s&uid=%5$s&ios=%6$s&version=%7$s&webapp=%8$s&status=%9$s&location=%10$s&os=android&googlePlay=%11$s&gad=%12$s&popular=%13$s&adblock=%14$s&install_time=%15$d&gdata_today=%16$s&gdata_all=%17$s&tcolor=%18$s&small=%19$d&wh=%20$d",
						coinsArray).toString().replace(" ", "_");
		return url;
	}

	/**
	 * Runs script text in the page. If evaluateJavascript throws IllegalStateException, the same
	 * string is passed to loadUrl instead. Other exceptions are not caught.
	 */
	public static void evaluateScript(WebView webView, String data) {
		boolean success = true;
		try {
			webView.evaluateJavascript(data, new StringValueCallback());
		} catch (IllegalStateException e) {
			success = false;
		}
		if(!success)
			webView.loadUrl(data);
	}

	/**
	 * Returns the text between the first and the last single quote, for example "f('abc')" gives
	 * "abc". With no quote or only one, substring gets an end before its start, the exception is
	 * caught and "" is returned.
	 */
	public static String extractQuotedText(String text) {
		String returned = "";
		try {
			returned = text.substring(text.indexOf("'") + 1, text.lastIndexOf("'"));
		} catch (IndexOutOfBoundsException indexEx) {
			indexEx.printStackTrace();
		}
		return returned;
	}

	/**
	 * Handles the three share hosts and returns true only when it handled one. handleWidgetLink
	 * calls it as an else-if test, so other hosts fall through to its later branches.
	 */
	public static boolean handleShareAction(FragmentActivity activity, Uri uri, String host) {
		boolean result = false;


		if (!StringUtils.isEmpty(host))
			if (host.equals("ShareToSocial")) {
				// The url parameter falls back to text, and then to "" when both are missing, so
				// ReadingItem never gets null.
				String url = uri.getQueryParameter("url");
				if (StringUtils.isEmpty(url))
					url = uri.getQueryParameter("text");
				if (url == null) url = "";
			// ShareToSocial shares through an IntentHelper instance with an empty title.
			// ShareToAll and Share take the same static path and use the app name as title.
			IntentHelper shareHelper = new IntentHelper(activity);
				ReadingItem item = new ReadingItem("", url, "");
				shareHelper.shareReadingItemToApps(item, true);

				result = true;
			} else if (host.equals("ShareToAll")) {
				String url = uri.getQueryParameter("url");
				if (StringUtils.isEmpty(url))
					url = uri.getQueryParameter("text");
				if (url == null) url = "";
				ReadingItem item = new ReadingItem(activity.getString(R.string.app_name), url, "");
				IntentHelper.shareReadingItem(activity, item);
				result = true;
			} else if (host.equals("Share")) {
				String url = uri.getQueryParameter("url");
				if (StringUtils.isEmpty(url))
					url = uri.getQueryParameter("text");
				if (url == null) url = "";
				ReadingItem item = new ReadingItem(activity.getString(R.string.app_name), url, "");
				IntentHelper.shareReadingItem(activity, item);
				result = true;
			}

		return result;
	}

	/**
	 * Acts only when the link carries home=1. With animate the pager moves to the activity's home
	 * index, otherwise to pageCount - 2, so a 4-page adapter goes to page 2. The move is always
	 * smooth.
	 */
	public static void goToHome(FragmentActivity activity, Uri uri, boolean animate) {
		String homePageParam = uri.getQueryParameter("home");
		if (!"1".equals(homePageParam)) return;

		if (activity instanceof NewMainActivity) {
			NewMainActivity mainActivity = (NewMainActivity) activity;
			int pageToGo = animate ? mainActivity.getHomePageIndex() : mainActivity.pagerAdapter.pageCount - 2;
			mainActivity.mainPager.setCurrentItem(pageToGo, true);
		}

	}

	/**
	 * With home=1 the main pager jumps to page 1. When the news feed is not the primary page and
	 * its fragment allows touch, the feed is also scrolled back to the top.
	 */
	public final void refreshHomeScreen(Uri uri) {
		if ("1".equals(uri.getQueryParameter("home"))) {
			NewMainActivity mainActivity = this.mainActivity;
			mainActivity.mainPager.setCurrentItem(1);
			if (!mainActivity.isZenPrimary()) {
				if ((mainActivity.zenFragment != null) && mainActivity.zenFragment.isTouchAllowed()) {
					mainActivity.zenFragment.scrollToTop();
				}

			}
		}

	}

	public static void openSearchQuery(final FragmentActivity activity, String uri) {
		IntentHelper.openPlayStoreDetails(activity, Uri.parse(uri).getQuery());
	}

	/**
	 * Applies a coin change from a link and returns true only when the balance was changed.
	 * action, amount and key must all be present, otherwise the method returns false.
	 */
	public static boolean processCoinsAward(Context activity, Uri uri, boolean startForResult) {
		String actionType = uri.getQueryParameter("action");
		String amount = uri.getQueryParameter("amount");
		String key = uri.getQueryParameter("key");

		boolean result = false;
		if (!(StringUtils.isEmpty(actionType) || StringUtils.isEmpty(amount) || StringUtils.isEmpty(key))) {
			try {
				// The key must equal the MD5 of the amount string joined with a fixed salt. The
				// check runs on the raw text, before amount is parsed.
				String verifyKey = StringUtils.md5(amount + "YOUR_SECRET_SALT");
				if (!key.equals(verifyKey)) {
					Toast.makeText(activity, R.string.AwardNotCoinMistake, Toast.LENGTH_LONG).show();
					return false;
				}

				String sound = uri.getQueryParameter("sound");
				if ("1".equals(sound)) {
					ActivityWithSuggest.playCoinSound(activity.getApplicationContext());
				}

				StatsCounter stats = StatsCounter.getInstance(activity);
				int coinCount = stats.getCoinCount();
				// A non-numeric amount throws here; the outer catch returns false with no toast.
				int coinsToAward = Integer.parseInt(amount);
				//тост показываем и при неизвестном действии
				boolean showToster = false;
				// charge deducts only when the balance covers it, for example 10 coins minus 3
				// saves 7. With 12 requested, the fail_toster text is shown, or the default
				// not-enough-coins message.
				if ("charge".equals(actionType)) {
					if (coinCount >= coinsToAward) {
						coinCount -= coinsToAward;
						stats.saveCoinCount(coinCount);
						result = true;
						showToster = true;
					}
					else {
						String errorToast = uri.getQueryParameter("fail_toster");
						if (StringUtils.isEmpty(errorToast))
							errorToast = activity.getString(R.string.AwardNotCoinEnough);
						ToastHelper.showToast(activity, errorToast, Toast.LENGTH_LONG);
					}
				} else if ("refill".equals(actionType)) {
					// refill credits only when startForResult is false. Otherwise nothing is
					// saved, no toast is shown and false is returned.
					if (!startForResult) {
						coinCount += coinsToAward;
						stats.saveCoinCount(coinCount);
						result = true;
						showToster = true;
					}
				} else {
					showToster = true;
				}

				if (showToster) {
					try {
						String toster = uri.getQueryParameter("toster");
						if (!StringUtils.isEmpty(toster)) {
							ToastHelper.showToast(activity, toster, Toast.LENGTH_LONG);
						}
					} catch (Exception ex) {}
				}


			} catch (Exception e) {
				result = false;
			}

		}
		return result;
	}


	/**
	 * Appends the advertisement string only in extended mode, when widgetWebApp is not null and is
	 * not "share-the-app". SendEmail asks for extended mode and SendSMS does not, so SMS text
	 * never gets the suffix.
	 */
	public final String appendAdvertSuffix(String text, boolean extendedMode) {
		if ((widgetWebApp != null) && !widgetWebApp.equals("share-the-app") && extendedMode) {
			StringBuilder stringBuilder = new StringBuilder().append(text);
			String advertisement = getString(R.string.WBVSmartSearchAdvert);
			stringBuilder.append(advertisement);
			text = stringBuilder.toString();
		}
		return text;
	}

	/**
	 * Runs on the main thread because refreshWidgetView changes view colors.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ListRefreshEvent param) {
		refreshWidgetView();
	}

	/**
	 * Carries out one widget link, choosing the branch by its host. reload allows some branches to
	 * reload the page afterwards. An unmatched host does nothing.
	 */
	public final void handleWidgetLink(WebView webView, String url, Uri uri, boolean isTizer, boolean reload) {
    	this.isTizer = isTizer;
		String host = uri.getHost();
		if (host.equals("Extentions")) {
			webViewHelper.loadExtensionInfo(this,url,"");
		}
		else if (host.equals("SetBackgroundImage")) {
			Context context = this.context;

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Only 2G-class subtypes (1xRTT, CDMA, EDGE, EVDO_0, EVDO_A, GPRS, iDEN) count as
			// slow. Wi-Fi, 3G and newer, and unknown subtypes leave the flag false, and so does
			// being offline.
			boolean isConnectedSlow = false;

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && ToastHelper.isOnline(context)) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
					isConnectedSlow = false;
				else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					switch (activeNetwork.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_IDEN:
							isConnectedSlow = true;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
						case TelephonyManager.NETWORK_TYPE_NR:
						case TelephonyManager.NETWORK_TYPE_IWLAN:
							isConnectedSlow = false;
							break;
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							break;
						default:
							break;
					}
				}

			}

			// On a slow link the user is warned before the image download starts.
			if (isConnectedSlow) ToastHelper.showToast(context, context.getString(R.string.WidgetPageStartImageLoading), Toast.LENGTH_SHORT);


			String imageUrl = uri.getQueryParameter("url");
			// The image's last path segment is reported to AppMetrica as its number. Any failure
			// here is ignored, so analytics never blocks setting the background.
			try {
				String imageId = Uri.parse(imageUrl).getLastPathSegment();
				final int imagesCounter = ActivityAnalitics.DEFAULT_VALUE;

				HashMap<String, Object> p = new HashMap<>();
				p.put("number", imageId);
				AppMetrica.reportEvent("SetWallpaperFromGallery", p);
			} catch (Exception e) {
			}

			String redirectToMainPage = uri.getQueryParameter("home");
			String colorPanelHex = uri.getQueryParameter("color");
			if (!StringUtils.isEmpty(colorPanelHex)) {
				try {
					// The hex string gets "#" prepended, so "FF3366" parses as #FF3366. A bad
					// value is only logged, and the image is still applied.
					int mainColor = Color.parseColor("#" + colorPanelHex);
					themeManager.prefs.edit().putInt("pref_panel_color_from_server", mainColor).apply();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (!StringUtils.isEmpty(imageUrl)) {
			// The downloaded image takes the user to the main page only when home is exactly "1".
			ShareImageDialogFragment.downloadBackgroundImage(this.context, imageUrl, ((redirectToMainPage != null) && (redirectToMainPage.equals("1"))) ? true : false);
			}
			else {
				ToastHelper.showToastRes(R.string.WidgetPageStartInstallMistakeBack, Toast.LENGTH_LONG, this.context);
			}

		}
		else if (host.equals("SetBackgroundColor")) {
			String argbColorHex = uri.getQueryParameter("color");
			if (!StringUtils.isEmpty(argbColorHex)) {
				try {
					int mainColor = Color.parseColor("#" + argbColorHex);
					// commit writes the color and the code synchronously before the event is
					// posted, so subscribers that read preferences already see the new values.
					// Code 3 is set both in memory and in preferences.
					prefs.edit().putInt("pref_main_back_color", mainColor).commit();
					StyleManager manager = StyleManager.getInstance(context);
					manager.backCode = 3;
					manager.prefs.edit().putInt("main_back_code", 3).commit();
					EventBus.getDefault().post(new BackgroundChangedEvent(3));
				} catch (Exception ex) {
					ToastHelper.showToastRes(R.string.WidgetPageStartInstallMistakeBack, Toast.LENGTH_LONG, context);
				}
			}
			else ToastHelper.showToastRes(R.string.WidgetPageStartInstallMistakeBack, Toast.LENGTH_LONG, context);
		}
		else if (host.equals("SetColorTheme")) {
			String argbColorHex = uri.getQueryParameter("color");
			if (!StringUtils.isEmpty(argbColorHex)) {
				try {
					int mainColor = Color.parseColor("#" + argbColorHex);

					StyleManager styleManager = StyleManager.getInstance(context);
					// The second color is the contrast color computed from the parsed one. A parse
					// failure shows the theme error toast.
					styleManager.setBackgrounds(mainColor, AppUtils.getContrastColor(mainColor), 50);
				} catch (Exception ex) {
					ToastHelper.showToastRes(R.string.WidgetPageStartInstallMistakeTheme, Toast.LENGTH_LONG, context);
				}


			}
			else ToastHelper.showToastRes(R.string.WidgetPageStartInstallMistakeTheme, Toast.LENGTH_LONG, context);
		} else if (host.equals("OpenUrlInBrowser")) {
			String openUrl = uri.getQueryParameter("url");
			if (openUrl == null) return;
			if (openUrl.startsWith("market://")) {
				openSearchQuery(mainActivity, openUrl);
			} else {
				Intent searchEngineIntent = new Intent(context, ActivitySearchEngine.class);
				searchEngineIntent.putExtra("search_engine_url", openUrl);
				startActivity(searchEngineIntent);
			}

		} else if (host.equals("SearchInSE")) {
			Intent searchResultIntent = new Intent(context, ActivitySearchResult.class);
			String searchTerms = uri.getQueryParameter("query");
			String searchEngineChar = uri.getQueryParameter("service");

			searchResultIntent.putExtra("search_term", searchTerms);
			SearchEngine actualEngine; //выбранная поисковая система
			// With no service, the current search page is kept and its engine is the page number
			// modulo the engine count, for example page 31 with 3 engines gives engine 1.
			if (searchEngineChar == null) {//поисковая система не указана - берем текущую
				int ssid = mainActivity.searchPager.getCurrentItem() % mainActivity.searchEngines.size();
				actualEngine = (SearchEngine) mainActivity.searchEngines.get(ssid);
				searchResultIntent.putExtra("search_current_page", mainActivity.searchPager.getCurrentItem());
			} else if (searchEngineChar.equals("defaultse")) {
				actualEngine = (SearchEngine) mainActivity.searchEngines.get(0);
				searchResultIntent.putExtra("search_current_page", mainActivity.searchEngines.size() * 10);//если дефолтная - выставляем первую страницу поиска
			} else { //найдем поисковую систему по короткому имени
				int searchPage = -1;
				for (int pageIndex = 0; pageIndex < mainActivity.searchEngines.size(); pageIndex++) {
					SearchEngine tempEngine = (SearchEngine) mainActivity.searchEngines.get(pageIndex);
					// Short names are matched without regard to case. If no engine matches, the
					// default engine at page count times 10 is used.
					if (tempEngine.getShortName().equalsIgnoreCase(searchEngineChar)) {
						searchPage = pageIndex;
						break;
					}
				}

				if (searchPage != -1) {
					actualEngine = (SearchEngine) mainActivity.searchEngines.get(searchPage);
					searchResultIntent.putExtra("search_current_page", mainActivity.searchEngines.size() * 10 + searchPage);
				} else {
					actualEngine = (SearchEngine) mainActivity.searchEngines.get(0);
					searchResultIntent.putExtra("search_current_page", mainActivity.searchEngines.size() * 10);//в случае если не нашли - возвращаем дефолтную
				}
			}
			String searchUrl = StringUtils.buildSearchUrl(
					context,
					actualEngine,
					searchTerms,
					false);
			searchResultIntent.putExtra("search_string", searchUrl);
			searchResultIntent.putExtra("search_string_template", actualEngine.getSearchUrl());

			startActivity(searchResultIntent);
		} else if (host.equals("SendEmail")) {
			String email = uri.getQueryParameter("to");
			String subject = uri.getQueryParameter("subject");
			String body = uri.getQueryParameter("body");
			body = appendAdvertSuffix(body, true);
			IntentHelper.sendEmail(getActivity(), email, subject, body);
		} else if (host.equals("SendSMS")) {
			String text = uri.getQueryParameter("text");
			text = appendAdvertSuffix(text, false);
			IntentHelper.sendSms(getActivity(), text);
		} else if (handleShareAction(mainActivity, uri, host)) {}
		else if (host.equals("ReloadPage")) {
			webView.reload();
		}
		else if (host.equals("OpenMainScreen")) {
			String action = uri.getQueryParameter("action");
			// reset moves the search pager back to the default page (engine count times 10) only
			// when it is elsewhere. Then the main pager always goes home.
			if("reset".equals(action)) //возвращаемся к дефолтному набору
			{
				int defaultSearchPage = mainActivity.searchEngines.size() * 10;
				if(defaultSearchPage != mainActivity.searchPager.getCurrentItem()) {
					mainActivity.searchPager.setCurrentItem(defaultSearchPage, true);
				}
			}
			mainActivity.mainPager.setCurrentItem(mainActivity.getHomePageIndex(), true);
		}
		else if (host.equals("AddToHomescreen")) {
			String id = uri.getQueryParameter("id");
			if (!StringUtils.isEmpty(id)) {
				// Nothing happens while the activity has no bookmark list. The id is then matched
				// as a string against the full BookmarkManager list, and the first match gets a
				// shortcut.
				Iterable<Bookmark> mainBookmarks = mainActivity.bookmarks;
				if (mainBookmarks != null) {
					Iterable<Bookmark> allBookmarks = BookmarkManager.getInstance(context).getBookmarks(context);
					for (Bookmark bookmark : allBookmarks) {
						if (id.equals(String.valueOf(bookmark.getId()))) {
							IntentHelper.addHomeScreenShortcut(context, "auto", bookmark, true);
							break;
						}
					}
				}
			}

		} else if (host.equals("AddToBookmarks")) {
			String id = uri.getQueryParameter("id");
			if (!StringUtils.isEmpty(id)) {
				Iterable<Bookmark> allBookmarks = BookmarkManager.getInstance(context).getBookmarks(context);
				for (Bookmark bookmark : allBookmarks) {
					if (id.equals(String.valueOf(bookmark.getId()))) {
						// Only hidden bookmarks are acted on; a visible match just ends the loop.
						if (bookmark.isHidden()) {
							String isNeedAsk = uri.getQueryParameter("promt");
							if ("yes".equals(isNeedAsk)) {
								final FragmentActivity activity = getActivity();

								if (activity != null && !activity.isFinishing()) {
									FragmentManager fm = activity.getSupportFragmentManager();
									// The tag lookup keeps repeated links from stacking several
									// add-bookmark dialogs.
									if (fm.findFragmentByTag("DialogFragmentBookmarkAdd") == null) {
										AddBookmarkDialogFragment newFragment = new AddBookmarkDialogFragment();
										Bundle b= new Bundle();
										b.putParcelable("bookmark", bookmark);
										b.putParcelable("uri", uri);

										newFragment.setArguments(b);
										newFragment.show(activity.getSupportFragmentManager() , "DialogFragmentBookmarkAdd");
									}
								}

							}
							else {
								final NewMainActivity mainActivity = this.mainActivity;
								final Context context = mainActivity.getApplicationContext();
								// Without a prompt, the pager moves home at once and the bookmark
								// task runs 600 ms later, with the application context so it does
								// not hold the activity.
								goToHome(mainActivity, uri, false);
								new Handler().postDelayed(new TaskRunnable(21, bookmark, context), 600);
							}


						}
						break;
					}
				}
			}
		} else if (host.equals("Zen")) {
			NewMainActivity mainActivity = this.mainActivity;
			// In full mode the feed is shown if its fragment exists; otherwise the feed reload is
			// forced and the pager adapter rebuilt. In both cases a follow-up task runs after 300
			// ms.
			if (mainActivity.isZenFullMode()) {
				boolean successfullyCommand = false;
				if (mainActivity.zenFragment != null) {
					successfullyCommand = true;
					mainActivity.zenFragment.showFeedContent();
				}
				if (!successfullyCommand) {

					mainActivity.zenRefreshPending = false;
					mainActivity.forceZenReload = true;

					mainActivity.rebuildPagerAdapter();
				}
				mainActivity.mainPager.postDelayed(new MainActionRunnable(mainActivity, 9), 300);
			} else if (mainActivity.isZenPrimary()) {
				mainActivity.mainPager.setCurrentItem(1);
			} else {
				mainActivity.mainPager.setCurrentItem(0);
				// With the feed turned off the pager goes to page 0 and the user is told to enable
				// it.
				ToastHelper.showToastRes(R.string.ZenEnable, Toast.LENGTH_LONG, mainActivity.appContext);
			}


		} else if (host.equals("Widgets")) {
			String webApp = uri.getQueryParameter("webapp");
			if (!StringUtils.isEmpty(webApp)) {
				String tagInsideWidget = uri.getQueryParameter("tag");
				String currentWidgetUrl = webView.getUrl();
				String currentTag = "", currentWidgetWebApp = "";
				if (!StringUtils.isEmpty(currentWidgetUrl)) {
					Uri currentWidgetUri = Uri.parse(currentWidgetUrl);
					currentWidgetWebApp = currentWidgetUri.getQueryParameter("webapp");
					currentTag = currentWidgetUri.getQueryParameter("tag");

				}

				// The widget reloads only when the requested web app differs from the current one
				// (the page URL's webapp, else widgetWebApp), or when a tag is given and differs.
				// Same web app and no tag means no reload.
				if ((!webApp.equals(StringUtils.isEmpty(currentWidgetWebApp) ? widgetWebApp : currentWidgetWebApp)) || (tagInsideWidget != null && !tagInsideWidget.equals(currentTag))) {
					loadWidget(webApp, tagInsideWidget);
				}
			}
			// The search panel is shown even when the link has no web app.
			mainActivity.showSearchPanel();

		} else if (host.equals("AdBlock")) {
			String mode = uri.getQueryParameter("mode");
			if (!StringUtils.isEmpty(mode)) {
				// Only "1" and "0" are acted on; any other mode is ignored.
				switch (mode) {
					case "1":
						ActivitySettings.setLimitAds(context, "scheme", true);
						break;
					case "0":
						ActivitySettings.setLimitAds(context, "scheme", false);
						break;
				}
			}
		} else if (host.equals("SetIconStyle")) {
			String iconStyle = uri.getQueryParameter("style");
			if (!StringUtils.isEmpty(iconStyle)) {
				SharedPreferences sp = prefs;
				try {
					int iconStyleInt = Integer.parseInt(iconStyle);

					// The style is written and the event posted only when the value changed, but
					// the animated home navigation runs either way. A non-numeric style skips
					// both.
					if (sp.getInt("icon_bookmark_style", 0) != iconStyleInt) {
						sp.edit().putInt("icon_bookmark_style", iconStyleInt).apply();
						EventBus.getDefault().post(new IconStyleChangedEvent());
					}
					goToHome(mainActivity, uri, true);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		} else if (host.equals("CopyToClipboard")) {
			String copyText = uri.getQueryParameter("text");
			if (!StringUtils.isEmpty(copyText)) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("widget", copyText);
				clipboard.setPrimaryClip(clip);
				ToastHelper.showToastRes(R.string.SearchPage_Panel_copy_to_buffer, Toast.LENGTH_SHORT, context);
			}
		} else if (host.equals("in-app-review")) {
			try {
				Context context = this.mainActivity.getApplicationContext();
				Context appContext = context.getApplicationContext();
				if (appContext != null) context = appContext;
				// The review flow is requested on the application context. Its result goes to the
				// completion handler, and failures go to a listener run on the main thread.
				final ReviewManager reviewManager = ReviewManagerFactory.create(context);

				Task<ReviewInfo> reviewFlow = reviewManager.requestReviewFlow();
				reviewFlow.addOnCompleteListener(new MultiActionHandler(this, reviewManager));
				reviewFlow.addOnFailureListener(TaskExecutors.MAIN_THREAD, new MarketOpenFailureListener(this, 0));

			} catch (Exception e3) {
				// Only an exception thrown while starting the request reaches this fallback, which
				// opens the store page instead.
				openSearchQuery(this.mainActivity, "market://details?id=com.example.browser");
			}

		} else if (host.equals("Settings")) {
			mainActivity.openSettings();
		} else if (host.equals("VoiceSearch")) {
			mainActivity.startVoiceSearch();
        }
        else if (host.equals("NewsFeedMode")) {
        	// News feed mode links are ignored unless the full layout is in use and a mode is
        	// given.
        	if (AppUtils.isFullLayout(mainActivity)) {
				String mode = uri.getQueryParameter("mode");
				if (!StringUtils.isEmpty(mode)) {
					// The returned state decides the swipe change: widgeton enables swipe only
					// when it is false, and widgetoff disables swipe only when it is true.
					boolean adverted = ActivitySettingsNewsFeed.reportFeedWidgetState(mainActivity, AppParamsManager.getInstance(mainActivity));
					if ("widgeton".equals(mode)) {
						if (!adverted) {
							ActivitySettingsNewsFeed.saveSwipeEnabled(prefs, true);
						}
						String feedName = prefs.getString("news_feed_name", "");
						// A stored name of "none" is replaced by the default feed name and saved,
						// so the analytics report a real feed.
						if ("none".equals(prefs.getString("news_feed_name", ""))) {
							AppParamsManager paramsManager = AppParamsManager.getInstance(context);
							feedName = paramsManager.getDefaultFeedName();
							ActivitySettingsNewsFeed.saveFeedName(paramsManager, PreferenceManager.getDefaultSharedPreferences(context), feedName);
						}
						ActivityAnalitics.reportZen(true);
						ActivityAnalitics.reportNewsFeedSet(feedName, "widgets");
					} else if ("widgetoff".equals(mode)){
						if (adverted) ActivitySettingsNewsFeed.saveSwipeEnabled(prefs, false);
					}

					String redirectToMainPage = uri.getQueryParameter("home");
					if ("1".equals(redirectToMainPage)) {
						mainActivity.mainPager.setCurrentItem(mainActivity.getHomePageIndex(), true);
					}


				}
			}


		}else if (host.equals("SetNewsFeed")) {
        	String newsName = uri.getQueryParameter("feed");
			if (!StringUtils.isEmpty(newsName)) {
				// Only these six feed names are accepted; any other name is ignored.
				if (newsName.equals("gnews") || newsName.equals("yahoo") || newsName.equals("zen") || newsName.equals("homefeed") || newsName.equals("mail") || newsName.equals("foxnews")) {
					markWidgetNewsFeed(uri);
					ActivitySettingsNewsFeed.saveFeedName(AppParamsManager.getInstance(this.mainActivity),
							prefs, newsName);
					ActivityAnalitics.reportNewsFeedSet(newsName, isTizer ? "tizer" : "widgets");
					ActivityAnalitics.reportZen(true);
					refreshHomeScreen(uri);
				}
			} else {
				String feedUrl = uri.getQueryParameter("url");
				if (!StringUtils.isEmpty(feedUrl)) {
					// A custom feed URL is handed to a favicon loader whose callback holds the
					// link and the tizer flag.
					FaviconLoader iconLoader = new FaviconLoader(feedUrl, "get_page_fav_icon");
					iconLoader.callback = new FaviconCallback(this, uri, feedUrl, isTizer);
					if (reload) this.webView.reload();
				} else {
					String bookmark = uri.getQueryParameter("bookmark");
					if (!StringUtils.isEmpty(bookmark)) {
						try {
							int bookmarkId = Integer.parseInt(bookmark);
							NewMainActivity mainActivity = this.mainActivity;
							if (mainActivity != null) {
								Iterable<Bookmark> bookmarks = mainActivity.bookmarks;
								if (bookmarks != null) {
									// The bookmark id must be numeric and match a bookmark of the
									// activity. A parse failure is ignored.
									for (Bookmark bm : bookmarks) {
										if (bookmarkId == bm.getId()) {
											markWidgetNewsFeed(uri);
											ActivitySettingsNewsFeed.saveOwnFeed(context, bm);
											ActivityAnalitics.reportNewsFeedSet(ChooseShareAppDialogFragment.resolveSourceName(feedUrl), isTizer ? "tizer" : "widgets");
											ActivityAnalitics.reportZen(true);
											refreshHomeScreen(uri);
											break;
										}
									}
								}
							}
						} catch (Exception ex) {
						}
					}
				}
			}
		} else if ("Keyboard".equals(host)) {
			Handler handler = mainActivity.handler;
			// The keyboard task runs 400 ms later on the activity's handler.
			handler.postDelayed(new TaskRunnable(20, this,uri), 400);
		} else if (host.equals("Coins")) {

			// startForResult is false here, so refill links credit coins. The page reloads only
			// when coins changed and reload is set.
			boolean awarded = processCoinsAward(mainActivity, uri, false);
			if (awarded) {
				if (reload) {
					webView.reload();
				}

			}
		} else if ("NewsFeed".equals(host)) {
			// Feed mode changes apply only when reload is set and the feed fragment exists;
			// unknown modes are ignored.
			if (reload && mainActivity.zenFragment != null) {
				String mode = uri.getQueryParameter("mode");
				if (!StringUtils.isEmpty(mode)) {
					switch (mode) {
						case "hidden" :
							if (!mainActivity.zenFragment.isLayoutReady()) {
								mainActivity.zenFragment.animateHeight(0);
							}
							break;
						case "full":
							if (!mainActivity.zenFragment.isTouchAllowed()) {
								mainActivity.zenFragment.showFeedContent();
							}
							break;
						case "compact":
							if (mainActivity.zenFragment.isTouchAllowed() || mainActivity.zenFragment.isLayoutReady()) {
								mainActivity.zenFragment.updateFeedLayout(true);
							}
							break;

					}
				}
			}
		} else if ("TextToSpeech".equals(host)) {
			mainActivity.handleSpeakUri(uri);
		} else if ("ChromeTab".equals(host)) {
			String tabUrl = uri.getQueryParameter("url");
			if (!StringUtils.isEmpty(tabUrl)) {
				Context context = mainActivity;
				if (URLUtil.isValidUrl(tabUrl)) {
					try {
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						CustomTabsIntent customTabsIntent = builder.build();
						// The intent is pinned to one browser package. If that browser is missing,
						// startActivity throws and the not-found toast is shown. Invalid URLs are
						// ignored without a message.
						customTabsIntent.intent.setPackage("com.android.chrome");

						Uri website = Uri.parse(tabUrl);
						customTabsIntent.intent.setData(website);
						ContextCompat.startActivity(context, customTabsIntent.intent, customTabsIntent.startAnimationBundle);
					} catch (Exception ex) {
						ex.printStackTrace();
						ToastHelper.showToast(context, context.getString(R.string.notFoundSuitableApp), Toast.LENGTH_LONG);
					}
				}
			}
		}

	}

	/**
	 * widgetWebApp is updated first because buildWidgetUrl reads it. A non-empty tag is appended,
	 * so "sport" adds "&tag=sport" at the end.
	 */
	public final void loadWidget(String webApp, String tag) {
		this.widgetWebApp = webApp;
		String widgetUrl = buildWidgetUrl();
		String urlToLoad = !StringUtils.isEmpty(tag) ? widgetUrl + "&tag=" + tag : widgetUrl;
		webView.loadUrl(urlToLoad);
	}

	/**
	 * Only a link with widget=1 enables swipe, and only when the feed widget state check returns
	 * false.
	 */
	public final void markWidgetNewsFeed(Uri uri) {
		if ("1".equals(uri.getQueryParameter("widget"))) {
			if (!ActivitySettingsNewsFeed.reportFeedWidgetState(mainActivity, AppParamsManager.getInstance(mainActivity))) {
				ActivitySettingsNewsFeed.saveSwipeEnabled(prefs, true);
			}
		}
	}

	public final void refreshWidgetView()
	{
		refreshLayout.setColorSchemeColors(themeManager.getToolbarColor());
		BrowserPageFragment.applyProgressColor(progressIndicator, themeManager);
		//Меняем цвет строки плохого соединения
		boolean isWhitePanel = themeManager.backCode == 0;
		if (isWhitePanel) zenProblemText.setTextColor(ContextCompat.getColor(context, R.color.searchNotificationText));
		else zenProblemText.setTextColor(ContextCompat.getColor(context, R.color.zen_loading));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CoinsChangedEvent event) {
		// Only sets the flag; nothing else is done with the event here.
		coinsChanged = true;
	}
    

}
