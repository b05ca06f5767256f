/*
 * Keeps usage counters in the "statistics" preferences: all-time and daily totals for searches,
 * sites, zen and sessions, the coin total, and per-kind counters for coin progress. Daily totals
 * are cleared by resetDailyStats once a new local day begins, and countSession calls it before
 * counting. Gamification thresholds from AppParamsManager decide when a coin is reset or shown
 * through a FullscreenCallback. The instance is a lazily created singleton.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import events.CoinsChangedEvent;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.Calendar;
import java.util.Formatter;

import fenromex.msearch.data.item.rest.AppInfo;

import app.network.FullscreenCallback;
import org.greenrobot.eventbus.EventBus;

public final class StatsCounter
{

	public static StatsCounter instance;

	public final AppParamsManager settings;

	public static StatsCounter getInstance(Context context)
	{
		// Not synchronized; the context from the first call is the one used.
		if (instance == null)
			instance = new StatsCounter(context);
		return instance;
	}

	public StatsCounter(Context context)
	{
		lastCoinTime = 0L;
		lastZenTime = 0L;
		lastShownTime = 0L;
		prefs = context.getSharedPreferences("statistics", 0);
		settings = AppParamsManager.getInstance(context);
	}

	public static String buildStatsKey(int searchesCount, int sitesCount, int zenCount,
								int sessionCount, int coinCount)
	{
		// The five counts fill the template in order, the text is hashed with StringUtils.hash,
		// and a null hash becomes an empty string.
		String key = String.format("%1$d_SALT_PLACEHOLDER_%2$d_%3$d_%4$d_%5$d", searchesCount,
				sitesCount, zenCount, sessionCount, coinCount);
		key = StringUtils.hash(new Formatter().format(key, new Object[0]).toString());
		return key != null ? key : "";
	}

	public void countSession()
	{
		resetDailyStats();
		prefs.edit()
				.putInt("all_session", prefs.getInt("all_session", 0) + 1)
				.putInt("today_session", prefs.getInt("today_session", 0) + 1)
				.apply();
	}

	public void rotateCounter(String coinSearchesKey, String lastResetKey)
	{
		// The counter advances toward the coinRf limit and wraps to 0 when it reaches it, also
		// zeroing lastResetKey; with limit 3, stored values go 0→1→2→0. With no limit (0 or less),
		// nothing is written.
		int value = prefs.getInt(coinSearchesKey, 0) + 1;
		AppInfo appInfo = settings.appInfo;
		int limit = appInfo != null && appInfo.gamification != null ? appInfo.gamification.coinRf : 0;
		if (limit > 0)
		{
			int coinRf = 0;
			if (value >= limit)
			{
				prefs.edit().putInt(lastResetKey, 0).apply();
			} else
			{
				coinRf = value;
			}
			prefs.edit().putInt(coinSearchesKey, coinRf).apply();
		}
	}

	public void saveCoinCount(int i)
	{
		prefs.edit().putInt("all_coin_count", i).apply();
		AppMetrica.reportUserProfile(UserProfile.newBuilder()
				.apply(Attribute.customNumber("Coins")
								.withValue(i))
				.build());
		EventBus.getDefault().post(new CoinsChangedEvent());
	}

	public void resetDailyStats()
	{
		Calendar calendar = Calendar.getInstance();
		// Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so time becomes today's
		// local midnight.
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		long time = calendar.getTimeInMillis();

		// 0x5265c00 is 86,400,000 ms, one day; the first run (stored 0) or a stored midnight at
		// least a day away triggers the reset.
		if (Math.abs(time - prefs.getLong("last_time_reset", 0L)) >= 0x5265c00L)
		{
			prefs.edit()
							.remove("today_searches")
							.remove("today_sites")
							.remove("today_zen")
							.remove("today_session")
							.putLong("last_time_reset", time)
							.apply();
		}
	}

	public int getCoinCount()
	{
		return prefs.getInt("all_coin_count", 0);
	}

	/**
	 * Gives all-time counts joined by underscores, e.g. "12_4_0_7_3"; the coin total is last and
	 * is shared with the today key.
	 */
	public String getAllStatsKey()
	{
		return prefs.getInt("all_searches", 0)
				+ "_"
				+ prefs.getInt("all_sites", 0)
				+ "_"
				+ prefs.getInt("all_zen", 0)
				+ "_"
				+ prefs.getInt("all_session", 0)
				+ "_"
				+ getCoinCount();
	}

	public String getTodayStatsKey()
	{
		return prefs.getInt("today_searches", 0)
				+ "_"
				+ prefs.getInt("today_sites", 0)
				+ "_"
				+ prefs.getInt("today_zen", 0)
				+ "_"
				+ prefs.getInt("today_session", 0)
				+ "_"
				+ getCoinCount();
	}

	public void maybeShowFeedCoin(FullscreenCallback listener, boolean notGamification)
	{
		// The feed counter is read plus one but never stored here, and a threshold of -1 (no
		// gamification) disables it. With threshold 5, a stored 4 gives 5, which passes. When the
		// flag is true the counter is reset and no callback fires; otherwise onToggle(true) fires
		// and the counter is left unchanged.
		boolean flag = settings.isGamificationEnabled() || notGamification;
		if (flag)
		{
			int value = prefs.getInt("coin_feed", 0) + 1;
			int coin_feed_show_treshold = settings.hasGamification() ? settings.appInfo.gamification.coinShowRule.feed_count : -1;
			if (value >= coin_feed_show_treshold && coin_feed_show_treshold > -1)
			{
				if (notGamification)
					prefs.edit().putInt("coin_feed", 0).apply();
				else
				{
					listener.onToggle(true);
				}
			}
		}
	}

	public void maybeShowSearchCoin(FullscreenCallback callback, boolean gamification)
	{
		boolean flag = settings.isGamificationEnabled() || gamification;
		if (flag)
		{
			// Unlike the feed check, the stored search count is compared without adding one.
			int value = prefs.getInt("coin_searches", 0);
			int coin_feed_show_treshold = settings.hasGamification() ? settings.appInfo.gamification.coinShowRule.searches_count : -1;
			if (value >= coin_feed_show_treshold && coin_feed_show_treshold > -1)
			{
				if (gamification)
					prefs.edit().putInt("coin_searches", 0).apply();
				else
				{
					callback.onToggle(true);
				}
			}
		}
	}

	public void maybeShowSitesCoin(FullscreenCallback callback, boolean gamification)
	{
		boolean flag = settings.isGamificationEnabled() || gamification;
		if (flag)
		{
			// Same rule as for searches, applied to the coin_pages counter and sites_count.
			int value = prefs.getInt("coin_pages", 0);
			int coin_feed_show_treshold = settings.hasGamification() ? settings.appInfo.gamification.coinShowRule.sites_count : -1;
			if (value >= coin_feed_show_treshold && coin_feed_show_treshold > -1)
			{
				if (gamification)
					prefs.edit().putInt("coin_pages", 0).apply();
				else
				{
					callback.onToggle(true);
				}
			}
		}
	}

	public final SharedPreferences prefs;
	// when coin_pages, coin_searches and coin_feed last grew: each grows at most once per 5 s
	public long lastCoinTime;
	public long lastShownTime;
	public long lastZenTime;
}
