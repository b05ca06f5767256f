/*
 * Holds the private browsing flag, kept under "private_mode_enabled" in default shared
 * preferences, and binds WebViews to a profile named "incognito" when the flag is on and multiple
 * profiles are supported. The lazy singleton reads the flag when it is built and, if private mode
 * is off, clears cookies left in the incognito profile. applyIncognitoProfile must be called for
 * each WebView.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.webkit.Profile;
import androidx.webkit.ProfileStore;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

/**
 * Private (incognito) browsing mode: the flag in preferences and the WebView "incognito" profile.
 */
public final class WebProfileManager
{
	public static WebProfileManager instance;

	public Object preferences;
	public final Object key;
	public Object value;
	public boolean privateMode;

	public static synchronized WebProfileManager getInstance(Context context)
	{
		if (instance == null)
			instance = new WebProfileManager(context);
		return instance;
	}

	/**
	 * Changes only later applyIncognitoProfile calls; WebViews already set up are not touched.
	 */
	public void setPrivateMode(boolean bool) {
		privateMode = bool;
		((SharedPreferences) preferences).edit().putBoolean("private_mode_enabled", bool)
				.commit();
	}

	public void applyIncognitoProfile(WebView webView) {
		boolean flag = false;
		try
		{
			// A failing feature check counts as unsupported.
			flag = WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE);
		} catch (Exception exception) {
		}
		if (!flag || !privateMode)
			return;
		try
		{
			// The profile is created if absent before the WebView is bound to it by name; errors
			// are only logged, and the WebView keeps its current profile.
			ProfileStore.getInstance().getOrCreateProfile("incognito");
			WebViewCompat.setProfile(webView, "incognito");
		}
		catch (Exception exception2)
		{
			exception2.printStackTrace();
		}
	}

	public WebProfileManager(Context context)
	{
		super();
		key = "private_mode_enabled";
		value = "incognito";
		privateMode = false;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored flag replaces the false default.
		privateMode = ((SharedPreferences) preferences)
				.getBoolean("private_mode_enabled", false);
		boolean flag = false;
		try
		{
			flag = WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE);
		} catch (Exception exception) {
		}
		try
		{
			// outside private mode, cookies left in the incognito profile are cleared
			if (flag && privateMode == false)
			{
				Profile incognito = ProfileStore.getInstance().getProfile("incognito");
				if (incognito != null)
				{
					incognito.getCookieManager().removeAllCookie();
				}
			}
		}
		catch (Exception exception1)
		{
			exception1.printStackTrace();
		}
	}
}
