package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.List;
import java.util.regex.Pattern;

import app.extensions.ResponseCallback;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.SearchRestHelper;
import fenromex.msearch.data.item.rest.ads.AdBlockScript;
import fenromex.msearch.data.item.rest.ads.Rule;
import fenromex.msearch.data.item.rest.ads.Trigger;
import fenromex.msearch.util.helpers.AppParamsManager;

/**
 * The ad blocker. limitAds mirrors the pref_limit_ads setting. The rules come from
 * services/wk_adblock_android.php: the last answer is kept as JSON under "block_ads_script" and
 * used until a fresh one arrives (ResponseCallback stores it here). Rules whose action type is
 * "block" stop requests; the page scripts of the other types are injected by the browser's web
 * client. The app params add plain lists of URL parts (adblock_list_js / adblock_list_html).
 */
public final class ImageRequest {
    public static ImageRequest instance;

    public final SharedPreferences prefs;
    public final AppParamsManager appParams;
    public boolean limitAds;
    public AdBlockScript adBlockScript;

    public ImageRequest(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appParams = AppParamsManager.getInstance(context);
        limitAds = prefs.getBoolean("pref_limit_ads", false);
        String json = prefs.getString("block_ads_script", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                adBlockScript = new Gson().fromJson(json, AdBlockScript.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SearchRestHelper.getAdsSettings2().enqueue(new ResponseCallback(this, 2));
    }

    public static synchronized ImageRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ImageRequest(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A request made by the page pageUrl is an ad when its URL holds a part of the app-params list
     * for its kind (scripts by ".js", pages otherwise). Pages on whitelist_adblock keep their ads.
     */
    public final boolean isBlockedRequest(String pageUrl, String url) {
        AppInfo appInfo = appParams.appInfo;
        if (appInfo == null || (!TextUtils.isEmpty(pageUrl) && appParams.isAdblockWhitelisted(pageUrl))) {
            return false;
        }
        List<String> parts = url.contains(".js") ? appInfo.adblock_list_js : appInfo.adblock_list_html;
        if (parts != null) {
            for (String part : parts) {
                if (!TextUtils.isEmpty(part) && url.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * While ad blocking is on, a URL is blocked by a "block" rule whose url-filter (a regular
     * expression) finds a match in it. The rule's if-domain and unless-domain patterns are matched
     * against the URL's host.
     */
    public final boolean isBlockedUrl(String url) {
        AdBlockScript script = adBlockScript;
        if (!limitAds || script == null || script.getRules() == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            host = "";
        }
        for (Rule rule : script.getRules()) {
            if (rule == null || rule.getAction() == null || !"block".equals(rule.getAction().getType())) {
                continue;
            }
            Trigger trigger = rule.getTrigger();
            if (trigger == null || TextUtils.isEmpty(trigger.getUrlFilter()) || !find(trigger.getUrlFilter(), url)) {
                continue;
            }
            if (trigger.getIfDomain() != null && !trigger.getIfDomain().isEmpty() && !findAny(trigger.getIfDomain(), host)) {
                continue;
            }
            if (trigger.getUnlessDomain() != null && findAny(trigger.getUnlessDomain(), host)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * For web views that know no page (search results): blocked only while ad blocking is on.
     */
    public final boolean matches(String url) {
        return limitAds && (isBlockedRequest("", url) || isBlockedUrl(url));
    }

    private static boolean findAny(List<String> patterns, String input) {
        for (String pattern : patterns) {
            if (find(pattern, input)) {
                return true;
            }
        }
        return false;
    }

    /** A malformed pattern matches nothing. */
    private static boolean find(String pattern, String input) {
        try {
            return Pattern.compile(pattern).matcher(input).find();
        } catch (Exception e) {
            return false;
        }
    }
}
