/*
 * Builds Retrofit calls to the search server: ad suggestions for a typed query, search trends sent
 * with device, location and last-query details, and trend-click reports sent to a URL taken from
 * app parameters. One static Retrofit with a Gson converter is built by the first constructor
 * call, normally through getInstance. Each request method creates a SmartSearchApi proxy from it
 * and returns an unexecuted Call for the caller to run. requestSuggestAds is static but reads the
 * same field, so an instance must have been created before it is called, or retrofit is still
 * null.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;

import fenromex.msearch.data.item.rest.AppInfo;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Клиент для сервера с прогнозами поисковых запросов и рекламы
 */
public final class SearchServerClient
{

	public static SearchServerClient instance;
	public static Retrofit retrofit;

	public SearchServerClient()
	{
		// Retrofit is static and built only once, even if the constructor runs again.
		if (retrofit == null)
		{
			retrofit = new Retrofit.Builder().baseUrl("https://search-api.example/")
					.addConverterFactory(GsonConverterFactory.create()).build();
		}
	}

	/**
	 * Получение экземпляра клиента сервера (синглтон)
	 */
	public static synchronized SearchServerClient getInstance()
	{
		if (instance == null)
			instance = new SearchServerClient();
		return instance;
	}

	/**
	 * Получение Call для запросов рекламы по тексту
	 *
	 * @see SearchServerHelper.SmartSearchApi#getSuggestAds
	 */
	public static Call requestSuggestAds(Context context, String searchString)
	{
		// An empty query returns null instead of a Call, so callers must check for null.
		if (!StringUtils.isEmpty(searchString))
		{
			JsonObject json = new JsonObject();
			json.addProperty("os", "android");
			String locale = AppUtils.getLocaleWithOverride(context);
			// The region is the lowercased locale; an empty locale is passed unchanged.
			json.addProperty("region", !StringUtils.isEmpty(locale) ? locale.toLowerCase() : locale);
			json.addProperty("query", searchString.toLowerCase());
			SearchServerHelper.SmartSearchApi ss = retrofit.create(SearchServerHelper.SmartSearchApi.class);
			// The length header is the character count of the serialized JSON, which matches the
			// byte count only for ASCII text.
			return ss.getSuggestAds("application/json", "application/json", String.valueOf(json.toString().length()), json);
		}
		return null;
	}

	/**
	 * Запрос к серверу получения прогнозов поиска
	 *
	 * @see SearchServerHelper.SmartSearchApi#getSearchTrends
	 */
	public synchronized Call requestSearchTrends(Context context)
	{
		String locale = AppUtils.getLocaleWithOverride(context);
		SearchServerHelper.SmartSearchApi ss = retrofit.create(SearchServerHelper.SmartSearchApi.class);
		Location location = HelperDispatcher.getFallbackInstance(context).getLocation();
		// Without a known location, the coordinates are sent as 0, 0.
		double latitude = 0;
		double longitude = 0;
		if (location != null)
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		String aid = AppUtils.getDeviceId(context);
		long timestamp = System.currentTimeMillis();
		String appVersion = AppUtils.getAppVersion(context);
		String time = AppUtils.getCurrentTimeString();
		String lastQuery = SearchHistory.getInstance(context).getLatestQuery();
		lastQuery = StringUtils.isEmpty(lastQuery) ? "" : (lastQuery.length() > 1 && lastQuery.length() < 255 && !lastQuery.startsWith("http") ? lastQuery : "");
		return ss.getSearchTrends("search_trends.php", aid, locale, latitude, longitude,
				timestamp, "android", "1", "0", appVersion, time, lastQuery);
	}

	/**
	 * Отправка на сервер клика по строке прогнозов поисковых запросов
	 */
	public synchronized Call sendTrendsClick(Context context, String trendsString)
	{

		AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
		// A click is reported only when the keyboard tags exist and have personalization on;
		// otherwise the result is null.
		if (StringUtils.isEmpty(trendsString) || appInfo == null || appInfo.getKeyboardTags() == null || !appInfo.getKeyboardTags().isPersonalization())
			return null;
		String metricUrl = appInfo.getKeyboardTags().getUrl();
		if (StringUtils.isEmpty(metricUrl) || !StringUtils.isValidUrl(metricUrl)
				|| appInfo.getKeyboardTags().getBlackList() == null)
			return null;
		// Any blacklist entry found as a substring suppresses the report; for example, entry "abc"
		// blocks "xabcx", and an empty entry matches every string.
		for (String s : appInfo.getKeyboardTags().getBlackList())
		{
			if (trendsString.contains(s))
				return null;
		}

		String lang = AppUtils.getLocaleWithOverride(context);
		Location location = HelperDispatcher.getFallbackInstance(context).getLocation();
		double lat = 0;
		double lon = 0;
		if (location != null)
		{
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
		if (!StringUtils.isEmpty(metricUrl) && StringUtils.isValidUrl(metricUrl))
			return retrofit.create(SearchServerHelper.SmartSearchApi.class).searchTrendsClick(metricUrl, AppUtils.getDeviceId(context), trendsString,
					lang, lat, lon, System.currentTimeMillis(), "android", AppUtils.getAppVersion(context));
		else
			return null;
	}
}
