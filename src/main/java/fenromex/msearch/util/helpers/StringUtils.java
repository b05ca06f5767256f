package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

import fenromex.msearch.data.item.SearchEngine;

/**
 * String and URL helpers used all over the app: empty checks, URL recognition, the search URL of an
 * engine (with the install referrer's clid), favicon-service URLs and display forms of names.
 */
public final class StringUtils {

    /** Favicon service; a host appended to it gives that site's icon. */
    private static final String FAVICON_SERVICE = "https://favicon.yandex.net/favicon/";

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Null, empty or whitespace only. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Text without spaces that the web-URL pattern matches whole, e.g. "example.org/a" or "http://example.org". */
    public static boolean isUrl(String s) {
        if (isBlank(s)) {
            return false;
        }
        String text = s.trim();
        return text.indexOf(' ') == -1 && Patterns.WEB_URL.matcher(text).matches();
    }

    /** A well-formed URL with a scheme that also matches the web-URL pattern. */
    public static boolean isValidUrl(String url) {
        return !isEmpty(url) && URLUtil.isValidUrl(url) && isUrl(url);
    }

    public static boolean isUrlLike(String url) {
        return isUrl(url);
    }

    /** http or https. */
    public static boolean isWebUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /** Play Store links: market:// or play.google.com/store. */
    public static boolean isMarketUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "market".equals(uri.getScheme())
                || ("play.google.com".equals(uri.getHost()) && uri.getPath() != null && uri.getPath().startsWith("/store"));
    }

    public static boolean isMarketLink(String url) {
        return isMarketUrl(url);
    }

    public static boolean isIntentUrl(String url) {
        return url != null && url.startsWith("intent:");
    }

    public static boolean isEmailLink(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("mailto:");
    }

    /** Pages of the browser itself (about:, javascript:, data:, file:), which are never searched. */
    public static boolean isInternalUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "about".equals(scheme) || "javascript".equals(scheme) || "data".equals(scheme) || "file".equals(scheme);
    }

    /** Internal pages load in the WebView itself without routing. */
    public static boolean shouldLoadInPlace(String url) {
        return isEmpty(url) || isInternalUrl(url);
    }

    /** Links for another app: market links and any scheme other than the web and internal ones. */
    public static boolean isAppLink(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return isMarketUrl(url) || (scheme != null && !isWebUrl(url) && !isInternalUrl(url));
    }

    /** Audio or video files, judged by the extension of the path. */
    public static boolean isMediaUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (isEmpty(extension)) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"));
    }

    /** An Instapaper text view that carries the page in its "u" parameter. */
    public static boolean isWrappedUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "www.instapaper.com".equals(uri.getAuthority()) && uri.getQueryParameter("u") != null;
    }

    /** Key used to find the same page twice: host without "www.", path and query, no scheme, no trailing "/". */
    public static String getUrlKey(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String key = url.trim().toLowerCase(Locale.ROOT);
        int schemeEnd = key.indexOf("://");
        if (schemeEnd != -1) {
            key = key.substring(schemeEnd + 3);
        }
        if (key.startsWith("www.")) {
            key = key.substring(4);
        }
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    /** Adds "http://" to a URL written without a scheme. */
    public static String prepareUrl(String url) {
        if (isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        return "http://" + url;
    }

    /** The URL as shown to the user: no http(s) scheme, no "www.", no trailing "/". */
    public static String toDisplayUrl(String url) {
        if (isEmpty(url)) {
            return url;
        }
        String display = url;
        if (display.startsWith("http://")) {
            display = display.substring(7);
        } else if (display.startsWith("https://")) {
            display = display.substring(8);
        }
        if (display.startsWith("www.")) {
            display = display.substring(4);
        }
        if (display.endsWith("/")) {
            display = display.substring(0, display.length() - 1);
        }
        return display;
    }

    /** Host of a URL without "www.". */
    public static String domainName(String url) {
        String host = Uri.parse(prepareUrl(url)).getHost();
        if (host == null) {
            host = url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** Lower case, without "www.". */
    public static String normalizeDomain(String domain) {
        String result = domain.trim().toLowerCase(Locale.ROOT);
        return result.startsWith("www.") ? result.substring(4) : result;
    }

    /** Trimmed, with every run of white space (line breaks too) made one space. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return text.trim().replaceAll("\\s+", " ");
    }

    public static String normalizeQuery(String query) {
        return normalize(query);
    }

    /** Favicon-service URL of a host ("www." kept, the service handles it). */
    public static String faviconUrl(String host) {
        return FAVICON_SERVICE + (host == null ? "" : host);
    }

    public static String getFaviconUrl(String host) {
        return faviconUrl(host);
    }

    public static String formatHost(String host) {
        return faviconUrl(host);
    }

    public static String getSiteName(String host) {
        return faviconUrl(host);
    }

    public static String getDomain(String host) {
        return faviconUrl(host);
    }

    public static String trimHost(String host) {
        return faviconUrl(host);
    }

    /** Last path segment of the URL, e.g. "cat.jpg"; the URL itself when it has none. */
    public static String getShareText(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        return isEmpty(name) ? url : name;
    }

    public static String toShareText(String url) {
        return getShareText(url);
    }

    /** File name for a download of the URL. */
    public static String getFileName(String url) {
        return URLUtil.guessFileName(url, null, null);
    }

    /** Case-insensitive "contains"; null text never matches. */
    public static boolean containsText(String text, String query) {
        if (text == null || query == null) {
            return false;
        }
        return text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    /** Clipboard tags that hold a link show the clipboard icon; other text shows the search icon. */
    public static boolean showsBufferIcon(String text) {
        return isUrl(text);
    }

    /** Colour from "#RRGGBB", "RRGGBB" or the #AARRGGBB forms; the server sends them without '#'. */
    public static int parseColor(String color) {
        String value = color.trim();
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }

    /** Trimmed, first letter in upper case: "monday, 5 june" becomes "Monday, 5 june". */
    public static String formatTitle(String title) {
        if (isBlank(title)) {
            return "";
        }
        return AppUtils.capitalize(title.trim());
    }

    public static String normalizeTitle(String title) {
        return formatTitle(title);
    }

    public static String formatName(String name) {
        return formatTitle(name);
    }

    public static String formatDateTitle(String date) {
        return formatTitle(date);
    }

    /** Launchers show about ten characters of a shortcut label, so longer names are cut with "…". */
    public static String formatShortName(String name) {
        String label = formatTitle(name);
        return label.length() > 10 ? label.substring(0, 9) + "\u2026" : label;
    }

    /** MD5 of the UTF-8 bytes as 32 lower-case hex digits, or null when no MD5 is available. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    /**
     * The search URL of an engine for a query: the engine's template with its OpenSearch
     * placeholders filled and its parameters appended, then the install referrer's search code put
     * into clid= (replacing or appended to the engine's own clid, as the referrer says).
     */
    public static String buildSearchUrl(Context context, SearchEngine engine, String query, boolean fromVoice) {
        String url = fillTemplate(engine.getSearchUrl(), engine.getSearchParam(), query, fromVoice);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return applyReferrerClid(url, prefs.getString("pref_referrer_search_str", ""),
                prefs.getBoolean("pref_refferer_replace_initial_clid", false));
    }

    public static String buildSearchString(Context context, SearchEngine engine, String query, boolean fromVoice) {
        return buildSearchUrl(context, engine, query, fromVoice);
    }

    /** The engine's suggestion URL for the typed text. */
    public static String buildSearchUrl(SearchEngine engine, String query) {
        return fillTemplate(engine.getSuggestUrl(), engine.getSuggestParam(), query, false);
    }

    /**
     * Replaces {searchTerms} (URL-encoded query), {inputEncoding}/{outputEncoding} (UTF-8) and
     * {language}; a parameter whose value is {voice} is sent as 1 for a voice query and left out
     * otherwise. Parameters are appended in the map's order.
     */
    private static String fillTemplate(String template, Map<String, String> params, String query, boolean fromVoice) {
        StringBuilder url = new StringBuilder(fillPlaceholders(template == null ? "" : template, query));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                String value = param.getValue() == null ? "" : param.getValue();
                if ("{voice}".equals(value)) {
                    if (!fromVoice) {
                        continue;
                    }
                    value = "1";
                }
                url.append(url.indexOf("?") == -1 ? '?' : '&').append(param.getKey()).append('=')
                        .append(fillPlaceholders(value, query));
            }
        }
        return url.toString();
    }

    private static String fillPlaceholders(String text, String query) {
        String encoded;
        try {
            encoded = URLEncoder.encode(query == null ? "" : query, "UTF-8");
        } catch (Exception e) {
            encoded = query;
        }
        return text.replace("{searchTerms}", encoded)
                .replace("{inputEncoding}", "UTF-8")
                .replace("{outputEncoding}", "UTF-8")
                .replace("{language}", Locale.getDefault().getLanguage());
    }

    /**
     * With a referrer code "ref" and "...&clid=123&x=1": replace mode gives "...&clid=ref&x=1",
     * append mode "...&clid=123-ref&x=1". URLs without clid= and an empty code stay as they are.
     */
    private static String applyReferrerClid(String url, String referrerCode, boolean replace) {
        int start = url.indexOf("clid=");
        if (start == -1 || isEmpty(referrerCode)) {
            return url;
        }
        start += 5;
        int end = url.indexOf('&', start);
        if (end == -1) {
            end = url.length();
        }
        String clid = replace ? referrerCode : url.substring(start, end) + "-" + referrerCode;
        return url.substring(0, start) + clid + url.substring(end);
    }
}
